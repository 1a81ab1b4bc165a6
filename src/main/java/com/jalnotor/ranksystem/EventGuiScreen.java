/*
 * Draws a client-side event panel with five tabs (leaderboard, multiplier, rewards, history,
 * statistics), a settings dropdown and a colour-theme picker, all fed from one EventGuiData
 * snapshot. buildAllWidgets clears and re-creates every button and text line from the current
 * state. It runs on init, on every tab, popup or toggle click and on every scroll step, while
 * updateData swaps the snapshot and rebuilds only the text, content and icons. Text lines live in
 * private lists that render draws itself rather than as registered widgets, so scrolling works by
 * rebuilding them with y shifted by scrollOffset and clipping them with a scissor rectangle. User
 * choices go to the server as EventNetworking payloads, and init and onClose report the open
 * state.
 */
package com.jalnotor.ranksystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All layout lives in fields computed from the window size in init, so every build and render
 * method assumes init has already run.
 */
public class EventGuiScreen extends Screen {
    /**
     * Tab ids double as indexes into TAB_NAMES and choose which build method the switch in
     * buildAllWidgets and refreshDataOnly calls. They also fix each tab button's slot, which is id
     * times 35 pixels right of panelX.
     */
    private static final int TAB_RANGLISTE = 0;
    private static final int TAB_MULTIPLIKATOR = 1;
    private static final int TAB_BELOHNUNGEN = 2;
    private static final int TAB_HISTORIE = 3;
    private static final int TAB_STATISTIK = 4;

    /**
     * Tooltip texts for the tab buttons, ordered by tab id.
     */
    private static final String[] TAB_NAMES = {"Rangliste", "Multiplikator", "Belohnungen", "Historie", "Statistik"};
    /**
     * Tooltip names for the picker swatches; entry i belongs to row i of THEMES, so both arrays
     * must keep the same length and order.
     */
    private static final String[] THEME_NAMES = {
            "Blau", "Grün", "Rot", "Lila", "Orange", "Türkis", "Pink", "Diamant"
    };

    /* ------------------------------------------------------------------
     * Theme definitions.
     * Each theme is a 7-element int array:
     *   PANEL_FILL, PANEL_HIGHLIGHT, PANEL_SHADOW, PANEL_OUTER_BORDER,
     *   TAB_ACTIVE, TAB_INACTIVE, TITLE_BAR_ACCENT
     * ------------------------------------------------------------------ */
    private static final int[][] THEMES = {
            // 0 Blau
            {-13682102, -11575437, -15460321, -16118768, -12958120, -13682102, -3562969},
            // 1 Grün
            {-14009810, -11901360, -15722481, -16249848, -13285074, -14009810, -7360961},
            // 2 Rot
            {-12965332, -10073523, -15200496, -15988984, -11979730, -12965332, -4896737},
            // 3 Lila
            {-13424066, -11122066, -15462374, -16119795, -12569510, -13424066, -6594615},
            // 4 Orange
            {-12964060, -10071489, -15200502, -15988987, -11977684, -12964060, -2522065},
            // 5 Türkis
            {-14403014, -12622234, -16115688, -16446452, -13874871, -14403014, -13650512},
            // 6 Pink
            {-12966865, -10076329, -15201772, -15989494, -11981764, -12966865, -3586945},
            // 7 Diamant
            {-12958648, -9534840, -15460326, -16118771, -11970982, -12958648, -10496280},
    };

    // Aktuelle Farbwerte des gewählten Themes
    private int PANEL_FILL           = THEMES[0][0];
    /**
     * These colour fields start as theme 0 and are overwritten by applyTheme on each build.
     * Despite their constant-style names they change at run time, and every draw call reads them.
     */
    private int PANEL_HIGHLIGHT      = THEMES[0][1];
    private int PANEL_SHADOW         = THEMES[0][2];
    private int PANEL_OUTER_BORDER   = THEMES[0][3];
    private int TAB_ACTIVE           = THEMES[0][4];
    private int TAB_INACTIVE         = THEMES[0][5];
    private int TITLE_BAR_ACCENT     = THEMES[0][6];

    /**
     * Copies one THEMES row into the colour fields in the column order described above. The index
     * is clamped first so an out-of-range value picks the nearest theme, e.g. 9 becomes 7 and -1
     * becomes 0.
     */
    private void applyTheme(int themeIdx) {
        int idx = Math.max(0, Math.min(THEMES.length - 1, themeIdx));
        int[] t = THEMES[idx];
        PANEL_FILL         = t[0];
        PANEL_HIGHLIGHT    = t[1];
        PANEL_SHADOW       = t[2];
        PANEL_OUTER_BORDER = t[3];
        TAB_ACTIVE         = t[4];
        TAB_INACTIVE       = t[5];
        TITLE_BAR_ACCENT   = t[6];
    }

    // Progress-Bar (bleibt immer gleich)
    private static final int BAR_BG   = 0xFF3A3A3A;
    /**
     * The progress bar colours do not follow the theme; BAR_BG paints the whole track and BAR_FILL
     * the reached share.
     */
    private static final int BAR_FILL = 0xFF6FAE40;

    /**
     * Open flag for the swatch popup. The gear and theme buttons clear each other's flag so at
     * most one popup shows at once, and any tab click closes both.
     */
    private boolean themePickerOpen = false;

    /**
     * The seven icon stacks are shared by every instance and only passed to renderItem, centred on
     * the tabs, the gear and the theme button by drawCenteredIcon.
     */
    private static final ItemStack ICON_RANGLISTE = new ItemStack(Items.FLOWER_BANNER_PATTERN);

    private static final ItemStack ICON_MULTIPLIKATOR = new ItemStack(Items.EXPERIENCE_BOTTLE);

    private static final ItemStack ICON_BELOHNUNGEN = new ItemStack(Items.CHEST);

    private static final ItemStack ICON_HISTORIE = new ItemStack(Items.WRITABLE_BOOK);

    private static final ItemStack ICON_STATISTIK = new ItemStack(Items.COMPASS);

    private static final ItemStack ICON_SETTINGS = new ItemStack(Items.REDSTONE);

    private static final ItemStack ICON_THEME = new ItemStack(Items.YELLOW_DYE);

    /**
     * Latest snapshot. updateData replaces it, and the settings toggles also write their new flags
     * into it directly so their labels flip before any reply arrives.
     */
    private EventGuiData data;
    /**
     * Tab shown now; it survives updateData, so fresh data is rendered into the same tab.
     */
    private int currentTab = TAB_RANGLISTE;
    private boolean settingsOpen = false;

    /**
     * Bottom-of-panel action buttons. buildAllWidgets nulls both so the active tab's builder
     * creates and registers a fresh one, while refreshDataOnly keeps the reference so only the
     * label and active state change.
     */
    private Button claimButton;
    private Button upgradeButton;

    // Locally chosen sidebar settings, held until the server confirms them.
    private Integer localSidebarSize = null;
    /**
     * null means there is no pending local choice, and the dropdown then shows the value from the
     * latest sidebar data.
     */
    private Integer localSidebarOpacity = null;

    /**
     * Header lines, which never scroll. Neither list is registered with the Screen: render draws
     * them itself, and each rebuild empties and refills them.
     */
    private final List<StringWidget> textWidgets = new ArrayList<>();
    /**
     * Tab content lines whose y is already shifted by scrollOffset; render clips them to the
     * content area.
     */
    private final List<StringWidget> contentWidgets = new ArrayList<>();

    // Scroll state: only the tab content region scrolls. Header (points line) and the
    // tab-button + gear-button row stay fixed. Scrolling is handled manually via
    // mouseScrolled; on every scroll the content widgets are rebuilt
    // with their y positions shifted by the offset.
    private double scrollOffset = 0;
    /**
     * Holds unshifted coordinates, and mouseScrolled turns it into the scroll limit.
     */
    private int contentMaxY = 0;          // highest y used by the current content
    /**
     * Scissor bounds for the content, set in buildAllWidgets: the top is panelY + 38, just under
     * the header's accent stripes, and the bottom is 4 pixels above the panel's bottom edge.
     */
    private int contentAreaTop;
    private int contentAreaBottom;

    /**
     * Item to draw at an absolute screen position that is already shifted for scrolling.
     */
    private record IconDraw(ItemStack stack, int x, int y) {}

    /**
     * Icons collected by the rewards tab; they are cleared on every rebuild and drawn inside the
     * scissor region.
     */
    private final List<IconDraw> rewardIcons = new ArrayList<>();

    // Theme picker swatches (8 buttons + preview info)
    private record SwatchPreview(int x, int y, int color, int size, boolean selected) {}

    /**
     * Filled only while the picker is open and cleared only by buildAllWidgets; render paints
     * these over the swatch buttons.
     */
    private final List<SwatchPreview> themeSwatchPreviews = new ArrayList<>();

    /**
     * Layout set in init. The build and render methods read these fields, and the popup frames in
     * render repeat the dropdown formulas from the build methods, so both places must stay in
     * step.
     */
    private int panelX, panelY, panelW, panelH;
    private int tabBarY;
    private int gearX, gearY, gearSize;
    private int themeX;
    /**
     * Progress bar geometry is filled by buildRanglisteTab, with progressBarY stored already
     * scroll-shifted. The bar is drawn only when showProgressBar is set and the leaderboard tab is
     * current.
     */
    private int progressBarX, progressBarY, progressBarW, progressBarH;
    private boolean showProgressBar;
    private double progressFraction;

    /**
     * Only stores the snapshot; layout and widgets wait for init, which needs the screen size.
     */
    public EventGuiScreen(EventGuiData initialData) {
        super(Component.literal("Erzsplitter"));
        this.data = initialData;
    }

    /**
     * Example for a 480x300 window: panelW = min(420, 440) = 420, panelX = 240 - 210 = 30 and
     * panelH = 210. The tabs sit at tabBarY = 46 - 32 - 4 = 10, and the 26-pixel gear sits at
     * gearY = 10 + 6 = 16, so its bottom lines up with the tab bottoms at 42.
     */
    @Override
    protected void init() {
        this.panelW = Math.min(420, this.width - 40);
        this.panelH = this.height - 90;
        this.panelX = this.width / 2 - this.panelW / 2;
        this.panelY = 46;

        int tabSize = 32;
        this.tabBarY = this.panelY - tabSize - 4;

        this.gearSize = 26;
        this.gearX = this.panelX + panelW - this.gearSize;
        this.gearY = this.tabBarY + (tabSize - this.gearSize);
        // Theme Picker-Knopf sitzt LINKS neben dem Settings-Zahnrad
        this.themeX = this.gearX - this.gearSize - 4;

        // The layout fields must be set before building, since every builder reads them.
        buildAllWidgets();

        // Tell the server the GUI is now open.
        PacketDistributor.sendToServer(
                new EventNetworking.GuiOpenStatePayload(true));
    }

    // Called when fresh data arrives while the GUI is open.
    public void updateData(EventGuiData newData) {
        // Does not call clearWidgets, so registered buttons stay as they are. The settings
        // dropdown labels and the swatch selection keep their built state until the next full
        // rebuild.
        this.data = newData;
        refreshDataOnly();
    }

    private void refreshDataOnly() {
        // Rebuilds the theme colours, header, content lines and icons, plus the claim or upgrade
        // label through the reused button. Clearing contentMaxY lets the tab builder recompute the
        // scroll extent for the new data. scrollOffset is kept, so the view stays where the user
        // left it.
        applyTheme(data.guiTheme);

        this.textWidgets.clear();
        this.contentWidgets.clear();
        this.rewardIcons.clear();
        this.contentMaxY = 0;
        buildHeaderWidgets();
        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_MULTIPLIKATOR -> buildMultiplikatorTab();
            case TAB_BELOHNUNGEN -> buildBelohnungenTab();
            case TAB_HISTORIE -> buildHistorieTab();
            case TAB_STATISTIK -> buildStatistikTab();
        }
    }

    private void buildAllWidgets() {
        // The theme is applied first, so every colour drawn afterwards comes from the current
        // snapshot.
        applyTheme(data.guiTheme);

        // clearWidgets drops every registered button. Everything below is rebuilt from the open
        // flags, currentTab and scrollOffset, so this method is how a state change reaches the
        // buttons.
        this.clearWidgets();
        this.textWidgets.clear();
        this.contentWidgets.clear();
        this.rewardIcons.clear();
        this.themeSwatchPreviews.clear();
        this.contentMaxY = 0;
        this.contentAreaTop = this.panelY + 38;
        this.contentAreaBottom = this.panelY + this.panelH - 4;

        // Nulling both makes updateClaimButton or updateUpgradeButton build and register a new
        // button, since clearWidgets removed the old one.
        this.claimButton = null;
        this.upgradeButton = null;

        // Tab-Buttons (rausgeschoben)
        int tabSize = 32;
        // Slots step by tabSize + 3 = 35 pixels, giving 0, 35, 70, 105 and 140 right of panelX;
        // drawTabBevel and the icon calls in render use the same offsets.
        addTabButton(this.panelX, TAB_RANGLISTE);
        addTabButton(this.panelX + (tabSize + 3), TAB_MULTIPLIKATOR);
        addTabButton(this.panelX + (tabSize + 3) * 2, TAB_BELOHNUNGEN);
        addTabButton(this.panelX + (tabSize + 3) * 3, TAB_HISTORIE);
        addTabButton(this.panelX + (tabSize + 3) * 4, TAB_STATISTIK);

        // Settings-Zahnrad
        Button gear = Button.builder(Component.literal(""), b -> {
                    // Opening settings closes the picker, then a full rebuild adds or removes the
                    // dropdown buttons.
                    this.settingsOpen = !this.settingsOpen;
                    this.themePickerOpen = false;
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(Component.literal("Einstellungen")))
                .bounds(this.gearX, this.gearY, this.gearSize, this.gearSize)
                .build();
        this.addRenderableWidget(gear);

        // Theme-Picker-Knopf (öffnet ein Popup mit 8 Farbfeldern)
        Button themeBtn = Button.builder(Component.literal(""), b -> {
                    this.themePickerOpen = !this.themePickerOpen;
                    this.settingsOpen = false;
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(Component.literal("Farbthema wählen")))
                .bounds(this.themeX, this.gearY, this.gearSize, this.gearSize)
                .build();
        this.addRenderableWidget(themeBtn);

        // Popup buttons are registered only while the popup is open; render paints their frames
        // from the same formulas before super.render draws the buttons on top.
        if (this.themePickerOpen) {
            buildThemePicker();
        }
        if (this.settingsOpen) {
            buildSettingsDropdown();
        }

        // Header content
        buildHeaderWidgets();

        // Tab content
        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_MULTIPLIKATOR -> buildMultiplikatorTab();
            case TAB_BELOHNUNGEN -> buildBelohnungenTab();
            case TAB_HISTORIE -> buildHistorieTab();
            case TAB_STATISTIK -> buildStatistikTab();
        }
    }

    /**
     * The active tab is raised: its button starts 4 pixels higher and is 36 instead of 32 pixels
     * tall, so its bottom stays on the same line as the others.
     */
    private void addTabButton(int x, int tabId) {
        int tabSize = 32;
        boolean active = this.currentTab == tabId;
        int y = active ? this.tabBarY - 4 : this.tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        Button btn = Button.builder(Component.literal(""), b -> {
                    // Switching tab also resets scrollOffset, because the new tab's content starts
                    // at the top and has a different length.
                    this.currentTab = tabId;
                    this.settingsOpen = false;
                    this.themePickerOpen = false;
                    this.scrollOffset = 0;
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(Component.literal(TAB_NAMES[tabId])))
                .bounds(x, y, tabSize, h)
                .build();
        this.addRenderableWidget(btn);
    }

    /**
     * Six full-width rows of 16 pixels with 2-pixel gaps, right-aligned to the panel. Row i starts
     * at dropY + 18 * i, so the last row ends at dropY + 106, inside the 110-pixel frame that
     * render draws from dropY - 2.
     */
    private void buildSettingsDropdown() {
        int dropW = 160;
        int dropX = this.panelX + this.panelW - dropW;
        int dropY = this.gearY + this.gearSize + 2;
        int btnH = 16;
        int gap = 2;

        // 1) Scoreboard toggle
        Button scoreboardBtn = Button.builder(
                        Component.literal(data.boardEnabled ? "\u00a7aScoreboard: AN" : "\u00a77Scoreboard: AUS"),
                        b -> {
                            // The flag is flipped in the local snapshot before sending, so the
                            // rebuilt label shows the new state at once.
                            boolean newState = !data.boardEnabled;
                            data.boardEnabled = newState;
                            PacketDistributor.sendToServer(
                                    new EventNetworking.ToggleScoreboardPayload(newState));
                            // Clear locally so the sidebar disappears immediately.
                            if (!newState) {
                                EventSidebarClientHandler.clear();
                            }
                            buildAllWidgets();
                        })
                .tooltip(Tooltip.create(Component.literal("Zeigt deinen Erzsplitter-Rang dauerhaft\nin der Sidebar rechts am Bildschirmrand an.")))
                .bounds(dropX, dropY, dropW, btnH)
                .build();
        this.addRenderableWidget(scoreboardBtn);

        // 2) Actionbar toggle
        Button actionbarBtn = Button.builder(
                        Component.literal(data.actionbarEnabled ? "\u00a7aErzsplitter-Anzeige: AN"
                                : "\u00a77Erzsplitter-Anzeige: AUS"),
                        b -> {
                            boolean newState = !data.actionbarEnabled;
                            data.actionbarEnabled = newState;
                            PacketDistributor.sendToServer(
                                    new EventNetworking.ToggleActionbarPayload(newState));
                            buildAllWidgets();
                        })
                .tooltip(Tooltip.create(Component.literal("Zeigt eine kurze Meldung über deiner Hotbar,\nsobald du einen neuen Erzsplitter sammelst.")))
                .bounds(dropX, dropY + (btnH + gap), dropW, btnH)
                .build();
        this.addRenderableWidget(actionbarBtn);

        // 3) Reminder toggle
        Button reminderBtn = Button.builder(
                        Component.literal(data.reminderEnabled ? "\u00a7aErinnerung: AN" : "\u00a77Erinnerung: AUS"),
                        b -> {
                            boolean newState = !data.reminderEnabled;
                            data.reminderEnabled = newState;
                            PacketDistributor.sendToServer(
                                    new EventNetworking.ToggleReminderPayload(newState));
                            buildAllWidgets();
                        })
                .tooltip(Tooltip.create(Component.literal("Erinnert dich per Chat-Nachricht, wenn das\naktuelle Event nur noch 1 Stunde läuft.")))
                .bounds(dropX, dropY + (btnH + gap) * 2, dropW, btnH)
                .build();
        this.addRenderableWidget(reminderBtn);

        // 4) Sidebar-Position ändern (öffnet Drag-Modus)
        Button positionBtn = Button.builder(
                        Component.literal("\u00A7eSidebar-Position ändern"),
                        b -> {
                            // Passes the current on-screen sidebar position so the drag screen
                            // starts where the box is now drawn.
                            int[] current = currentSidebarScreenPos();
                            Minecraft.getInstance().setScreen(new EventSidebarPositionScreen(
                                    current[0], current[1]));
                        })
                .tooltip(Tooltip.create(Component.literal("Öffnet einen Vollbild-Modus, in dem du die\nSidebar-Box per Maus an eine beliebige Stelle ziehen kannst.")))
                .bounds(dropX, dropY + (btnH + gap) * 3, dropW, btnH)
                .build();
        this.addRenderableWidget(positionBtn);

        // 5) Größe-Spinner (klickt Tiny -> Small -> Medium durch).
        // Wir brauchen einen zuverlässigen Cache für den gerade gewählten Index:
        // - localSidebarSize hält unsere lokale Auswahl (solange sie nicht erfüllt ist)
        // - EventSidebarClientHandler.getLatestData() ist die Wahrheit vom Server.
        // Wenn der Server unsere Auswahl bestätigt, gleicht beides sich an und wir
        // können den lokalen Wert wieder loslassen.
        String[] sizeNames = {"Tiny", "Small", "Medium"};
        // May be null before any sidebar data has arrived; the fallbacks below then use size 1 and
        // opacity 2.
        com.jalnotor.ranksystem.EventSidebarData serverSidebar = EventSidebarClientHandler.getLatestData();
        // Trace: the latest data says size 1 and the user clicks, so the local value becomes 2 and
        // is sent. Rebuilds keep showing 2 while the data still reports 1, and the first rebuild
        // after it reports 2 drops the local value. On the first build the local value simply
        // copies the data value.
        if (localSidebarSize == null) {
            localSidebarSize = serverSidebar != null ? serverSidebar.sidebarSize : 1;
        } else if (serverSidebar != null && serverSidebar.sidebarSize == localSidebarSize) {
            localSidebarSize = null; // bestätigt -> nach Server-Wert weiter anzeigen
        }

        int currentSize = localSidebarSize != null
                ? localSidebarSize
                : (serverSidebar != null ? serverSidebar.sidebarSize : 1);
        Button sizeBtn = Button.builder(
                        Component.literal("\u00A7eSidebar-Größe: \u00A7f" + sizeNames[currentSize]),
                        b -> {
                            // currentSize is captured when the button is built, and % 3 cycles 0,
                            // 1, 2, 0 to match the three sizeNames entries. The label lookup needs
                            // the value to be 0, 1 or 2.
                            int next = (currentSize + 1) % 3;
                            // UI sofort aktualisieren (vor dem async Server-Update),
                            // damit Klick -> Feedback ohne Lag erfolgt.
                            localSidebarSize = next;
                            PacketDistributor.sendToServer(
                                    new EventNetworking.SetSidebarSizePayload(localSidebarSize));
                            buildAllWidgets();
                        })
                .tooltip(Tooltip.create(Component.literal("Schaltet die Sidebar-Größe durch:\nTiny -> Small -> Medium -> Tiny ...")))
                .bounds(dropX, dropY + (btnH + gap) * 4, dropW, btnH)
                .build();
        this.addRenderableWidget(sizeBtn);

        // 6) Transparenz-Spinner (klickt Niedrig -> Mittel -> Hoch durch).
        String[] opacityNames = {"Niedrig", "Mittel", "Hoch"};
        // Same pending-choice logic as the size spinner, with 2 as the fallback when no sidebar
        // data exists.
        if (localSidebarOpacity == null) {
            localSidebarOpacity = serverSidebar != null ? serverSidebar.sidebarOpacity : 2;
        } else if (serverSidebar != null && serverSidebar.sidebarOpacity == localSidebarOpacity) {
            localSidebarOpacity = null; // bestätigt -> nach Server-Wert weiter anzeigen
        }

        int currentOpacity = localSidebarOpacity != null
                ? localSidebarOpacity
                : (serverSidebar != null ? serverSidebar.sidebarOpacity : 2);
        Button opacityBtn = Button.builder(
                        Component.literal("\u00A7eSidebar-Transparenz: \u00A7f" + opacityNames[currentOpacity]),
                        b -> {
                            // Cycles 0, 1, 2, 0 over opacityNames, captured from the value shown
                            // at build time.
                            int next = (currentOpacity + 1) % 3;
                            localSidebarOpacity = next;
                            PacketDistributor.sendToServer(
                                    new EventNetworking.SetSidebarOpacityPayload(localSidebarOpacity));
                            buildAllWidgets();
                        })
                .tooltip(Tooltip.create(Component.literal("Schaltet die Sidebar-Durchsichtigkeit durch:\nNiedrig -> Mittel -> Hoch -> Niedrig ...")))
                .bounds(dropX, dropY + (btnH + gap) * 5, dropW, btnH)
                .build();
        this.addRenderableWidget(opacityBtn);
    }

    /** Returns the current pixel position the sidebar would render at, based on latest
     *  cached data (saved position if available, else the default top-right position). */
    private int[] currentSidebarScreenPos() {
        // This local shadows the data field and holds sidebar data, not the GUI snapshot. A
        // negative posX means there is no saved position. A saved one is clamped so the scaled box
        // stays on screen: width 400, scaled width 100 and posX 350 give x = 300.
        com.jalnotor.ranksystem.EventSidebarData data =
                EventSidebarClientHandler.getLatestData();
        if (data != null && data.posX >= 0) {
            float scale = EventSidebarOverlay.scaleForSize(data.sidebarSize);
            int scaledWidth = (int) (EventSidebarOverlay.computeBoxWidth(this.font, data) * scale);
            int scaledHeight = (int) (EventSidebarOverlay.computeBoxHeight(data) * scale);
            int clampedX = Math.max(0, Math.min(this.width - scaledWidth, data.posX));
            int clampedY = Math.max(0, Math.min(this.height - scaledHeight, data.posY));
            return new int[]{clampedX, clampedY};
        }
        // The default is the top-right corner with a 6-pixel margin, and 160 is the assumed width
        // when no sidebar data has arrived, so a width of 400 gives x = 234.
        int boxWidth = data != null ? (int) (EventSidebarOverlay.computeBoxWidth(this.font, data)
                * EventSidebarOverlay.scaleForSize(data.sidebarSize)) : 160;
        int defaultX = this.width - boxWidth - 6;
        return new int[]{defaultX, 6};
    }

    /**
     * Four swatches per row: dropW = 4*18 + 3*3 + 8 = 89, right-aligned to the theme button's
     * right edge. Swatch i goes to column i % 4 and row i / 4, so i = 5 sits at dropX + 25, dropY
     * + 25.
     */
    private void buildThemePicker() {
        int swatchSize = 18;
        int gap = 3;
        int perRow = 4;
        int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
        int dropX = this.themeX + this.gearSize - dropW;
        int dropY = this.gearY + this.gearSize + 2;

        for (int i = 0; i < THEMES.length; i++) {
            int col = i % perRow;
            int row = i / perRow;
            int x = dropX + 4 + col * (swatchSize + gap);
            int y = dropY + 4 + row * (swatchSize + gap);
            final int themeIdx = i;
            int swatchColor = THEMES[i][6]; // accent color

            Button swatchBtn = Button.builder(Component.literal(""), b -> {
                        // Only the request is sent. The colours change when a later snapshot with
                        // the new guiTheme reaches updateData, and the selected frame is taken
                        // from data.guiTheme when the picker is built.
                        PacketDistributor.sendToServer(
                                new EventNetworking.SetThemePayload(themeIdx));
                        // Picker sofort schließen.
                        this.themePickerOpen = false;
                        buildAllWidgets();
                    })
                    .tooltip(Tooltip.create(Component.literal(THEME_NAMES[i])))
                    .bounds(x, y, swatchSize, swatchSize)
                    .build();
            this.addRenderableWidget(swatchBtn);
            this.themeSwatchPreviews.add(new SwatchPreview(x, y, swatchColor, swatchSize,
                    data.guiTheme == i));
        }
    }

    private void buildHeaderWidgets() {
        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9;

        String rankPart = "\u00a79#" + (data.ownRank > 0 ? data.ownRank : "-") +
                " \u00a77(" + data.ownPoints + " Erz.)";
        String multPart = "\u00a77  Multi \u00a7dx" + data.pointMultiplier;
        String bonusPart = "\u00a77  Bonus \u00a76x" + data.rewardBonusMultiplier;
        String multiPointsPart = "\u00a77  \u00a7bMP: " + data.multiPoints;
        addLine(rankPart + multPart + bonusPart + multiPointsPart, textX, y, lineW);

        y += 14;

        String line2;
        // An active event counts down to endTime; otherwise a positive pendingStart counts down to
        // the next start. Both use the local clock against times from the snapshot, and
        // formatRemaining shows past times as zero.
        if (data.active) {
            line2 = "\u00a76Restzeit: \u00a7f" + formatRemaining(data.endTime - System.currentTimeMillis());
        } else if (data.pendingStart > 0) {
            line2 = "\u00a77Nächstes Event in: \u00a7f" + formatRemaining(data.pendingStart - System.currentTimeMillis());
        } else {
            line2 = "\u00a77Event aktuell nicht aktiv";
        }
        addLine(line2, textX, y, lineW);
    }

    // ========== TAB CONTENT ------------------------------------------

    private void buildRanglisteTab() {
        // Content starts at panelY + 40, two pixels below contentAreaTop, so the first lines are
        // not clipped when unscrolled.
        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9 + 31;

        addContentLine("\u00a76\u00a7lErzsplitter-Rangliste", textX, y, lineW);
        y += 12;

        // Without an active event, eight placeholder ranks are listed and the method returns
        // early, skipping the week comparison and the progress bar.
        if (!data.active) {
            for (int rank = 1; rank <= 8; rank++) {
                addContentLine("\u00a77#" + rank + " \u00a78---", textX, y, lineW);
                y += 10;
            }
            y += 8;
            addContentLine("\u00a77Aktuell läuft kein Event.", textX, y, lineW);
            y += 10;
            showProgressBar = false;
            contentMaxY = Math.max(contentMaxY, y);
            return;
        }

        boolean ownShown = false;
        for (EventGuiData.LeaderboardEntry e : data.leaderboard) {
            // Ranks 1 to 3 get their own colours, and the row marked isYou gets a leading arrow.
            String color = e.rank == 1 ? "\u00a76" : (e.rank == 2 ? "\u00a7e" : (e.rank == 3 ? "\u00a7a" : "\u00a77"));
            String marker = e.isYou ? "\u00a7f\u00a7l\u25b6 " : "";
            addContentLine(marker + color + "#" + e.rank + " " + e.name + " \u00a7dx" + e.multiplier +
                    " \u00a77- \u00a7f" + e.points, textX, y, lineW);
            y += 10;
            if (e.isYou) ownShown = true;
        }

        // If the player has a rank but is not among the listed entries, their own row is appended
        // after a 2-pixel gap.
        if (!ownShown && data.ownRank > 0) {
            y += 2;
            addContentLine("\u00a7f\u00a7l\u25b6 \u00a7b#" + data.ownRank + " \u00a7f(Du) \u00a77- \u00a7f" + data.ownPoints, textX, y, lineW);
            y += 10;
        }

        // Comparison with the previous week.
        y += 8;
        if (data.previousWeekPoints > 0) {
            // Only non-negative differences get an explicit plus; negative values already carry
            // the minus sign of the number.
            String diffColor = data.weekComparison >= 0 ? "\u00a7a+" : "\u00a7c";
            addContentLine("\u00a77Vorwoche: \u00a7f" + data.previousWeekPoints +
                            " \u00a77(" + diffColor + data.weekComparison + "\u00a77)",
                    textX, y, lineW);
            y += 11;
        }

        if (data.nextThresholdValue > 0) {
            addContentLine("\u00a77Noch \u00a7f" + data.pointsToNextThreshold +
                            " \u00a77bis x" + data.nextThresholdMultiplier + " \u00a77(" +
                            data.currentPoints + "/" + data.nextThresholdValue + ")",
                    textX, y, lineW);
            y += 10;
            showProgressBar = true;
            progressBarX = textX;
            // render draws the bar directly rather than through addContentLine, so the scroll
            // shift is applied here by hand.
            progressBarY = y - (int) scrollOffset;
            progressBarW = lineW;
            progressBarH = 6;
            // The fraction is clamped to 0..1: 150 of 200 gives 0.75, so with lineW 404 render
            // fills 303 pixels. Values past the threshold fill the whole bar.
            progressFraction = Math.max(0.0, Math.min(1.0,
                    (double) data.currentPoints / data.nextThresholdValue));
            // The bar is not a content line, so its bottom is added to contentMaxY here to keep it
            // reachable by scrolling.
            contentMaxY = Math.max(contentMaxY, y + progressBarH);
            y += progressBarH + 8;
        } else {
            showProgressBar = false;
        }
    }

    private void buildMultiplikatorTab() {
        showProgressBar = false;

        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9 + 31;

        addContentLine("\u00a76\u00a7lErzsplitter-Multiplikator", textX, y, lineW);
        y += 12;

        addContentLine("\u00a77Dein aktueller Multiplikator: \u00a7d\u00a7lx" + data.pointMultiplier, textX, y, lineW);
        y += 12;
        addContentLine("\u00a77Gesammelte Multi-Punkte: \u00a7b" + data.multiPoints, textX, y, lineW);
        y += 14;

        // A positive nextUpgradeCost means another multiplier step can be bought; zero or less is
        // treated as the cap.
        if (data.nextUpgradeCost > 0) {
            addContentLine("\u00a77Nächste Stufe \u00a7dx" + (data.pointMultiplier + 1) + " \u00a77kostet \u00a7b" + data.nextUpgradeCost + " Multi-Punkte\u00a77.", textX, y, lineW);
            y += 10;
            if (data.multiPoints >= data.nextUpgradeCost) {
                addContentLine("\u00a7eDu hast genug Multi-Punkte - siehe Knopf unten!", textX, y, lineW);
            } else {
                // For example, a cost of 50 with 30 points shows 20 missing.
                addContentLine("\u00a77Noch \u00a7f" + (data.nextUpgradeCost - data.multiPoints) + " \u00a77Multi-Punkte fehlen.", textX, y, lineW);
            }
            y += 10;
        } else {
            addContentLine("\u00a7a\u2714 Du hast bereits den maximalen Multiplikator (x" + data.multiplierCap + ") erreicht!", textX, y, lineW);
            y += 10;
        }

        y += 8;
        addContentLine("\u00a76\u00a7lWie bekomme ich Multi-Punkte?", textX, y, lineW);
        y += 11;
        addContentLine("\u00a77Jede abgeholte Event-Belohnung gibt dir zusätzlich Multi-Punkte -", textX, y, lineW);
        y += 9;
        addContentLine("\u00a77je besser deine Platzierung, desto mehr (siehe Belohnungen-Tab).", textX, y, lineW);
        y += 14;

        // Leave room for the upgrade button below the text.
        y += 20;
        contentMaxY = Math.max(contentMaxY, y);

        // Upgrade button - created/refreshed outside the scrolled content area (stays in panel).
        updateUpgradeButton();
    }

    /**
     * The button sits centred 22 pixels above the panel's bottom and is not shifted by scrolling.
     * It is enabled only when a step exists and is affordable. A click only sends
     * UpgradeMultiplierPayload, and the label changes when a new snapshot arrives.
     */
    private void updateUpgradeButton() {
        boolean canUpgrade = data.nextUpgradeCost > 0 && data.multiPoints >= data.nextUpgradeCost;
        String text;
        if (data.nextUpgradeCost <= 0) {
            text = "\u00a77Maximaler Multiplikator erreicht";
        } else if (canUpgrade) {
            text = "\u00a7e\u00a7lAuf x" + (data.pointMultiplier + 1) + " upgraden!";
        } else {
            text = "\u00a77Noch nicht genug Multi-Punkte";
        }

        // The field is null after every full rebuild, so the button is created and registered once
        // per rebuild and otherwise only relabelled.
        if (upgradeButton == null) {
            upgradeButton = Button.builder(Component.literal(text),
                            b -> PacketDistributor.sendToServer(
                                    new EventNetworking.UpgradeMultiplierPayload()))
                    .bounds(this.panelX + this.panelW / 2 - 90, this.panelY + this.panelH - 22, 180, 16)
                    .build();
            this.addRenderableWidget(upgradeButton);
        } else {
            upgradeButton.setMessage(Component.literal(text));
        }
        upgradeButton.active = canUpgrade;
    }

    private void buildBelohnungenTab() {
        showProgressBar = false;

        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9 + 31;

        addContentLine("\u00a76\u00a7lBelohnungen pro Stufe", textX, y, lineW);
        y += 12;

        // The label lookup uses tier - 1, so tiers must be 1 to 6.
        String[] tierLabels = {"Platz 1", "Platz 2", "Platz 3", "Platz 4-7", "Platz 8-12", "Rest"};

        for (EventGuiData.RewardTierInfo t : data.rewards) {
            addContentLine("\u00a77[Stufe " + t.tier + "] \u00a7e" + tierLabels[t.tier - 1] + ":", textX, y, lineW);

            // Item icons next to the label, followed by a "+X MP" marker if applicable.
            int labelWidth = this.font.width("[Stufe " + t.tier + "] " + tierLabels[t.tier - 1] + ":");
            int iconX = textX + labelWidth + 6;
            for (EventGuiData.RewardItemInfo ri : t.items) {
                ResourceLocation id;
                try {
                    // Item ids that fail to parse are skipped without advancing iconX, so later
                    // icons close the gap.
                    id = ResourceLocation.parse(ri.item);
                } catch (Exception e) {
                    continue;
                }
                Item itemObj = BuiltInRegistries.ITEM.get(id);
                // Icons are 16 pixels tall against 9-pixel text, so drawing them 4 pixels higher
                // roughly centres them on the line, and rows advance by 16 to fit them. The stack
                // carries the count so that renderItemDecorations can show it.
                this.rewardIcons.add(new IconDraw(new ItemStack(itemObj, ri.count), iconX, y - (int) scrollOffset - 4));
                iconX += 18;
            }
            if (t.multiPoints > 0) {
                addContentLine("\u00a7b+" + t.multiPoints + " MP", iconX + 2, y, lineW);
            }
            y += 16;
        }

        y += 8;
        addContentLine("\u00a76\u00a7lExtra-Bonus", textX, y, lineW);
        y += 11;
        addContentLine("\u00a77Deine eigenen gesammelten Erzsplitter zählen zusätzlich für deine Belohnung:", textX, y, lineW);
        y += 10;

        // Reached thresholds get a tick and a highlight colour, and the others stay grey.
        if (data.bonusThresholds.isEmpty()) {
            addContentLine("\u00a77Keine Bonusschwellen eingestellt.", textX, y, lineW);
            y += 10;
        } else {
            for (EventGuiData.ThresholdInfo t : data.bonusThresholds) {
                String color = t.reached ? "\u00a7a" : "\u00a77";
                String marker = t.reached ? "\u00a7a\u2714 " : "";
                addContentLine(marker + color + "Ab " + t.points + " eigenen Erzsplittern: \u00a7ax" + t.multiplier, textX, y, lineW);
                y += 10;
            }
        }

        y += 4;

        if (!data.pendingRewards.isEmpty()) {
            y += 10;
            // Shows day and month only; the end time is read as epoch milliseconds.
            SimpleDateFormat pendingFmt = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
            addContentLine("\u00a7e\u00a7lOffene Belohnungen (" + data.pendingRewards.size() + ")", textX, y, lineW);
            y += 11;
            for (EventGuiData.PendingRewardInfo p : data.pendingRewards) {
                addContentLine("\u00a77Event vom " + pendingFmt.format(new Date(p.endTime)) +
                                " \u00a77- \u00a7fPlatz " + p.rank + " \u00a77- \u00a7a" + p.points + " Erz. \u00a77(x" + p.multiplier + " Bonus)",
                        textX, y, lineW);
                y += 10;
            }
            y += 10;
        }

        // The extra 20 pixels let the last lines scroll clear of the claim button, which overlaps
        // the bottom of the content area.
        y += 20;
        contentMaxY = Math.max(contentMaxY, y);

        // Claim button (kept out of content area, stays at bottom of panel).
        updateClaimButton();
    }

    private void updateClaimButton() {
        // Enabled only while rewards are pending, and one click sends a single
        // ClaimAllRewardsPayload for all of them. It shares the upgrade button's bounds, which
        // works because only the active tab's builder creates one.
        boolean hasPending = !data.pendingRewards.isEmpty();
        String text = hasPending
                ? "\u00a7e\u00a7lAlle Belohnungen abholen!"
                : "\u00a77Keine Belohnung verfügbar";

        if (claimButton == null) {
            claimButton = Button.builder(Component.literal(text),
                            b -> PacketDistributor.sendToServer(
                                    new EventNetworking.ClaimAllRewardsPayload()))
                    .bounds(this.panelX + this.panelW / 2 - 90, this.panelY + this.panelH - 22, 180, 16)
                    .build();
            this.addRenderableWidget(claimButton);
        } else {
            claimButton.setMessage(Component.literal(text));
        }
        claimButton.active = hasPending;
    }

    private void buildHistorieTab() {
        showProgressBar = false;

        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9 + 31;

        addContentLine("\u00a76\u00a7lLetzte Events", textX, y, lineW);
        y += 12;

        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
        // With no history a single note is shown, and the loop below then adds nothing.
        if (data.history.isEmpty()) {
            addContentLine("\u00a77Noch keine vergangenen Events.", textX, y, lineW);
            y += 10;
        }

        for (EventGuiData.HistoryEntryInfo h : data.history) {
            addContentLine("\u00a7e" + fmt.format(new Date(h.endTime)) + ":", textX, y, lineW);
            y += 10;

            // An entry with no top list and no own rank is shown as not participated.
            if (h.top3.isEmpty() && h.yourRank <= 0) {
                addContentLine("  \u00a77(nicht teilgenommen)", textX, y, lineW);
                y += 9;
            }

            for (EventGuiData.HistoryTopEntry te : h.top3) {
                // Any rank other than 1 or 2 uses the third colour.
                String color = te.rank == 1 ? "\u00a76" : (te.rank == 2 ? "\u00a7e" : "\u00a7a");
                addContentLine("  " + color + "#" + te.rank + " \u00a7f" + te.name + " \u00a77- \u00a7f" + te.points, textX, y, lineW);
                y += 9;
            }

            // Ranks 1 to 3 are expected to appear in top3 already, so only worse own ranks get an
            // extra line.
            if (h.yourRank > 3) {
                addContentLine("  \u00a7f\u00a7l\u25b6 \u00a7b#" + h.yourRank + " \u00a7f(Du) \u00a77- \u00a7f" + h.yourPoints, textX, y, lineW);
                y += 9;
            }

            y += 4;
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    private void buildStatistikTab() {
        showProgressBar = false;

        int textX = this.panelX + 8;
        int lineW = this.panelW - 16;
        int y = this.panelY + 9 + 31;

        addContentLine("\u00a76\u00a7lDeine Bestleistungen", textX, y, lineW);
        y += 12;

        addContentLine("\u00a77Lifetime gesammelt: \u00a7f" + data.lifetimePoints + " Erzsplitter", textX, y, lineW);
        y += 10;
        addContentLine("\u00a77Events teilgenommen: \u00a7f" + data.eventsParticipated, textX, y, lineW);
        y += 10;

        // Zero values mean no record yet, so these lines are left out.
        if (data.bestRank > 0) {
            addContentLine("\u00a77Beste Platzierung: \u00a7f#" + data.bestRank + " \u00a77(" + data.bestRankDate + ")", textX, y, lineW);
            y += 10;
        }

        if (data.bestWeekPoints > 0) {
            addContentLine("\u00a77Meiste Erzsplitter in einer Woche: \u00a7f" + data.bestWeekPoints +
                    " \u00a77(" + data.bestWeekPointsDate + ")", textX, y, lineW);
            y += 10;
        }

        if (data.previousWeekPoints > 0) {
            addContentLine("\u00a77Letzte Woche gesammelt: \u00a7f" + data.previousWeekPoints, textX, y, lineW);
            y += 10;
        }

        y += 6;
        addContentLine("\u00a76\u00a7lStufen-Häufigkeit", textX, y, lineW);
        y += 11;
        String[] tierLabels = {"Platz 1", "Platz 2", "Platz 3", "Platz 4-7", "Platz 8-12", "Rest"};
        // tierCounts must hold at least six entries, and tiers with a zero count are skipped.
        for (int i = 0; i < 6; i++) {
            if (data.tierCounts[i] > 0) {
                addContentLine("\u00a77[Stufe " + (i + 1) + "] " + tierLabels[i] + ": \u00a7f" + data.tierCounts[i] + "x", textX, y, lineW);
                y += 10;
            }
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    // ========== HELPERS ---------------------------------------------

    private void addLine(String text, int x, int y, int width) {
        // The fixed height of 9 matches one font line, and the width lets left alignment work
        // within the panel.
        StringWidget w = new StringWidget(x, y, width, 9, Component.literal(text), this.font);
        w.alignLeft();
        this.textWidgets.add(w);
    }

    /** Adds a line to the scrollable content area. The base y is the position WITHOUT
     *  scrolling; the current scroll offset is subtracted here. */
    private void addContentLine(String text, int x, int y, int width) {
        // contentMaxY is tracked on the unshifted y, so the scroll limit does not depend on the
        // current offset.
        contentMaxY = Math.max(contentMaxY, y + 9);
        StringWidget w = new StringWidget(x, y - (int) scrollOffset, width, 9, Component.literal(text), this.font);
        w.alignLeft();
        this.contentWidgets.add(w);
    }

    /**
     * Screen.render, which render below calls after drawing the panel, would otherwise paint the
     * default background over the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally left empty - we draw the background ourselves in render().
    }

    /**
     * Draw order sets the layering: dim, panel, stripes, popup frames, header text, clipped
     * content, registered buttons via super.render, then bevels and icons over the buttons, and
     * the swatch fills last.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Custom background dim ----------
        guiGraphics.fill(0, 0, this.width, this.height, 0x90101010);

        int tabSize = 32;

        // Outer border
        guiGraphics.fill(this.panelX - 2, this.panelY - 2, this.panelX + this.panelW + 2, this.panelY + this.panelH + 2, PANEL_OUTER_BORDER);
        drawBevelRect(guiGraphics, this.panelX, this.panelY, this.panelW, this.panelH, PANEL_FILL, false);

        // Title accent stripe at the top of the panel.
        guiGraphics.fill(this.panelX + 2, this.panelY + 2, this.panelX + this.panelW - 2, this.panelY + 6, TITLE_BAR_ACCENT);
        guiGraphics.fill(this.panelX + 2, this.panelY + 6, this.panelX + this.panelW - 2, this.panelY + 8, PANEL_OUTER_BORDER);

        // Header bottom accent (where content starts).
        guiGraphics.fill(this.panelX + 2, this.panelY + 32, this.panelX + this.panelW - 2, this.panelY + 36, TITLE_BAR_ACCENT);
        guiGraphics.fill(this.panelX + 2, this.panelY + 36, this.panelX + this.panelW - 2, this.panelY + 38, PANEL_OUTER_BORDER);

        // Settings-Dropdown-Rahmen
        if (this.settingsOpen) {
            int dropW = 160;
            int dropX = this.panelX + this.panelW - dropW;
            int dropY = this.gearY + this.gearSize + 2;
            // The frame spans dropY - 2 to dropY + 108, two pixels around the six rows that end at
            // dropY + 106.
            drawBevelRect(guiGraphics, dropX - 2, dropY - 2, dropW + 4, 110, PANEL_FILL, false);
        }

        // Theme-Picker-Dropdown-Rahmen
        if (this.themePickerOpen) {
            int swatchSize = 18;
            int gap = 3;
            int perRow = 4;
            int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
            int dropX = this.themeX + this.gearSize - dropW;
            int dropY = this.gearY + this.gearSize + 2;
            // Rows are rounded up: (8 + 3) / 4 = 2, so dropH = 2*18 + 3 + 8 = 47.
            int rows = (THEMES.length + perRow - 1) / perRow;
            int dropH = rows * swatchSize + (rows - 1) * gap + 8;
            drawBevelRect(guiGraphics, dropX - 2, dropY - 2, dropW + 4, dropH + 4, PANEL_FILL, false);
        }

        // Render header text first (no scissor - stays in place).
        for (StringWidget w : this.textWidgets) {
            w.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Scrolling: enable a scissor rect over the content area, render the
        // content widgets and progress bar, then disable.
        guiGraphics.enableScissor(this.panelX, this.contentAreaTop, this.panelX + this.panelW,
                this.contentAreaBottom);
        if (this.showProgressBar && this.currentTab == TAB_RANGLISTE) {
            guiGraphics.fill(this.progressBarX, this.progressBarY, this.progressBarX + this.progressBarW,
                    this.progressBarY + this.progressBarH, BAR_BG);
            int filled = (int) (this.progressBarW * this.progressFraction);
            if (filled > 0) {
                guiGraphics.fill(this.progressBarX, this.progressBarY, this.progressBarX + filled,
                        this.progressBarY + this.progressBarH, BAR_FILL);
            }
        }
        for (StringWidget w : this.contentWidgets) {
            w.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        for (IconDraw icon : this.rewardIcons) {
            guiGraphics.renderItem(icon.stack(), icon.x(), icon.y());
            guiGraphics.renderItemDecorations(this.font, icon.stack(), icon.x(), icon.y());
        }
        guiGraphics.disableScissor();

        // super.render draws the registered buttons, including the tab, gear and theme buttons
        // that the bevels below then paint over.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Draw our own bevels over the vanilla button backgrounds of tabs and buttons. ---------------------
        drawTabBevel(guiGraphics, this.panelX, tabSize, this.currentTab == TAB_RANGLISTE);
        drawTabBevel(guiGraphics, this.panelX + (tabSize + 3), tabSize, this.currentTab == TAB_MULTIPLIKATOR);
        drawTabBevel(guiGraphics, this.panelX + (tabSize + 3) * 2, tabSize, this.currentTab == TAB_BELOHNUNGEN);
        drawTabBevel(guiGraphics, this.panelX + (tabSize + 3) * 3, tabSize, this.currentTab == TAB_HISTORIE);
        drawTabBevel(guiGraphics, this.panelX + (tabSize + 3) * 4, tabSize, this.currentTab == TAB_STATISTIK);
        // An open popup shows its button pressed, with a fixed darker fill and swapped bevel
        // edges.
        drawBevelRect(guiGraphics, this.gearX, this.gearY, this.gearSize, this.gearSize, this.settingsOpen ? 0xFF1F2733 : PANEL_FILL, this.settingsOpen);
        drawBevelRect(guiGraphics, this.themeX, this.gearY, this.gearSize, this.gearSize, this.themePickerOpen ? 0xFF1F2733 : PANEL_FILL, this.themePickerOpen);

        // Draw 16x16 item icons on tabs and buttons.
        drawCenteredIcon(guiGraphics, ICON_RANGLISTE, this.panelX, this.currentTab == TAB_RANGLISTE ? this.tabBarY - 4 : this.tabBarY, tabSize, this.currentTab == TAB_RANGLISTE ? tabSize + 4 : tabSize);
        drawCenteredIcon(guiGraphics, ICON_MULTIPLIKATOR, this.panelX + (tabSize + 3), this.currentTab == TAB_MULTIPLIKATOR ? this.tabBarY - 4 : this.tabBarY, tabSize, this.currentTab == TAB_MULTIPLIKATOR ? tabSize + 4 : tabSize);
        drawCenteredIcon(guiGraphics, ICON_BELOHNUNGEN, this.panelX + (tabSize + 3) * 2, this.currentTab == TAB_BELOHNUNGEN ? this.tabBarY - 4 : this.tabBarY, tabSize, this.currentTab == TAB_BELOHNUNGEN ? tabSize + 4 : tabSize);
        drawCenteredIcon(guiGraphics, ICON_HISTORIE, this.panelX + (tabSize + 3) * 3, this.currentTab == TAB_HISTORIE ? this.tabBarY - 4 : this.tabBarY, tabSize, this.currentTab == TAB_HISTORIE ? tabSize + 4 : tabSize);
        drawCenteredIcon(guiGraphics, ICON_STATISTIK, this.panelX + (tabSize + 3) * 4, this.currentTab == TAB_STATISTIK ? this.tabBarY - 4 : this.tabBarY, tabSize, this.currentTab == TAB_STATISTIK ? tabSize + 4 : tabSize);
        drawCenteredIcon(guiGraphics, ICON_SETTINGS, this.gearX, this.gearY, this.gearSize, this.gearSize);
        drawCenteredIcon(guiGraphics, ICON_THEME, this.themeX, this.gearY, this.gearSize, this.gearSize);

        // Theme-Picker-Farbfelder zeichnen (nach drawBevelRect, damit sie drüber liegen).
        for (SwatchPreview sw : this.themeSwatchPreviews) {
            // The selected swatch gets a 2-pixel white frame, and the others get a 1-pixel frame
            // in a second colour.
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + sw.size(), sw.y() + sw.size(), sw.color());
            int borderColor = sw.selected() ? 0xFFFFFFFF : 0x80FFFFFF;
            int borderW = sw.selected() ? 2 : 1;
            // 4-side stroke
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + sw.size(), sw.y() + borderW, borderColor);
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + borderW, sw.y() + sw.size(), borderColor);
            guiGraphics.fill(sw.x(), sw.y() + sw.size() - borderW, sw.x() + sw.size(), sw.y() + sw.size(), borderColor);
            guiGraphics.fill(sw.x() + sw.size() - borderW, sw.y(), sw.x() + sw.size(), sw.y() + sw.size(), borderColor);
        }
    }

    /**
     * Centres a 16-pixel item: a raised 32x36 tab puts it 8 pixels in and 10 pixels down.
     */
    private void drawCenteredIcon(GuiGraphics guiGraphics, ItemStack stack, int boxX, int boxY, int boxW, int boxH) {
        int iconSize = 16;
        int x = boxX + (boxW - iconSize) / 2;
        int y = boxY + (boxH - iconSize) / 2;
        guiGraphics.renderItem(stack, x, y);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Example: a height of 300 gives panelH 210 and visibleHeight 168, and content ending at
        // contentMaxY = 386 yields maxScroll = 386 - 46 - 40 - 168 + 12 = 144. Each wheel notch
        // moves 14 pixels, and the offset is clamped into 0..maxScroll.
        int visibleHeight = this.contentAreaBottom - this.contentAreaTop;
        int maxScroll = Math.max(0, contentMaxY - this.panelY - 40 - visibleHeight + 12);
        // scrollY is positive when scrolling "up" (away from user).
        scrollOffset -= scrollY * 14;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // Rebuild content widgets with the new offset.
        buildAllWidgets();
        // Returning true consumes the event wherever the mouse is.
        return true;
    }

    /**
     * Uses the same raised geometry as addTabButton, with active tabs filled in TAB_ACTIVE and
     * drawn pressed.
     */
    private void drawTabBevel(GuiGraphics guiGraphics, int x, int tabSize, boolean active) {
        int y = active ? this.tabBarY - 4 : this.tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        drawBevelRect(guiGraphics, x, y, tabSize, h, active ? TAB_ACTIVE : TAB_INACTIVE, active);
    }

    /**
     * Fills the box, then draws 2-pixel edges: light on top and left, dark on bottom and right,
     * swapped when pressed for an inset look. The bottom and right strips are drawn last, so they
     * win at the two mixed corners.
     */
    private void drawBevelRect(GuiGraphics guiGraphics, int x, int y, int w, int h, int fillColor, boolean pressed) {
        int hi = pressed ? PANEL_SHADOW : PANEL_HIGHLIGHT;
        int lo = pressed ? PANEL_HIGHLIGHT : PANEL_SHADOW;

        guiGraphics.fill(x, y, x + w, y + h, fillColor);
        guiGraphics.fill(x, y, x + w, y + 2, hi);
        guiGraphics.fill(x, y, x + 2, y + h, hi);
        guiGraphics.fill(x, y + h - 2, x + w, y + h, lo);
        guiGraphics.fill(x + w - 2, y, x + w, y + h, lo);
    }

    /**
     * Negative input counts as zero, and seconds are truncated. Example: 90,061,000 ms is 1 day;
     * 25 whole hours becomes 1 after % 24, and 1,501 minutes becomes 1 after % 60, giving "1T 1h
     * 1m".
     */
    private String formatRemaining(long millis) {
        if (millis < 0) millis = 0;
        long days = millis / (24L * 3600 * 1000);
        long hours = (millis / (3600 * 1000)) % 24;
        long minutes = (millis / (60 * 1000)) % 60;
        return days + "T " + hours + "h " + minutes + "m";
    }

    /**
     * Reports the closed state before the base class closes the screen.
     */
    @Override
    public void onClose() {
        // Tell the server the GUI is closed.
        PacketDistributor.sendToServer(
                new EventNetworking.GuiOpenStatePayload(false));
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in singleplayer while the panel is open.
        return false;
    }
}
