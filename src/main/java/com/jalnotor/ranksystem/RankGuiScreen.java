/*
 * Client-side screen for a timed ranking event: it lays out a framed panel with six tabs (seven
 * for admins), a gear settings dropdown and a colour-theme picker, and fills a scrollable content
 * area from the server-synced RankGuiData. Each layout pass (buildAllWidgets on structural
 * changes, refreshDataOnly when updateData delivers new data) turns the data into lists of text
 * widgets, buttons, sunken boxes, tier segments, item icons, textured badges and chest
 * descriptors, with the current scrollOffset already subtracted from their screen Y, so every
 * scroll change triggers a full rebuild. render() then draws these lists in a fixed back-to-front
 * order, with chest labels, pop-out items, the daily info popup and the dropdowns lifted to higher
 * z. Player and admin actions are sent to the server as payloads; some results are shown ahead of
 * the server through local state (chestAnimStart, chestLocallyClaimed, localSidebarSize/Opacity),
 * which is dropped once synced data agrees or a timeout passes.
 */
package com.jalnotor.ranksystem;

import com.mojang.blaze3d.systems.RenderSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One instance lives for one open session; the layout fields are only valid after init() has run,
 * and all list fields are refilled by the build methods before render() reads them.
 */
public class RankGuiScreen extends Screen {

    /**
     * Tab ids double as slot positions: addTabButton, drawTabBevel and drawTabPulse all place tab
     * N at panelX + 35 * N, and TAB_KEYS is indexed by the same id, so ids must stay 0..6 in
     * display order.
     */
    private static final int TAB_RANGLISTE = 0;
    private static final int TAB_DAILY = 1;
    private static final int TAB_MULTIPLIKATOR = 2;
    private static final int TAB_BELOHNUNGEN = 3;
    private static final int TAB_HISTORIE = 4;
    private static final int TAB_STATISTIK = 5;
    private static final int TAB_ADMIN = 6;

    /**
     * Tooltip translation keys, indexed directly by tab id in addTabButton.
     */
    private static final String[] TAB_KEYS = {
            "ranksystem.gui.tab.rangliste", "ranksystem.gui.tab.daily", "ranksystem.gui.tab.multiplikator",
            "ranksystem.gui.tab.belohnungen", "ranksystem.gui.tab.historie", "ranksystem.gui.tab.statistik", "ranksystem.gui.tab.admin"
    };

    // 8 selectable color schemes: {PANEL_FILL, PANEL_HIGHLIGHT, PANEL_SHADOW, outer border, TAB_ACTIVE, TAB_INACTIVE, accent}.
    // Order matches data.guiTheme indices (default index 0).
    private static final String[] THEME_KEYS = {
            "ranksystem.gui.theme.standard", "ranksystem.gui.theme.gruen", "ranksystem.gui.theme.rot",
            "ranksystem.gui.theme.lila", "ranksystem.gui.theme.orange", "ranksystem.gui.theme.tuerkis",
            "ranksystem.gui.theme.pink", "ranksystem.gui.theme.diamant"
    };
    /**
     * Each row is read positionally by applyTheme (seven slots, see the comment above); column 6
     * is also the swatch colour in buildThemePicker, and the picker uses the same row index for
     * THEME_KEYS, so both arrays must keep the same length and order.
     */
    private static final int[][] THEMES = {
            { -13682102, -11575437, -15460321, -16118768, -12958120, -13682102, -3562969 }, // Standard
            { -14009810, -11901360, -15722481, -16249848, -13285074, -14009810, -7360961 }, // Grün
            { -12965332, -10073523, -15200496, -15988984, -11979730, -12965332, -4896737 }, // Rot
            { -13424066, -11122066, -15462374, -16119795, -12569510, -13424066, -6594615 }, // Lila
            { -12964060, -10071489, -15200502, -15988987, -11977684, -12964060, -2522065 }, // Orange
            { -14403014, -12622234, -16115688, -16446452, -13874871, -14403014, -13650512 }, // Türkis
            { -12966865, -10076329, -15201772, -15989494, -11981764, -12966865, -3586945 }, // Pink
            { -12958648, -9534840, -15460326, -16118771, -11970982, -12958648, -10496280 }, // Diamant
    };

    /** Activates one of the themes as the live palette used for all screen drawing. */
    private void applyTheme(int themeIdx) {
        // Clamps out-of-range indices from synced data instead of throwing: with 8 themes, an
        // index of 9 selects theme 7 and -1 selects theme 0.
        int idx = Math.max(0, Math.min(THEMES.length - 1, themeIdx));
        int[] t = THEMES[idx];
        // The palette lives in instance fields, so every drawing helper picks up the new colours
        // on its next call; buildAllWidgets, refreshDataOnly and the admin-typing path of
        // updateData all call this before anything is drawn.
        PANEL_FILL = t[0]; PANEL_HIGHLIGHT = t[1]; PANEL_SHADOW = t[2]; PANEL_OUTER_BORDER = t[3];
        TAB_ACTIVE = t[4]; TAB_INACTIVE = t[5]; TITLE_BAR_ACCENT = t[6];
    }

    /**
     * The theme picker and the settings dropdown are mutually exclusive: each toggle closes the
     * other before rebuilding.
     */
    private boolean themePickerOpen = false;

    /**
     * Drawn in render() with a 512x512 source region, so the texture file must be 512x512 for the
     * scale factor there to be right.
     */
    private static final ResourceLocation WATERMARK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/erzberg_wasserzeichen_512.png");
    /**
     * The tab, gear and theme icons are drawn through drawCenteredTexture, which also assumes a
     * 512x512 source texture.
     */
    private static final ResourceLocation TEX_ICON_RANGLISTE =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/medaille.png");
    private static final ResourceLocation TEX_ICON_DAILY =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/dailytruhesonne.png");
    private static final ResourceLocation TEX_ICON_MULTIPLIKATOR =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/multiplikator.png");
    private static final ResourceLocation TEX_ICON_BELOHNUNGEN =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/belohnungstruhe.png");
    private static final ResourceLocation TEX_ICON_HISTORIE =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/tab_icon_historie_buch.png");
    private static final ResourceLocation TEX_ICON_STATISTIK =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/statistik.png");
    private static final ResourceLocation TEX_ICON_SETTINGS =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/zahnrad.png");
    private static final ResourceLocation TEX_ICON_ADMIN =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/tab_icon_admin_schild_zahnrad.png");
    private static final ResourceLocation TEX_ICON_THEME =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/tab_icon_farben_palette.png");
    private static final ResourceLocation TEX_ICON_ERZSPLITTER =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/erzsplitter1.png");
    // Content bounding box of erzsplitter1.png (1024x1024). Only this region is drawn, so the
    // icon aligns visually with adjacent text regardless of padding around the glyph.
    private static final int ERZSPLITTER_SRC_X = 127;
    /**
     * Together these describe a crop of the 1024x1024 sheet: only the 787x776 region starting at
     * (127,113) is blitted, and its aspect ratio drives erzsplitterIconWidth.
     */
    private static final int ERZSPLITTER_SRC_Y = 113;
    private static final int ERZSPLITTER_SRC_W = 787;
    private static final int ERZSPLITTER_SRC_H = 776;
    private static final int ERZSPLITTER_TEX_W = 1024;
    private static final int ERZSPLITTER_TEX_H = 1024;
    /**
     * Every Erzsplitter icon in the header, leaderboard rows, threshold boxes, history rows and
     * daily popup is drawn at this height.
     */
    private static final int ERZSPLITTER_ICON_H = 9;              // matches Font line height (9px)
    // Vertical offset (negative = up) so the glyph sits centered on its neighbouring text.
    private static final int ERZSPLITTER_ICON_Y_OFFSET = -1;

    /** Source rectangle of a tier icon texture. Used to crop a portion of the file
     *  when the source has lots of transparent padding. */
    private record TierIconSpec(ResourceLocation tex, int srcX, int srcY, int srcW, int srcH, int texW, int texH) {}

    // Custom icons per tier badge (Platz 1-3 plus the Top10/25/50/100 blocks), indexed by tier.
    // Tiers drawn without an icon fall back to the translated text label. Per-tier
    // srcX/srcY/srcW/srcH select the content region inside each source sheet:
    //  - Platz 1: 110,344 | 750x300 of 1024x1024
    //  - Platz 2: 24,140  | 458x210 of 500x500
    //  - Platz 3: 83,356  | 881x347 of 1024x1024
    //  - Top10:   286,366 | 880x232 of 1536x1024
    //  - Top25:   318,370 | 844x220 of 1536x1024
    //  - Top50:   338,366 | 860x224 of 1536x1024
    //  - Top100:  302,366 | 944x224 of 1536x1024
    private static final TierIconSpec[] TIER_ICON_SPECS = new TierIconSpec[9];
    static {
        // Index 0 stays null; indices 1..8 correspond to tier numbers, and callers only read 1..7
        // (the Rangliste label badges and the next-tier badge), so a new tier needs both an entry
        // here and a bigger array.
        TIER_ICON_SPECS[1] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/platz1.png"), 110, 344, 750, 300, 1024, 1024);
        TIER_ICON_SPECS[2] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/platz2.png"), 24,  140, 458, 210, 500,  500);
        TIER_ICON_SPECS[3] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/platz3.png"), 83,  356, 881, 347, 1024, 1024);
        // top10/top25/top50/top100: wider than tall (~4:1) - must use srcW/srcH proportionally
        // in the draw call; otherwise the image gets squished into a square box.
        TIER_ICON_SPECS[4] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/top10.png"),   286, 366, 880, 232, 1536, 1024);
        // For top10..top100 the src rectangles are roughly 3.8:1, and callers derive the drawn
        // width from srcW/srcH at a fixed height.
        TIER_ICON_SPECS[5] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/top25.png"),   318, 370, 844, 220, 1536, 1024);
        TIER_ICON_SPECS[6] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/top50.png"),   338, 366, 860, 224, 1536, 1024);
        TIER_ICON_SPECS[7] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/top100.png"),  302, 366, 944, 224, 1536, 1024);
        // top101.png: only the content block (srcX 470, srcY 406, 564x188) of the sheet is drawn.
        TIER_ICON_SPECS[8] = new TierIconSpec(ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/gui/top101.png"), 470, 406, 564, 188, 1536, 1024);
    }

    /**
     * Replaced as a whole by updateData; some settings toggles also write single fields of the
     * current object so their labels flip before the next sync arrives.
     */
    private RankGuiData data;
    /**
     * Survives data syncs; buildAllWidgets resets it to the leaderboard tab when the admin tab is
     * selected but the synced data no longer reports admin rights.
     */
    private int currentTab = TAB_RANGLISTE;
    /**
     * While true, buildAllWidgets adds the six settings buttons and render draws their backing and
     * overlay pass.
     */
    private boolean settingsOpen = false;
    /**
     * Created lazily by updateUpgradeButton; set back to null by every full rebuild because
     * clearWidgets has already removed the old instance.
     */
    private Button upgradeButton;

    // === Reward-chest reveal animation ===
    // Animation start time per chest, set locally on click. Keys: day 1-5 for daily chests,
    // CHEST_KEY_ALL for the reward-tab "claim all" chest. Entries are dropped again in
    // reconcileChestState() once the server confirms the claim or a timeout passes.
    private static final int CHEST_KEY_ALL = -1;
    /**
     * chestOpenness ramps from 0 to 1 over this time, and reconcileChestState keeps a confirmed
     * daily entry until it has elapsed so the lid finishes opening.
     */
    private static final long CHEST_ANIM_MS = 600L;
    // Items pop out quickly and hang visible in the air for a while before vanishing.
    private static final long POP_RISE_MS = 900L;
    /**
     * 900 ms rise plus 2000 ms hover gives 2900 ms; render removes a pop item once its age exceeds
     * this.
     */
    private static final long POP_TOTAL_MS = POP_RISE_MS + 2000L;

    /** A reward item that pops out of an opened chest, rises upward, and vanishes. */
    private record ChestPopItem(ItemStack stack, int x, int y, long spawnMillis) {}

    /**
     * Key is the day number (1..5) or CHEST_KEY_ALL; value is System.currentTimeMillis() at the
     * click. Read by chestOpenness, claimAllChestClickable and the reward-chest branch of render.
     */
    private final Map<Integer, Long> chestAnimStart = new HashMap<>();
    // Chests clicked during this open session only - an entry keeps its day open until server
    // data marks it collected (or 5s expire as a drop-safety). Chests already collected when
    // the screen opens stay closed instead of playing a fake open animation.
    private final Set<Integer> chestLocallyClaimed = new HashSet<>();

    // Items popping out of chests on claim, in screen coordinates
    private final List<ChestPopItem> chestPopItems = new ArrayList<>();

    /**
     * Optimistic sidebar size and opacity: non-null while a change has been sent but the sidebar
     * packet does not yet report it; null means the sidebar packet is the source of truth.
     */
    private Integer localSidebarSize;
    private Integer localSidebarOpacity;
    /**
     * Header lines built by addLine; they are not registered as screen widgets, so render() draws
     * them itself and they never scroll.
     */
    private final List<StringWidget> textWidgets = new ArrayList<>();

    // Scrollable content
    private final List<StringWidget> contentWidgets = new ArrayList<>();
    /**
     * Tracked separately from the screen's children so clearContentButtons can drop just the
     * scrolled widgets and isAnyEditBoxFocused can check only them.
     */
    private final List<AbstractWidget> contentButtonWidgets = new ArrayList<>(); // Buttons & EditBoxes
    /**
     * Pixels scrolled, kept in 0..getMaxScroll(). Build methods subtract it when they compute
     * screen positions, so every change must be followed by buildAllWidgets or the content stays
     * where it was.
     */
    private double scrollOffset = 0;
    /**
     * Largest logical (unscrolled) Y reached by content in the current build; getMaxScroll derives
     * the scroll range from it, so it must be reset to 0 before each rebuild.
     */
    private int contentMaxY = 0;
    /**
     * Set by buildAllWidgets to panelY + 38 and panelY + panelH - 4; used for the scissor, the
     * scrollbar track and every hit test in the content area.
     */
    private int contentAreaTop;
    private int contentAreaBottom;

    // Scrollbar drag state
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse Y and scrollOffset at the moment the handle was grabbed; mouseDragged computes the new
     * offset relative to these rather than from per-event deltas.
     */
    private double scrollbarDragStartY = 0;
    private double scrollbarDragStartOffset = 0;

    // Sunken admin boxes (stored in logical Y for scroll support)
    private record AdminBox(int logicalY, int logicalH, int x, int w) {}
    /**
     * Filled by buildAdminTab; render subtracts scrollOffset at draw time, so these stay valid
     * only until the next rebuild.
     */
    private final List<AdminBox> adminBoxes = new ArrayList<>();
    /**
     * Sunken backgrounds behind reward item icons and threshold boxes on the Rangliste tab, also
     * in logical Y.
     */
    private final List<AdminBox> rewardItemBoxes = new ArrayList<>();

    // Reward-tier segments (one per tier group on the Rangliste tab), hover-animated in render()
    // since they are drawn rects, not widgets. Stored in logical Y for scroll support.
    // achieved = this is the tier the own rank actually reached.
    private record TierSegment(int logicalY, int logicalH, int x, int w, int accentColor, int tier, boolean achieved) {}
    /**
     * One entry per tier 1..8 from buildRanglisteTab; render draws and hover-animates them on the
     * Rangliste and Belohnungen tabs.
     */
    private final List<TierSegment> rewardTierSegments = new ArrayList<>();
    // Smoothed hover intensity (0..1) per tier, indexed by tier number (1-8). Eases toward the
    // current hover target each frame so the glow/scale in/out instead of snapping.
    private final float[] tierHoverProgress = new float[9];

    // Textured icon draw (tier badges, Erzsplitter icons).
    private record TierIconDraw(ResourceLocation tex, int x, int y, int w, int h,
                                int srcX, int srcY, int srcW, int srcH, int texW, int texH) {}
    // Textured icons in the scrollable content area.
    private final List<TierIconDraw> rewardTierIcons = new ArrayList<>();
    // Icons in the fixed header line.
    private final List<TierIconDraw> headerIcons = new ArrayList<>();

    // Width of the Erzsplitter icon for a given height, keeping the content aspect ratio.
    private static int erzsplitterIconWidth(int targetH) {
        // Keeps the crop's 787:776 aspect: for the standard height 9 this gives round(9 * 1.0142)
        // = 9 px.
        return Math.round(targetH * ((float) ERZSPLITTER_SRC_W / ERZSPLITTER_SRC_H));
    }

    // Admin editing state
    private int adminWeekday = -1;
    /**
     * A negative weekday and null texts mean "not seeded yet": buildAdminTab fills them once from
     * synced data and afterwards keeps them, so typed values survive rebuilds and data syncs until
     * the screen is closed.
     */
    private String adminHourText = null;
    private String adminMinText = null;
    private String adminDaysText = null;
    private String adminDurHoursText = null;
    private String adminDailyIntervalText = null;
    private String adminDailyIntervalMinText = null;
    /**
     * Multiplier chosen in the add-threshold row; its arrows clamp it to 2..10, and the remove row
     * keeps its own value in the same range.
     */
    private int adminAddMultiplier = 2;
    private String adminAddPointsText = "";
    private int adminRemoveMultiplier = 2;

    // Admin daily rewards editing
    private int expandedDay = -1;
    /**
     * Per-day edit values indexed by day - 1; the MP, points, bonus and min-shard entries are
     * reseeded from synced data when a day row is expanded, and the count is reset to 1.
     */
    private final int[] adminDailyCount = {1, 1, 1, 1, 1};
    private final int[] adminDailyMulti = {0, 0, 0, 0, 0};
    private final int[] adminDailyPoints = {0, 0, 0, 0, 0};
    private final int[] adminDailyBonus = {0, 0, 0, 0, 0};
    private final int[] adminDailyMinShards = {0, 0, 0, 0, 0};

    // Admin reward-tier editing: expanded tier and its edit values.
    private int expandedTier = -1;
    /**
     * Per-tier edit values indexed by tier - 1; MP and threshold are reseeded on expanding a tier,
     * the add-from-hand count is kept.
     */
    private final int[] adminTierMp = {0, 0, 0, 0, 0, 0, 0, 0};
    private final int[] adminTierCount = {1, 1, 1, 1, 1, 1, 1, 1};
    // Erz-Schwelle pro Tier (Index 0-6 für Tier 1-7, Tier 8 hat keine) — live editierbar.
    private final int[] adminTierThreshold = {0, 0, 0, 0, 0, 0, 0, 0};

    // Item icon positions for reward rendering
    private record IconDraw(ItemStack stack, int x, int y, int size, String countText) {}
    /**
     * Item icons for the Rangliste reward boxes; their y already has the scroll offset subtracted.
     */
    private final List<IconDraw> rewardIcons = new ArrayList<>();

    /** Daily chests for the Daily tab; top is the scrolled screen Y of the chest block. */
    record DailyChestDraw(int cx, int top, RankGuiData.DailyDaySummary summary,
                                  boolean isCurrent, boolean unlocked,
                                  boolean showCountdown, long countdownMs) {}
    /**
     * One descriptor per day from buildDailyTab; render draws the chests from these and
     * mouseClicked hit-tests against the same values.
     */
    private final List<DailyChestDraw> dailyChests = new ArrayList<>();
    /**
     * Daily-tab vertical layout (relative to the chest block top):
     * day label (DAILY_LABEL_DY) -> info icon (DAILY_INFO_DY) -> chest center (DAILY_CHEST_DY) ->
     * below-text/countdown (DAILY_TEXT_DY).
     */
    private static final int DAILY_LABEL_DY = 0;
    /**
     * Offsets from the block top: with top = 100 the label is at 100, the info box at 112, the
     * chest centre at 138 and the countdown or state text at 158.
     */
    private static final int DAILY_INFO_DY = 12;
    private static final int DAILY_CHEST_DY = 38;
    private static final int DAILY_TEXT_DY = 58;
    // Total height of one chest block
    private static final int DAILY_CHEST_BLOCK_H = 72;
    // Small pixel info icon next to the chest
    private static final int DAILY_INFO_SIZE = 9;
    /**
     * Reset at the start of the chest loop in every frame and set when the mouse is over an info
     * box; the popup is drawn from it later in the same frame.
     */
    private DailyChestDraw hoveredInfoChest;

    // Current center of the "claim all rewards" chest (Belohnungen-Tab, scroll-aware, set during build)
    private int rewardChestCX;
    /**
     * Screen coordinates of the claim-all chest centre, shared by render and mouseClicked; set by
     * buildBelohnungenTab with the scroll offset already applied.
     */
    private int rewardChestCY;

    // Widgets of the open settings/theme dropdown, rendered in the overlay pass
    private final List<AbstractWidget> overlayWidgets = new ArrayList<>();

    // Theme swatches shown inside open dropdowns
    private record SwatchPreview(int x, int y, int color, int size, boolean selected) {}
    /**
     * Filled by buildThemePicker next to the swatch buttons; drawn in the overlay pass because the
     * buttons themselves have empty labels.
     */
    private final List<SwatchPreview> themeSwatchPreviews = new ArrayList<>();

    // Layout coordinates (absolute screen-coords)
    private int panelX, panelY, panelW, panelH;
    /**
     * Y of the inactive tab row; the active tab is drawn 4 px higher and 4 px taller.
     */
    private int tabBarY;
    private int gearX, gearY, gearSize;
    private int themeX;

    // Progress bar for points
    private int progressBarX, progressBarY, progressBarW, progressBarH;
    /**
     * Only buildRanglisteTab sets this to true; every other tab builder clears it, and render also
     * checks the current tab.
     */
    private boolean showProgressBar;
    private double progressFraction;

    /**
     * A content widget is dropped by addContentButton unless it reaches at least 16 px into the
     * content area at both edges, because screen widgets are drawn outside the content scissor and
     * would otherwise overlap the header or panel border.
     */
    private static final int EDGE_TOLERANCE = 16;
    /**
     * Scrollbar width in px; the track starts at sbX().
     */
    private static final int SB_W = 4;

    // Colors
    private int PANEL_FILL = THEMES[0][0];
    /**
     * Mutable per-instance palette, initialised from theme 0 and overwritten by applyTheme.
     */
    private int PANEL_HIGHLIGHT = THEMES[0][1];
    private int PANEL_SHADOW = THEMES[0][2];
    private int PANEL_OUTER_BORDER = THEMES[0][3];
    private int TAB_ACTIVE = THEMES[0][4];
    private int TAB_INACTIVE = THEMES[0][5];
    private int TITLE_BAR_ACCENT = THEMES[0][6];
    /**
     * Progress bar colours are fixed and do not follow the theme.
     */
    private static final int BAR_BG = -12961222;
    private static final int BAR_FILL = -9458112;

    /** Accent color per reward-segment border, cycled by segment index. */
    private static final int[] TIER_ACCENT_COLORS = {
            -665746,   // gold
            -4144960,  // silver
            -3309774,  // bronze
            -11890471, // blue
            -11555221, // green
            -13650512, // teal
            -6594615,  // purple
            -7829368,  // gray
    };

    /**
     * Only stores the data; widgets are built in init(), once the screen has its width and height.
     */
    public RankGuiScreen(RankGuiData initialData) {
        super(Component.translatable("ranksystem.gui.title"));
        this.data = initialData;
    }

    @Override
    protected void init() {
        // Example for a 480x300 window: panelW = 420, panelH = 210, panelX = 30, panelY = 46.
        panelW = Math.min(420, this.width - 40);
        panelH = this.height - 90;
        panelX = (this.width / 2) - (panelW / 2);
        panelY = 46;

        // Gear button: top-right above the panel
        int tabSize = 32;
        // Tabs sit above the panel: 46 - 32 - 4 = 10. The gear then sits at x = 30 + 420 - 26 =
        // 424, y = 16, bottom-aligned with the tabs, and the theme button at x = 394.
        tabBarY = panelY - tabSize - 4;
        gearSize = 26;
        gearX = panelX + panelW - gearSize;
        gearY = tabBarY + (tabSize - gearSize);
        themeX = gearX - gearSize - 4;

        // Must run after the layout fields above, since every builder reads them.
        buildAllWidgets();
        // Tell the server the GUI is open.
        PacketDistributor.sendToServer(new RankNetworking.GuiOpenStatePayload(true));
    }

    /**
     * Entry point for new server data while the screen is open; chest state is reconciled first so
     * the rebuilt content and the next frame already see confirmed claims.
     */
    public void updateData(RankGuiData newData) {
        this.data = newData;
        reconcileChestState();
        // While the admin is typing in a config value, keep the field/scroll stable: apply the
        // theme live but skip the full content rebuild (which would reset edit boxes)
        if (currentTab == TAB_ADMIN && isAnyEditBoxFocused()) {
            // While an EditBox has focus, only the palette is updated; a rebuild would recreate
            // the edit boxes and drop the caret and focus.
            applyTheme(newData.guiTheme);
            return;
        }
        // Keeps tab buttons and any open dropdown, rebuilding only the header and the current
        // tab's content.
        refreshDataOnly();
    }

    /**
     * Keeps the reveal animation truthful after a server sync: a chest only stays open while the
     * server confirms its day as claimed. If the click didn't arrive, the optimistic state is
     * unwound again after a timeout.
     */
    private void reconcileChestState() {
        // One timestamp for the whole pass so all chest decisions compare against the same
        // instant.
        long now = System.currentTimeMillis();

        // Daily chests: claimed confirmed by the server → stay open, optimistic state may be
        // dropped. Server does not report the day as claimed → unwind after 5s.
        for (RankGuiData.DailyDaySummary ds : data.dailyAllDays) {
            Long start = chestAnimStart.get(ds.day);
            // A missing start counts as finished, so confirmed days without an animation are
            // treated as settled.
            boolean animDone = start == null || now - start > CHEST_ANIM_MS;
            if (ds.claimed) {
                chestLocallyClaimed.remove(ds.day);
                if (animDone) chestAnimStart.remove(ds.day);
            } else if (start != null && now - start > 5000L) {
                // Example: clicked at t and the sync at t + 6000 still reports the day unclaimed,
                // so the chest closes again and becomes clickable.
                chestLocallyClaimed.remove(ds.day);
                chestAnimStart.remove(ds.day);
            }
        }

        // "Claim all" chest: entry expires after 5s once no rewards are pending, or after 10s
        // if rewards are still pending.
        Long allStart = chestAnimStart.get(CHEST_KEY_ALL);
        if (allStart != null) {
            boolean hasPending = !data.pendingRewards.isEmpty();
            // && binds tighter than ||, so this reads (nothing pending and older than 5 s) or
            // (still pending and older than 10 s).
            if (!hasPending && now - allStart > 5000L || hasPending && now - allStart > 10000L) {
                chestAnimStart.remove(CHEST_KEY_ALL);
            }
        }
    }

    /** Removes all content widgets (Buttons, EditBoxes) from the current tab. */
    private void clearContentButtons() {
        // Removes each widget from the screen's children and renderables before the list itself is
        // emptied.
        for (AbstractWidget w : contentButtonWidgets) {
            removeWidget(w);
        }
        contentButtonWidgets.clear();
    }

    /**
     * Adds a content widget (Button/EditBox) at the logical Y position, shifted by the scroll offset.
     * It is only added if it falls inside the visible content area.
     */
    private <T extends AbstractWidget> void addContentButton(int logicalY, T widget) {
        // Logical Y is converted to screen Y here, so callers always pass unscrolled coordinates.
        int screenY = logicalY - (int) scrollOffset;
        int h = widget.getHeight();
        // Example with contentAreaTop = 84: a 16 px button at screen Y 80 ends at 96, which is
        // below 84 + 16, so it is skipped rather than drawn half over the header.
        if (screenY + h < contentAreaTop + EDGE_TOLERANCE || screenY > contentAreaBottom - EDGE_TOLERANCE) return;
        widget.setY(screenY);
        addRenderableWidget(widget);
        contentButtonWidgets.add(widget);
    }

    /**
     * Checks whether any content EditBox currently has keyboard focus, so a live data sync
     * does not wipe the admin's typed values.
     */
    private boolean isAnyEditBoxFocused() {
        // Only scrolled content widgets are checked; the dropdowns contain no edit boxes.
        for (AbstractWidget w : contentButtonWidgets) {
            if (w instanceof EditBox editBox && editBox.isFocused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds only the content area (not tab buttons) - used by auto-refresh.
     * Only admin/daily/belohnungen have their content buttons cleared.
     */
    private void refreshDataOnly() {
        // Palette first, so the rebuilt content and the next frame use the synced theme.
        applyTheme(data.guiTheme);
        textWidgets.clear();
        contentWidgets.clear();
        rewardIcons.clear();
        rewardTierIcons.clear();
        dailyChests.clear();
        contentMaxY = 0;

        // These three tabs build data-dependent content buttons that must be replaced; the
        // multiplier tab updates its single button in place through updateUpgradeButton, and the
        // other tabs add none.
        if (currentTab == TAB_ADMIN || currentTab == TAB_DAILY || currentTab == TAB_BELOHNUNGEN) {
            clearContentButtons();
        }

        // Both rebuild paths share the same per-tab builders, and each builder resets its own
        // segment, box and icon lists.
        buildHeaderWidgets();
        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_DAILY -> buildDailyTab();
            case TAB_MULTIPLIKATOR -> buildMultiplikatorTab();
            case TAB_BELOHNUNGEN -> buildBelohnungenTab();
            case TAB_HISTORIE -> buildHistorieTab();
            case TAB_STATISTIK -> buildStatistikTab();
            case TAB_ADMIN -> { if (data.isAdmin) buildAdminTab(); }
        }
    }

    /**
     * Full clear + rebuild — used when UI structure changes (tab switch, dropdown open).
     */
    private void buildAllWidgets() {
        // Refresh the palette first so the rects drawn this frame use the current theme.
        applyTheme(data.guiTheme);
        // Removes every child, including tabs, gear, theme button, dropdown buttons and content
        // widgets; everything is recreated below.
        clearWidgets();
        textWidgets.clear();
        contentWidgets.clear();
        contentButtonWidgets.clear();
        overlayWidgets.clear();
        rewardIcons.clear();
        rewardTierIcons.clear();
        dailyChests.clear();
        themeSwatchPreviews.clear();
        contentMaxY = 0;

        // Content starts below the header divider (which ends at panelY + 38) and stops 4 px above
        // the panel's bottom edge.
        contentAreaTop = panelY + 38;
        contentAreaBottom = panelY + panelH - 4;

        // clearWidgets has already removed the previous upgrade button, so updateUpgradeButton
        // must create a fresh one.
        upgradeButton = null;

        // Guards against a sync that revoked admin rights while the admin tab was selected.
        if (currentTab == TAB_ADMIN && !data.isAdmin) currentTab = TAB_RANGLISTE;

        // 7 tab buttons (6 for non-admins) anchored to the panel's left edge
        int tabSize = 32;
        // Tabs are 32 px wide with 3 px gaps: with panelX = 30 they start at 30, 65, 100, 135,
        // 170, 205 and 240.
        addTabButton(panelX, TAB_RANGLISTE);
        addTabButton(panelX + tabSize + 3, TAB_DAILY);
        addTabButton(panelX + (tabSize + 3) * 2, TAB_MULTIPLIKATOR);
        addTabButton(panelX + (tabSize + 3) * 3, TAB_BELOHNUNGEN);
        addTabButton(panelX + (tabSize + 3) * 4, TAB_HISTORIE);
        addTabButton(panelX + (tabSize + 3) * 5, TAB_STATISTIK);
        if (data.isAdmin) addTabButton(panelX + (tabSize + 3) * 6, TAB_ADMIN);

        // Gear button (top-right)
        Button gearButton = Button.builder(Component.literal(""), btn -> {
            // Opening the settings closes the theme picker; the full rebuild then adds or removes
            // the dropdown buttons.
            settingsOpen = !settingsOpen;
            themePickerOpen = false;
            buildAllWidgets();
        }).tooltip(Tooltip.create(
                Component.translatable("ranksystem.gui.settings.tooltip")))
                .bounds(gearX, gearY, gearSize, gearSize).build();
        addRenderableWidget(gearButton);

        // Color-theme picker button, just left of the gear
        Button themeButton = Button.builder(Component.literal(""), btn -> {
            // Mirror of the gear toggle: opening the picker closes the settings dropdown.
            themePickerOpen = !themePickerOpen;
            settingsOpen = false;
            buildAllWidgets();
        }).tooltip(Tooltip.create(
                Component.translatable("ranksystem.gui.settings.theme_tooltip")))
                .bounds(themeX, gearY, gearSize, gearSize).build();
        addRenderableWidget(themeButton);

        // Dropdown buttons are added before any content button, so in the screen's child order
        // they are hit-tested first where they overlap scrolled content.
        if (themePickerOpen) {
            buildThemePicker();
        }
        if (settingsOpen) {
            buildSettingsDropdown();
        }

        // Runs after the dropdowns and before the tab content; the header does not depend on
        // either.
        buildHeaderWidgets();

        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_DAILY -> buildDailyTab();
            case TAB_MULTIPLIKATOR -> buildMultiplikatorTab();
            case TAB_BELOHNUNGEN -> buildBelohnungenTab();
            case TAB_HISTORIE -> buildHistorieTab();
            case TAB_STATISTIK -> buildStatistikTab();
            case TAB_ADMIN -> { if (data.isAdmin) buildAdminTab(); }
        }
    }

    /**
     * The button has an empty label and only provides the click area and tooltip; render draws the
     * bevel and the icon over it.
     */
    private void addTabButton(int x, int tabId) {
        int tabSize = 32;
        boolean active = (currentTab == tabId);
        // The active tab is raised 4 px and made 4 px taller so it visually joins the panel.
        int y = active ? tabBarY - 4 : tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        Button btn = Button.builder(Component.literal(""), b -> {
            currentTab = tabId;
            settingsOpen = false;
            themePickerOpen = false;
            // A new tab always starts scrolled to the top, since the old offset belongs to
            // different content.
            scrollOffset = 0;
            buildAllWidgets();
        }).tooltip(Tooltip.create(
                Component.translatable(TAB_KEYS[tabId])))
                .bounds(x, y, tabSize, h).build();
        addRenderableWidget(btn);
    }

    // The dropdown hangs below the gear, right-aligned with it.
    private void buildSettingsDropdown() {
        // Six 16 px rows with 2 px gaps, right-aligned with the panel; render repeats these
        // numbers for the backing panel, so both places must change together.
        int dropW = 160;
        int dropX = panelX + panelW - dropW;
        int dropY = gearY + gearSize + 2;
        int btnH = 16;
        int gap = 2;

        Button scoreboardBtn = Button.builder(
                Component.translatable(data.boardEnabled
                        ? "ranksystem.gui.settings.scoreboard_on" : "ranksystem.gui.settings.scoreboard_off"),
                btn -> {
                    // The local data copy is flipped so the label switches immediately; the next
                    // sync then carries the server's value.
                    boolean newState = !data.boardEnabled;
                    data.boardEnabled = newState;
                    PacketDistributor.sendToServer(new RankNetworking.ToggleScoreboardPayload(newState));
                    // When the board is turned off, the locally cached sidebar is cleared at once
                    // instead of waiting for the server.
                    if (!newState) RankSidebarClientHandler.clear();
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.scoreboard_tooltip")))
                .bounds(dropX, dropY, dropW, btnH).build();
        // addWidget registers for input only; super.render does not draw these, and render draws
        // them itself in the raised overlay pass.
        addWidget(scoreboardBtn);
        overlayWidgets.add(scoreboardBtn);

        Button actionbarBtn = Button.builder(
                Component.translatable(data.actionbarEnabled
                        ? "ranksystem.gui.settings.actionbar_on" : "ranksystem.gui.settings.actionbar_off"),
                btn -> {
                    boolean newState = !data.actionbarEnabled;
                    data.actionbarEnabled = newState;
                    PacketDistributor.sendToServer(new RankNetworking.ToggleActionbarPayload(newState));
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.actionbar_tooltip")))
                .bounds(dropX, dropY + btnH + gap, dropW, btnH).build();
        addWidget(actionbarBtn);
        overlayWidgets.add(actionbarBtn);

        Button reminderBtn = Button.builder(
                Component.translatable(data.reminderEnabled
                        ? "ranksystem.gui.settings.reminder_on" : "ranksystem.gui.settings.reminder_off"),
                btn -> {
                    boolean newState = !data.reminderEnabled;
                    data.reminderEnabled = newState;
                    PacketDistributor.sendToServer(new RankNetworking.ToggleReminderPayload(newState));
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.reminder_tooltip")))
                .bounds(dropX, dropY + (btnH + gap) * 2, dropW, btnH).build();
        addWidget(reminderBtn);
        overlayWidgets.add(reminderBtn);

        Button positionBtn = Button.builder(
                Component.translatable("ranksystem.gui.settings.position_btn"),
                btn -> {
                    // Opens the position editor at the sidebar's current on-screen corner, so its
                    // preview starts where the sidebar is drawn.
                    int[] current = currentSidebarScreenPos();
                    Minecraft.getInstance().setScreen(new RankSidebarPositionScreen(current[0], current[1]));
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.position_tooltip")))
                .bounds(dropX, dropY + (btnH + gap) * 3, dropW, btnH).build();
        addWidget(positionBtn);
        overlayWidgets.add(positionBtn);

        // Resolve the current size from local toggled state first (immediate UI update),
        // or fall back to the server-synced value, to pick the correct label.
        String[] sizeKeys = {
                "ranksystem.gui.sidebar.size.tiny",
                "ranksystem.gui.sidebar.size.small",
                "ranksystem.gui.sidebar.size.medium"
        };
        var sidebarForSize = RankSidebarClientHandler.getLatestData();
        // First build: seeds the local value from the sidebar packet, or 1 when none exists yet.
        // On a later build, a packet that matches the local value ends the override.
        if (localSidebarSize == null) {
            localSidebarSize = sidebarForSize != null ? sidebarForSize.sidebarSize : 1;
        } else if (sidebarForSize != null && sidebarForSize.sidebarSize == localSidebarSize) {
            // Server confirmed this value - revert to the sidebar packet as source of truth
            localSidebarSize = null;
        }
        // Example: packet says 1, the player clicks, local becomes 2 and is shown at once; once a
        // packet reports 2 the local override is cleared and the packet drives the label.
        int currentSize = localSidebarSize != null
                ? localSidebarSize
                : (sidebarForSize != null ? sidebarForSize.sidebarSize : 1);

        Button sizeBtn = Button.builder(
                Component.translatable("ranksystem.gui.settings.size_btn",
                        Component.translatable(sizeKeys[currentSize])),
                btn -> {
                    // Cycles 0 → 1 → 2 → 0; the value is captured from this build, which is
                    // current because every click rebuilds.
                    localSidebarSize = (currentSize + 1) % 3;
                    PacketDistributor.sendToServer(new RankNetworking.SetSidebarSizePayload(localSidebarSize));
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.size_tooltip")))
                .bounds(dropX, dropY + (btnH + gap) * 4, dropW, btnH).build();
        addWidget(sizeBtn);
        overlayWidgets.add(sizeBtn);

        String[] opacityKeys = {
                "ranksystem.gui.sidebar.opacity.low",
                "ranksystem.gui.sidebar.opacity.medium",
                "ranksystem.gui.sidebar.opacity.high"
        };
        // Same optimistic scheme as the size, with 2 as the default when no sidebar packet has
        // arrived.
        if (localSidebarOpacity == null) {
            localSidebarOpacity = sidebarForSize != null ? sidebarForSize.sidebarOpacity : 2;
        } else if (sidebarForSize != null && sidebarForSize.sidebarOpacity == localSidebarOpacity) {
            localSidebarOpacity = null;
        }
        int currentOpacity = localSidebarOpacity != null
                ? localSidebarOpacity
                : (sidebarForSize != null ? sidebarForSize.sidebarOpacity : 2);

        Button opacityBtn = Button.builder(
                Component.translatable("ranksystem.gui.settings.opacity_btn",
                        Component.translatable(opacityKeys[currentOpacity])),
                btn -> {
                    // Cycles the three opacity levels exactly like the size button.
                    localSidebarOpacity = (currentOpacity + 1) % 3;
                    PacketDistributor.sendToServer(new RankNetworking.SetSidebarOpacityPayload(localSidebarOpacity));
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(
                        Component.translatable("ranksystem.gui.settings.opacity_tooltip")))
                .bounds(dropX, dropY + (btnH + gap) * 5, dropW, btnH).build();
        addWidget(opacityBtn);
        overlayWidgets.add(opacityBtn);
    }

    /**
     * Returns the current sidebar box top-left in screen coords, so the
     * RankSidebarPositionScreen preview frame aligns with the live render. Falls back to the
     * default layout (top-right + 6 padding) when no position is set.
     */
    private int[] currentSidebarScreenPos() {
        // A negative posX marks "no custom position", so the default top-right placement is
        // computed instead.
        var sidebar = RankSidebarClientHandler.getLatestData();
        if (sidebar == null || sidebar.posX < 0) {
            // Box width scaled by the size factor, or 160 px when there is no sidebar data to
            // measure; the default corner is 6 px in from the right and top edges.
            int width = (sidebar != null) ? (int) (RankSidebarOverlay.computeBoxWidth(this.font, sidebar)
                    * RankSidebarOverlay.scaleForSize(sidebar.sidebarSize)) : 160;
            int defaultX = this.width - width - 6;
            int defaultY = 6;
            return new int[]{defaultX, defaultY};
        }
        // Stored positions are clamped so the scaled box stays on screen: on a 480 px wide screen
        // a 120 px box with posX 400 ends up at x 360.
        float scale = RankSidebarOverlay.scaleForSize(sidebar.sidebarSize);
        int scaledWidth = (int) (RankSidebarOverlay.computeBoxWidth(this.font, sidebar) * scale);
        int scaledHeight = (int) (RankSidebarOverlay.computeBoxHeight(sidebar) * scale);
        // Clamp the scaled box into the screen.
        int clampedX = Math.max(0, Math.min(this.width - scaledWidth, sidebar.posX));
        int clampedY = Math.max(0, Math.min(this.height - scaledHeight, sidebar.posY));
        return new int[]{clampedX, clampedY};
    }

    /** Grid of small color swatches, right-aligned with the theme button. */
    private void buildThemePicker() {
        // Width = 4 * 18 + 3 * 3 + 8 = 89 px, right-aligned with the theme button's right edge;
        // eight themes give two rows.
        int swatchSize = 18;
        int gap = 3;
        int perRow = 4;
        int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
        int dropX = themeX + gearSize - dropW;
        int dropY = gearY + gearSize + 2;

        for (int i = 0; i < THEMES.length; i++) {
            // Row-major grid: theme 5 lands in column 1 of row 1, offset 4 + 21 px from the
            // dropdown's left and top.
            int col = i % perRow;
            int row = i / perRow;
            int x = dropX + 4 + col * (swatchSize + gap);
            int y = dropY + 4 + row * (swatchSize + gap);
            final int themeIdx = i;
            int swatchColor = THEMES[i][6]; // accent color shown on the swatch
            Button swatchBtn = Button.builder(Component.literal(""), btn -> {
                // Only the choice is sent; the palette changes when the server's next data carries
                // the new guiTheme and updateData applies it.
                PacketDistributor.sendToServer(new RankNetworking.SetThemePayload(themeIdx));
                themePickerOpen = false;
                buildAllWidgets();
            }).tooltip(Tooltip.create(
                            Component.translatable(THEME_KEYS[i])))
              .bounds(x, y, swatchSize, swatchSize).build();
            addWidget(swatchBtn);
            overlayWidgets.add(swatchBtn);
            // The swatch matching the synced theme is marked for a thicker, brighter border in the
            // overlay pass.
            themeSwatchPreviews.add(new SwatchPreview(x, y, swatchColor, swatchSize, data.guiTheme == i));
        }
    }

    /**
     * Converts any value with String.valueOf, so numbers and strings share one helper.
     */
    private static Component colored(Object value, ChatFormatting... styles) {
        return Component.literal(String.valueOf(value)).withStyle(styles);
    }

    /**
     * Styles a copy, leaving the passed component unchanged.
     */
    private static Component colored(Component value, ChatFormatting... styles) {
        return value.copy().withStyle(styles);
    }

    /** Header: rank/points line plus event status line. */
    private void buildHeaderWidgets() {
        // Header lines sit in the fixed band above the content area and never scroll.
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 11;

        // Effective multiplier = base (pointMultiplier) + current daily temp bonus.
        int effectiveMultiplier = data.pointMultiplier + data.dailyTempMultiplierBonus;

        // Cleared here because both rebuild paths call this method.
        headerIcons.clear();
        // Line 1: rank + points, then the Erzsplitter icon, then multiplier/bonus/MP.
        Component headerPre = Component.translatable("ranksystem.gui.header.rank_pre",
                colored(data.ownRank > 0 ? String.valueOf(data.ownRank) : "-", ChatFormatting.BLUE),
                colored(data.ownPoints, ChatFormatting.GRAY));
        Component headerPost = Component.translatable("ranksystem.gui.header.rank_post")
                .copy()
                .append(Component.translatable("ranksystem.gui.header.multi",
                        colored(effectiveMultiplier, ChatFormatting.LIGHT_PURPLE)))
                .append(Component.translatable("ranksystem.gui.header.bonus",
                        colored(data.rewardBonusMultiplier, ChatFormatting.GOLD)))
                .append(Component.translatable("ranksystem.gui.header.mp",
                        colored(data.multiPoints, ChatFormatting.AQUA)));
        // Measure the first part and place the icon right after the points number
        addLine(headerPre, textX, y, lineW);
        // The header icon follows the points number: it starts 2 px after the measured pre-text,
        // and the rest of the line starts 2 px after the icon.
        int headerIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);
        int headerIconX = textX + font.width(headerPre) + 2;
        headerIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, headerIconX, y + ERZSPLITTER_ICON_Y_OFFSET,
                headerIconW, ERZSPLITTER_ICON_H,
                ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
        // The multiplier shown is base plus daily temp bonus, e.g. 3 + 2 = 5.
        addLine(headerPost, headerIconX + headerIconW + 2, y, lineW);
        y += 12;

        // Line 2: active-status
        Component line2;
        // Priority: running event shows time left, otherwise a scheduled start shows time until
        // start, otherwise inactive; formatRemaining shows negative spans as 0d 0h 0m.
        if (data.active) {
            line2 = Component.translatable("ranksystem.gui.header.remaining",
                    formatRemaining(data.endTime - System.currentTimeMillis()));
        } else if (data.pendingStart > 0) {
            line2 = Component.translatable("ranksystem.gui.header.pending_start",
                    formatRemaining(data.pendingStart - System.currentTimeMillis()));
        } else {
            line2 = Component.translatable("ranksystem.gui.header.inactive");
        }
        addLine(line2, textX, y, lineW);
    }

    /** Whether the "claim all" chest accepts a click (no claim animation in the last 10s). */
    private boolean claimAllChestClickable() {
        // Blocks a second claim-all click for 10 s after the last one, matching the longest time
        // reconcileChestState keeps the entry while rewards are still pending.
        Long start = chestAnimStart.get(CHEST_KEY_ALL);
        return start == null || System.currentTimeMillis() - start > 10_000L;
    }

    /** Open progress 0..1 for a chest; without a running animation 1 if open, else 0. */
    private float chestOpenness(int key, boolean open) {
        // While an animation entry exists its age wins: 300 ms after a click the lid is at 0.5,
        // whatever the open flag says.
        Long start = chestAnimStart.get(key);
        if (start != null) return Math.min(1f, (System.currentTimeMillis() - start) / (float) CHEST_ANIM_MS);
        return open ? 1f : 0f;
    }

    /** Plays the vanilla chest-open sound on claim. */
    private void playChestOpenSound() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.CHEST_OPEN, 1.0f));
    }

    /** Spawns the claimed items as pop-out icons above the chest top ({@code topY}). */
    private void spawnChestPops(int centerX, int topY, List<ItemStack> stacks) {
        // Only the most recent claim's items are shown; earlier pops are discarded.
        chestPopItems.clear();
        if (stacks.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Items are spaced 18 px apart: three items give 3 * 18 - 2 = 52 px, starting 26 px left
        // of the centre at offsets 0, 18 and 36.
        int totalW = stacks.size() * 18 - 2;
        int startX = centerX - totalW / 2;
        for (int i = 0; i < stacks.size(); i++) {
            // Small stagger so multiple items don't launch in perfect lockstep.
            chestPopItems.add(new ChestPopItem(stacks.get(i), startX + i * 18, topY, now + 250 + i * 90));
        }
    }

    // === Rangliste Tab (leaderboard grouped into the reward tiers) ===

    /**
     * Maps a leaderboard rank to its reward tier (1-8): 1 / 2 / 3 / top10 / top25 / top50 /
     * top100 / rest.
     */
    private static int tierForRank(int rank) {
        // Only used to pick the pop-out items of the claim-all chest; leaderboard grouping uses
        // the server's achievedTier. Examples: 11 → 5, 100 → 7, 0 or negative → 8.
        if (rank == 1) return 1;
        if (rank == 2) return 2;
        if (rank == 3) return 3;
        if (rank >= 4 && rank <= 10) return 4;
        if (rank >= 11 && rank <= 25) return 5;
        if (rank >= 26 && rank <= 50) return 6;
        if (rank >= 51 && rank <= 100) return 7;
        return 8;
    }

    private void buildRanglisteTab() {
        // Content builders use logical Y starting at panelY + 40; addContentLine and
        // addContentButton subtract the scroll offset.
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("ranksystem.gui.rangliste.title"), textX, y, lineW);
        y += 12;

        // Segment, icon and box lists belong to this tab and are rebuilt from scratch here.
        rewardTierSegments.clear();
        rewardTierIcons.clear();
        rewardItemBoxes.clear();

        if (!data.active) {
            addContentLine(Component.translatable("ranksystem.gui.rangliste.no_event"), textX, y, lineW);
            y += 14;
        }

        // Group leaderboard entries by their server-assigned achievedTier.
        Map<Integer, List<RankGuiData.LeaderboardEntry>> groups = new LinkedHashMap<>();
        // All eight tiers are pre-seeded in insertion order, so every tier gets a segment even
        // when nobody is in it.
        for (int t = 1; t <= 8; t++) groups.put(t, new ArrayList<>());
        int ownAchievedTier = -1;
        if (data.active) {
            for (RankGuiData.LeaderboardEntry e : data.leaderboard) {
                // Out-of-range tiers are put into the nearest bucket, while ownAchievedTier keeps
                // the raw value.
                groups.get(Math.max(1, Math.min(8, e.achievedTier))).add(e);
                if (e.isYou) ownAchievedTier = e.achievedTier;
            }
        }

        String[] tierKeys = {
                "ranksystem.gui.tier.1", "ranksystem.gui.tier.2", "ranksystem.gui.tier.3",
                "ranksystem.gui.tier.4", "ranksystem.gui.tier.5", "ranksystem.gui.tier.6",
                "ranksystem.gui.tier.7", "ranksystem.gui.tier.8"
        };

        // Layout constants for the tier segment "box + overlay text" look
        int boxH = 14;
        int boxGap = 3;
        int boxIconPad = 2;
        int boxTextGap = 2;
        int itemIconSize = 14;
        int segTopPad = 6;      // space above first row: header area
        int segBottomPad = 6;   // symmetric space below last row
        int segSidePad = 7;     // breathing room between row content and segment frame
        int segGap = 6;
        int rowH = 10;
        int labelGap = 6;       // label-column to item-box gap
        int mpGap = 8;          // gap before "+N MP" text
        // Inset of the segment frame from the content area on both sides.
        int segOuterMargin = 32;

        // Example with lineW = 404: the frame is 340 px wide, inset 32 px on each side, and 326 px
        // remain inside its side padding.
        int segBoxX = textX + segOuterMargin;
        int segBoxW = lineW - segOuterMargin * 2;
        int innerW = segBoxW - segSidePad * 2;

        // Each tier builds, in order, a header row (badge or label, item boxes, MP text, threshold
        // box), one row per member, and finally a TierSegment covering all of it.
        for (int tier = 1; tier <= 8; tier++) {
            List<RankGuiData.LeaderboardEntry> members = groups.get(tier);
            int segStartY = y;
            y += segTopPad;

            // Lookup reward info for this tier
            RankGuiData.RewardTierInfo rt = null;
            // The first reward entry with a matching tier wins; with none, the tier shows no items
            // and no MP.
            for (RankGuiData.RewardTierInfo r : data.rewards) {
                if (r.tier == tier) { rt = r; break; }
            }

            Component tierLabel = Component.translatable("ranksystem.gui.tier.label", Component.translatable(tierKeys[tier - 1]));

            // Tiers 1-7 use badge icons (platz1-3 / top10/25/50/100); tier 8 falls back to the
            // text label.
            TierIconSpec iconSpec = (tier <= 7) ? TIER_ICON_SPECS[tier] : null;
            // Tier 1-3 badges are drawn taller; width follows the source aspect ratio.
            int tierIconH = (tier <= 3) ? 15 : 11;
            // Badge width follows the crop's aspect ratio: tier 4 gives round(11 * 880 / 232) = 42
            // px, tier 1 round(15 * 2.5) = 38 px.
            int tierIconW = (iconSpec != null)
                    ? Math.round(tierIconH * ((float) iconSpec.srcW() / iconSpec.srcH()))
                    : 0;
            // Tiers without a badge fall back to the translated label's measured width and the
            // font line height.
            int labelW = (iconSpec != null) ? tierIconW : font.width(tierLabel);
            int labelH = (iconSpec != null) ? tierIconH : ERZSPLITTER_ICON_H;

            // "+N MP" text — sits to the right of the item boxes.
            int mp = (rt != null) ? rt.multiPoints : 0;
            // The leading §b is a legacy colour code that the literal component renders in colour.
            String mpText = (mp > 0) ? "§b+" + mp + " MP" : null;
            int mpW = (mpText != null) ? font.width(Component.literal(mpText)) : 0;

            // Pre-build per-item specs (width given icon + label)
            List<ItemSpec> specs = new ArrayList<>();
            if (rt != null) {
                for (RankGuiData.RewardItemInfo ri : rt.items) {
                    ResourceLocation id;
                    // Unparseable item ids are skipped, so they neither take space nor get a box.
                    try { id = ResourceLocation.parse(ri.item); }
                    catch (Exception e) { continue; }
                    Item itemObj = BuiltInRegistries.ITEM.get(id);
                    String countText = String.valueOf(ri.count);
                    // Box = pad + 14 px icon + gap + count text + pad; a count text 12 px wide
                    // gives 2 + 14 + 2 + 12 + 2 = 32 px.
                    int boxW = boxIconPad + itemIconSize + boxTextGap + font.width(countText) + boxIconPad;
                    specs.add(new ItemSpec(itemObj, countText, boxW));
                }
            }

            // Boxes are separated by boxGap only between neighbours, so n boxes add n - 1 gaps.
            int itemsRowW = 0;
            for (int i = 0; i < specs.size(); i++) {
                itemsRowW += specs.get(i).boxW() + (i > 0 ? boxGap : 0);
            }

            // Threshold-Box (rechts) — Erzsplitter-Anforderung für den Tier-Wechsel.
            String thresholdText = null;
            int thresholdTextW = 0;
            int thresholdIconW = 0;
            int thresholdBoxW = 0;
            int thresholdReserve = 0;
            // Tiers 1..7 read their threshold from tierThresholds[tier - 1]; tier 8 gets no
            // threshold box.
            if (tier <= 7) {
                // Locale.GERMAN groups thousands with dots, so 12000 is shown as 12.000.
                thresholdText = String.format(Locale.GERMAN, "%,d", data.tierThresholds[tier - 1]);
                thresholdTextW = font.width(thresholdText);
                thresholdIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);
                // Same box layout as the item boxes: pad | text | gap | icon | pad
                thresholdBoxW = boxIconPad + thresholdTextW + boxTextGap + thresholdIconW + boxIconPad;
                // Space kept free for the right-aligned threshold box, plus a gap before it.
                thresholdReserve = thresholdBoxW + labelGap;
            }

            // Center the (label + items + mp) cluster within the inner area.
            // Cap items-cluster to fit beside the threshold-box so a long item-row never collides.
            int availW = Math.max(20, innerW - thresholdReserve);
            // The cluster is limited to the width left of the threshold box and never goes below
            // 20 px.
            int contentW = Math.max(20, Math.min(availW, labelW + labelGap + itemsRowW + (mpText != null ? mpGap + mpW : 0)));
            // Centres the cluster in that width: with availW 260 and contentW 180, it starts 40 px
            // in from the inner edge.
            int segInnerX = segBoxX + segSidePad + (availW - contentW) / 2;
            int labelX = segInnerX;
            int itemsStartX = labelX + labelW + labelGap;
            // MP text follows the last item box after an 8 px gap.
            int mpX = itemsStartX + itemsRowW + mpGap;

            // Render label + items + mp. Tiers 1-7 render the label as a texture icon, vertically
            // centered against the item boxes; tier 8 uses the text label.
            int headerRowH = Math.max(boxH, labelH);
            // The row is as tall as the taller of a box (14) and the label: a 15 px tier 1-3 badge
            // sets the row to 15 and sits at y, an 11 px badge is pushed down 1 px in a 14 px row.
            int labelY = y + (headerRowH - labelH) / 2;
            if (iconSpec != null) {
                // Texture icons store screen Y (scroll already subtracted) while the sunken boxes
                // store logical Y, because render subtracts the offset for boxes only.
                rewardTierIcons.add(new TierIconDraw(iconSpec.tex(), labelX, labelY - (int) scrollOffset,
                        tierIconW, tierIconH,
                        iconSpec.srcX(), iconSpec.srcY(), iconSpec.srcW(), iconSpec.srcH(),
                        iconSpec.texW(), iconSpec.texH()));
            } else {
                addContentLine(tierLabel, labelX, labelY, lineW);
            }
            if (mpText != null) {
                // Vertically center MP-text against the header row
                int mpY = y + (headerRowH - ERZSPLITTER_ICON_H) / 2;
                addContentLine(Component.literal(mpText), mpX, mpY, lineW);
            }

            int boxX = itemsStartX;
            for (ItemSpec s : specs) {
                // Box Y is logical; render subtracts the scroll offset when drawing it.
                rewardItemBoxes.add(new AdminBox(y, boxH, boxX, s.boxW()));
                // Items are drawn as single stacks; the count shown comes from countText, not from
                // the stack.
                rewardIcons.add(new IconDraw(new ItemStack(s.item(), 1), boxX + boxIconPad,
                        y - (int) scrollOffset + (headerRowH - itemIconSize) / 2,
                        itemIconSize, s.countText()));
                boxX += s.boxW() + boxGap;
            }

            // Threshold-Box rechts: Erzsplitter-Text + Icon — zeigt welche Erz-Schwelle geknackt
            // werden muss, damit man in DIESEN Tier wechselt. Wird wie die Item-Boxen als
            // versenkte Box gezeichnet.
            if (tier <= 7) {
                // The threshold box hugs the frame's right inner edge, independent of the centred
                // cluster.
                int thresholdBoxX = segBoxX + segBoxW - segSidePad - thresholdBoxW;
                rewardItemBoxes.add(new AdminBox(y, boxH, thresholdBoxX, thresholdBoxW));
                addContentLine(Component.literal(thresholdText), thresholdBoxX + boxIconPad,
                        y + (headerRowH - ERZSPLITTER_ICON_H) / 2, lineW);
                rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER,
                        thresholdBoxX + boxIconPad + thresholdTextW + boxTextGap,
                        y - (int) scrollOffset + (headerRowH - ERZSPLITTER_ICON_H) / 2 + ERZSPLITTER_ICON_Y_OFFSET,
                        thresholdIconW, ERZSPLITTER_ICON_H,
                        ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                        ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                        ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
            }
            // 5 px separate the header row from the first member row.
            y += headerRowH + 5;

            // Leader rows in this tier: marker, rank, name, points + Erzsplitter icon.
            int rowIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);
            // Members appear in the order the server listed them; each row is 10 px high.
            for (RankGuiData.LeaderboardEntry e : members) {
                // The §-prefixed strings are legacy formatting codes: the own row gets a bold
                // arrow and a highlighted rank.
                String marker = e.isYou ? "§f§l▶" : "  ";
                String color = e.isYou ? "§e" : "§7";
                Component rowText = Component.literal(
                        marker + " " + color + "#" + e.rank + " §f" + e.name + " §7- §f" + e.points);
                int rowX = segBoxX + segSidePad;
                addContentLine(rowText, rowX, y, innerW);
                // Erzsplitter icon right after the points number
                int rowIconX = rowX + font.width(rowText) + 2;
                // Positioned from the measured row text, so the icon always follows the points
                // number whatever its length.
                rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, rowIconX,
                        y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, rowIconW,
                        ERZSPLITTER_ICON_H,
                        ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                        ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                        ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
                // Own row only: points still missing to the next tier, right-aligned to the
                // segment edge, followed by the badge of that tier.
                if (e.isYou && data.tierCandidateTier >= 1 && data.tierCandidateTier <= 7) {
                    // Only for the own row and only when the candidate tier is 1..7, the range
                    // that has badges; the line is right-aligned to the frame's inner edge.
                    Component nextTierPre = Component.translatable("ranksystem.gui.rangliste.next_tier_pre",
                            colored(data.pointsToNextTier, ChatFormatting.WHITE));
                    Component nextTierPost = Component.translatable("ranksystem.gui.rangliste.next_tier_post");
                    int preW = font.width(nextTierPre);
                    int postW = font.width(nextTierPost);
                    // Safe index because of the 1..7 guard above.
                    TierIconSpec nextIconSpec = TIER_ICON_SPECS[data.tierCandidateTier];
                    int badgeH = ERZSPLITTER_ICON_H; // 9px, like the threshold icon
                    // Badge drawn at text height: for a top10 badge, round(9 * 880 / 232) = 34 px
                    // wide.
                    int badgeW = Math.round(badgeH * ((float) nextIconSpec.srcW() / nextIconSpec.srcH()));
                    int gap = 3;
                    // Three 3 px gaps join pre-text, shard icon, post-text and badge; the line
                    // starts totalW left of the right edge.
                    int totalW = preW + gap + rowIconW + gap + postW + gap + badgeW;
                    int rightEdge = segBoxX + segBoxW - segSidePad;
                    int startX = rightEdge - totalW;
                    addContentLine(nextTierPre, startX, y, innerW);
                    int splitterIconX = startX + preW + gap;
                    rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, splitterIconX,
                            y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, rowIconW,
                            ERZSPLITTER_ICON_H,
                            ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                            ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                            ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
                    int postX = splitterIconX + rowIconW + gap;
                    addContentLine(nextTierPost, postX, y, innerW);
                    int badgeX = postX + postW + gap;
                    rewardTierIcons.add(new TierIconDraw(nextIconSpec.tex(), badgeX,
                            y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, badgeW, badgeH,
                            nextIconSpec.srcX(), nextIconSpec.srcY(),
                            nextIconSpec.srcW(), nextIconSpec.srcH(),
                            nextIconSpec.texW(), nextIconSpec.texH()));
                }
                y += rowH;
            }

            y += segBottomPad;

            // Save bg segment
            int accentColor = TIER_ACCENT_COLORS[(tier - 1) % TIER_ACCENT_COLORS.length];
            // Segment height spans from the tier's start to after its bottom padding: an empty
            // tier 4-7 segment is 6 + 14 + 5 + 6 = 31 px, an empty tier 1-3 segment 32 px.
            rewardTierSegments.add(new TierSegment(segStartY, y - segStartY, segBoxX, segBoxW,
                    accentColor, tier, tier == ownAchievedTier));
            // Gap before the next segment, outside the recorded height, so hover areas never
            // touch.
            y += segGap;
        }
        y += 4;

        // Vorwoche-Vergleich (if previous week recorded): <pre> <Erzsplitter icon> <post with diff>.
        if (data.active && data.previousWeekPoints > 0) {
            // Positive or zero differences get a green plus sign; negative numbers already carry
            // their own minus and are shown red.
            String diffStr = (data.weekComparison >= 0 ? "§a+" : "§c") + data.weekComparison + "§7";

            Component vorwochePre = Component.translatable(
                    "ranksystem.gui.rangliste.vorwoche_pre",
                    data.previousWeekPoints
            );
            Component vorwochePost = Component.translatable(
                    "ranksystem.gui.rangliste.vorwoche_post",
                    diffStr
            );
            addContentLine(vorwochePre, textX, y, lineW);
            int vorwocheIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);
            int vorwocheIconX = textX + font.width(vorwochePre) + 2;
            rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, vorwocheIconX,
                    y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, vorwocheIconW,
                    ERZSPLITTER_ICON_H,
                    ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                    ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                    ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
            // Post-text starts 3 px after the inline Erzsplitter icon.
            addContentLine(vorwochePost, vorwocheIconX + vorwocheIconW + 3, y, lineW);
            y += 11;
        }
        // Next multiplier threshold with a progress bar below it.
        if (data.active && data.nextThresholdValue > 0) {

            // Text "X Erzsplitter bis x<Mult> (aktuell <curr>/<Schwelle>)".
            addContentLine(Component.translatable("ranksystem.gui.rangliste.next_threshold",
                    colored(data.pointsToNextThreshold, ChatFormatting.WHITE),
                    colored(data.nextThresholdMultiplier, ChatFormatting.GRAY),
                    colored(data.currentPoints, ChatFormatting.GRAY),
                    colored(data.nextThresholdValue, ChatFormatting.GRAY)), textX, y, lineW);
            y += 10;

            // Progress-Bar darunter
            showProgressBar = true;
            progressBarX = textX;
            // Stored in screen coordinates at build time, like the other render positions.
            progressBarY = y - (int) scrollOffset;
            progressBarW = lineW;
            progressBarH = 6;
            // Clamped fraction, e.g. 750 of 1000 → 0.75; render fills that share of the bar width.
            progressFraction = Math.max(0.0, Math.min(1.0, data.currentPoints / (double) data.nextThresholdValue));
            // Includes the bar's height so the last pixel row can still be scrolled into view.
            contentMaxY = Math.max(contentMaxY, y + progressBarH);
            y += progressBarH + 8;
        } else {
            showProgressBar = false;
        }

        // The final Y is the bottom of this tab's content for getMaxScroll.
        contentMaxY = Math.max(contentMaxY, y);
    }


    // === Multiplier Tab ===

    private void buildMultiplikatorTab() {
        // No progress bar and no scrolled content buttons on this tab; the upgrade button is fixed
        // at the panel's bottom.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("ranksystem.gui.multi.title"), textX, y, lineW);
        y += 12;

        addContentLine(Component.translatable("ranksystem.gui.multi.current",
                colored(data.pointMultiplier, ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)), textX, y, lineW);
        y += 12;

        // While a daily temp multiplier bonus is active, also show the effective multiplier.
        if (data.dailyTempMultiplierBonus > 0) {
            // Shown only while a daily bonus is active; the value is base plus bonus, as in the
            // header.
            addContentLine(Component.translatable("ranksystem.gui.multi.effective",
                    colored(data.pointMultiplier + data.dailyTempMultiplierBonus, ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)), textX, y, lineW);
            y += 12;
        }
        addContentLine(Component.translatable("ranksystem.gui.multi.mp_collected",
                colored(data.multiPoints, ChatFormatting.AQUA)), textX, y, lineW);
        y += 14;

        // Multiplier-Aufstiegs-Leiter
        if (data.nextUpgradeCost > 0) {
            // A positive nextUpgradeCost means another step exists; zero or less is treated as
            // having reached multiplierCap.
            addContentLine(Component.translatable("ranksystem.gui.multi.next_cost",
                    colored(data.pointMultiplier + 1, ChatFormatting.LIGHT_PURPLE),
                    colored(data.nextUpgradeCost, ChatFormatting.AQUA)), textX, y, lineW);
            y += 10;
            // Shows either a ready hint or the missing amount, e.g. cost 50 with 30 MP shows 20
            // missing.
            if (data.multiPoints >= data.nextUpgradeCost) {
                addContentLine(Component.translatable("ranksystem.gui.multi.enough"), textX, y, lineW);
            } else {
                addContentLine(Component.translatable("ranksystem.gui.multi.missing",
                        colored(data.nextUpgradeCost - data.multiPoints, ChatFormatting.AQUA)), textX, y, lineW);
            }
            y += 10;
        } else {
            addContentLine(Component.translatable("ranksystem.gui.multi.max",
                    colored(data.multiplierCap, ChatFormatting.GREEN)), textX, y, lineW);
            y += 10;
        }

        y += 8;
        addContentLine(Component.translatable("ranksystem.gui.multi.howto_title"), textX, y, lineW);
        y += 11;
        addContentLine(Component.translatable("ranksystem.gui.multi.howto1"), textX, y, lineW);
        y += 9;
        addContentLine(Component.translatable("ranksystem.gui.multi.howto2"), textX, y, lineW);
        y += 14;

        y += 20;
        contentMaxY = Math.max(contentMaxY, y);
        // The multiplier-upgrade button is the only content widget on this tab.
        updateUpgradeButton();
    }

    private void updateUpgradeButton() {
        // Enabled only when a next step exists and enough MP are owned; the server still decides
        // when the click arrives.
        boolean canUpgrade = data.nextUpgradeCost > 0 && data.multiPoints >= data.nextUpgradeCost;
        Component upgradeMsg;
        if (data.nextUpgradeCost <= 0) {
            upgradeMsg = Component.translatable("ranksystem.gui.multi.btn_max");
        } else if (canUpgrade) {
            upgradeMsg = Component.translatable("ranksystem.gui.multi.btn_upgrade",
                    colored(data.pointMultiplier + 1, ChatFormatting.YELLOW, ChatFormatting.BOLD));
        } else {
            upgradeMsg = Component.translatable("ranksystem.gui.multi.btn_not_enough");
        }
        // Created once per full rebuild, centred 180 px wide just above the panel's bottom edge;
        // it is added directly, not via addContentButton, so it neither scrolls nor is removed by
        // clearContentButtons and a data refresh only updates its label and state.
        if (upgradeButton == null) {
            upgradeButton = Button.builder(upgradeMsg, btn -> {
                // Sends only the request; the new multiplier and MP arrive with the next sync,
                // which refreshes the label.
                PacketDistributor.sendToServer(new RankNetworking.UpgradeMultiplierPayload());
            }).bounds(panelX + panelW / 2 - 90, panelY + panelH - 22, 180, 16).build();
            addRenderableWidget(upgradeButton);
        } else {
            upgradeButton.setMessage(upgradeMsg);
        }
        upgradeButton.active = canUpgrade;
    }

    // === Daily Tab ===

    private void buildDailyTab() {
        // Chests are not widgets: this builder only records their positions and states, and render
        // and mouseClicked use those descriptors.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("ranksystem.gui.daily.title"), textX, y, lineW);
        y += 14;

        // Compute countdown values from server-synced data.
        long intervalMs = (data.dailyIntervalHours * 60L + data.dailyIntervalMinutes) * 60_000L;
        // Days up to and including dailyCurrentDay count as unlocked while the event runs.
        int unlockedDay = data.dailyCurrentDay;

        // Inactive events show the interval text instead of status; the chests are still listed
        // below, all locked.
        if (!data.active) {
            addContentLine(Component.translatable("ranksystem.gui.daily.inactive_line1", formatInterval()), textX, y, lineW);
            y += 9;
            addContentLine(Component.translatable("ranksystem.gui.daily.inactive_line2", formatInterval()), textX, y, lineW);
            y += 14;
        } else if (!data.dailyAllDays.isEmpty() && data.dailyAllDays.stream().allMatch(d -> d.claimed)) {
            // Shown once every listed day is claimed; an empty day list never triggers it.
            addContentLine(Component.translatable("ranksystem.gui.daily.all_claimed",
                    colored(data.dailyMaxDays, ChatFormatting.GRAY)), textX, y, lineW);
            y += 14;
        }

        // One column per day; each chest block is drawn centered at cx.
        dailyChests.clear();
        // Equal columns across the line width: 404 px for 5 days gives 80 px each, and max(1, ...)
        // avoids dividing by zero when no day count is set.
        int colW = lineW / Math.max(1, data.dailyMaxDays);
        // All chests share one block top, already scrolled.
        int screenTop = y - (int) scrollOffset;

        for (RankGuiData.DailyDaySummary ds : data.dailyAllDays) {
            // The event must be running for any chest to count as unlocked or current.
            boolean unlocked = data.active && ds.day <= unlockedDay;
            boolean isCurrent = data.active && ds.day == unlockedDay;

            // Days beyond the next one get one more interval added per day.
            long countdownMs = 0;
            // Later days add one interval per day after the next unlock: with day 2 unlocked, the
            // next unlock in 3 h and a 24 h interval, day 4 shows 3 h + 1 * 24 h = 27 h, formatted
            // as 1d 3h 0m.
            if (!unlocked && data.dailyRewardNextInMillis >= 0 && ds.day > unlockedDay) {
                countdownMs = data.dailyRewardNextInMillis + (ds.day - unlockedDay - 1) * intervalMs;
            }
            // A zero countdown, e.g. when the server sent a negative next time, shows the state
            // text instead.
            boolean showCountdown = data.active && !unlocked && countdownMs > 0;

            // Day 3 with 80 px columns is centred at textX + 160 + 40.
            int cx = textX + colW * (ds.day - 1) + colW / 2;
            dailyChests.add(new DailyChestDraw(cx, screenTop, ds, isCurrent, unlocked, showCountdown, countdownMs));
        }

        // The label/chest/text are drawn in render() at DAILY_LABEL_DY/DAILY_CHEST_DY/DAILY_TEXT_DY
        // — advance past the full block for the temp-bonus line.
        y += DAILY_CHEST_BLOCK_H;

        // Extra line below the chest block only while a temp multiplier bonus is active.
        if (data.dailyTempMultiplierBonus > 0) {
            addContentLine(Component.translatable("ranksystem.gui.daily.temp_bonus",
                    data.dailyTempMultiplierBonus), textX, y, lineW);
            y += 12;
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    /**
     * Hours and minutes only where non-zero: 2h 30m, 2h, 30m; with both zero the result is 0m.
     */
    private String formatInterval() {
        int h = data.dailyIntervalHours;
        int m = data.dailyIntervalMinutes;
        if (h > 0 && m > 0) return h + "h " + m + "m";
        if (h > 0) return h + "h";
        return m + "m";
    }

    /**
     * Zero or negative spans give 0m; leading zero units are left out, so 27 h becomes 1d 3h 0m
     * and 45 min becomes 45m.
     */
    private String formatCountdown(long millis) {
        if (millis <= 0) return "0m";
        long days = millis / (24 * 60 * 60 * 1000);
        long hours = (millis / (60 * 60 * 1000)) % 24;
        long minutes = (millis / (60 * 1000)) % 60;
        if (days > 0) return days + "d " + hours + "h " + minutes + "m";
        if (hours > 0) return hours + "h " + minutes + "m";
        return minutes + "m";
    }

    // === Rewards Tab ===

    private void buildBelohnungenTab() {
        // The claim-all chest itself is drawn in render; this builder only reserves space for it
        // and lists thresholds and pending rewards.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("ranksystem.gui.rewards.title"), textX, y, lineW);
        y += 12;

        rewardItemBoxes.clear();
        // Segments are cleared so render, which draws segments on this tab as well, shows none
        // here.
        rewardTierSegments.clear(); // tier previews live on the Rangliste tab
        rewardTierIcons.clear();

        // "Einlösen"-Truhe: Mittelpunkt wird hier gesetzt, gezeichnet wird sie in render().
        rewardChestCX = panelX + panelW / 2;
        // The chest centre is 36 px below the title row, e.g. panelY + 52 + 36 before scrolling;
        // render and mouseClicked both use this value.
        rewardChestCY = (y + 36) - (int) scrollOffset;
        // Keeps the chest, its hover growth and its label (30 px below centre) clear of the
        // following text.
        y += 82; // space reserved for the chest block

        // Bonus-Schwellen (Info-Block)
        y += 8;
        addContentLine(Component.translatable("ranksystem.gui.rewards.extra_title"), textX, y, lineW);
        y += 11;
        addContentLine(Component.translatable("ranksystem.gui.rewards.extra_desc"), textX, y, lineW);
        y += 10;
        // Each threshold line is green when reached; a pending one shows its points in white.
        if (data.bonusThresholds.isEmpty()) {
            addContentLine(Component.translatable("ranksystem.gui.rewards.no_thresholds"), textX, y, lineW);
            y += 10;
        } else {
            for (RankGuiData.ThresholdInfo t : data.bonusThresholds) {
                Component thresholdLine = t.reached
                        ? Component.translatable("ranksystem.gui.rewards.threshold_reached",
                                colored(t.points, ChatFormatting.GREEN),
                                colored(t.multiplier, ChatFormatting.GREEN))
                        : Component.translatable("ranksystem.gui.rewards.threshold_pending",
                                colored(t.points, ChatFormatting.WHITE),
                                colored(t.multiplier, ChatFormatting.GREEN));
                addContentLine(thresholdLine, textX, y, lineW);
                y += 10;
            }
        }

        y += 4;

        // Pending week rewards
        if (!data.pendingRewards.isEmpty()) {
            y += 10;
            // Day and month only, e.g. 07.03., formatted in the JVM's default time zone.
            SimpleDateFormat pendingFmt = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
            addContentLine(Component.translatable("ranksystem.gui.rewards.pending_title",
                    colored(data.pendingRewards.size(), ChatFormatting.YELLOW, ChatFormatting.BOLD)), textX, y, lineW);
            y += 11;
            // One line per pending reward with end date, rank, points and multiplier.
            for (RankGuiData.PendingRewardInfo p : data.pendingRewards) {
                addContentLine(Component.translatable("ranksystem.gui.rewards.pending_entry",
                        colored(pendingFmt.format(new Date(p.endTime)), ChatFormatting.GRAY),
                        p.rank, colored(p.points, ChatFormatting.GREEN),
                        colored(p.multiplier, ChatFormatting.GRAY)), textX, y, lineW);
                y += 10;
            }
            y += 10;
        }

        y += 8;
        contentMaxY = Math.max(contentMaxY, y);
    }

    // === Historie Tab ===

    private void buildHistorieTab() {
        // Chronological order and length of the history come from the server list; this only lays
        // it out.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        // Top-3 rows and the own row each get an Erzsplitter icon after the points number.
        rewardTierIcons.clear();
        // History rows reuse rewardTierIcons for their inline Erzsplitter icons, so the list is
        // cleared for this tab.
        int historieIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);

        addContentLine(Component.translatable("ranksystem.gui.history.title"), textX, y, lineW);
        y += 12;

        // Same short date format as the rewards tab.
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.", Locale.GERMAN);

        // The empty note is only added when there are no entries at all; the loop below then adds
        // nothing.
        if (data.history.isEmpty()) {
            addContentLine(Component.translatable("ranksystem.gui.history.empty"), textX, y, lineW);
            y += 10;
        }

        for (RankGuiData.HistoryEntryInfo h : data.history) {
            // Each round starts with its end date as a heading line.
            addContentLine(Component.literal("§e" + fmt.format(new Date(h.endTime)) + ":"), textX, y, lineW);
            y += 10;

            // A round with neither top entries nor an own rank gets a "did not take part" line.
            if (h.top3.isEmpty() && h.yourRank <= 0) {
                addContentLine(Component.translatable("ranksystem.gui.history.not_participated"), textX, y, lineW);
                y += 9;
            }

            for (RankGuiData.HistoryTopEntry te : h.top3) {
                // Rank 1, 2 and others get different legacy colour codes; any further entries
                // would use the third colour.
                String color = te.rank == 1 ? "§6" : te.rank == 2 ? "§e" : "§a";
                Component teText = Component.literal(
                        "  " + color + "#" + te.rank + " §f" + te.name + " §7- §f" + te.points);
                addContentLine(teText, textX, y, lineW);
                // Icon placed 2 px after the measured row text.
                int teIconX = textX + font.width(teText) + 2;
                rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, teIconX,
                        y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, historieIconW,
                        ERZSPLITTER_ICON_H,
                        ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                        ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                        ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
                y += 9;
            }
            // Show the player's own placement at the bottom whenever they participated.
            if (h.yourRank > 0) {
                // The own placement is listed even when it is already among the top entries above.
                Component ownText = Component.literal(
                        "  §f§l▶ §b#" + h.yourRank + " §f(Du) §7- §f" + h.yourPoints);
                addContentLine(ownText, textX, y, lineW);
                int ownIconX = textX + font.width(ownText) + 2;
                rewardTierIcons.add(new TierIconDraw(TEX_ICON_ERZSPLITTER, ownIconX,
                        y - (int) scrollOffset + ERZSPLITTER_ICON_Y_OFFSET, historieIconW,
                        ERZSPLITTER_ICON_H,
                        ERZSPLITTER_SRC_X, ERZSPLITTER_SRC_Y,
                        ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                        ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H));
                y += 9;
            }
            y += 4;
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    // === Statistik Tab ===

    private void buildStatistikTab() {
        // Plain text only; optional lines appear only when their value is positive.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("ranksystem.gui.stats.title"), textX, y, lineW);
        y += 12;

        addContentLine(Component.translatable("ranksystem.gui.stats.lifetime", data.lifetimePoints), textX, y, lineW);
        y += 10;

        addContentLine(Component.translatable("ranksystem.gui.stats.rounds", data.roundsParticipated), textX, y, lineW);
        y += 10;

        // Best rank and best week each carry the date string sent by the server.
        if (data.bestRank > 0) {
            addContentLine(Component.translatable("ranksystem.gui.stats.best_rank",
                    data.bestRank, colored(data.bestRankDate, ChatFormatting.GRAY)), textX, y, lineW);
            y += 10;
        }

        if (data.bestWeekPoints > 0) {
            addContentLine(Component.translatable("ranksystem.gui.stats.best_week",
                    data.bestWeekPoints, colored(data.bestWeekPointsDate, ChatFormatting.GRAY)), textX, y, lineW);
            y += 10;
        }

        if (data.previousWeekPoints > 0) {
            addContentLine(Component.translatable("ranksystem.gui.stats.last_week", data.previousWeekPoints), textX, y, lineW);
            y += 10;
        }

        y += 6;
        addContentLine(Component.translatable("ranksystem.gui.stats.tier_title"), textX, y, lineW);
        y += 11;
        String[] tierKeys = {
                "ranksystem.gui.tier.1", "ranksystem.gui.tier.2", "ranksystem.gui.tier.3",
                "ranksystem.gui.tier.4", "ranksystem.gui.tier.5", "ranksystem.gui.tier.6",
                "ranksystem.gui.tier.7", "ranksystem.gui.tier.8"
        };
        // Only tiers actually reached at least once get a line, in tier order 1..8.
        for (int i = 0; i < 8; i++) {
            if (data.tierCounts[i] > 0) {
                addContentLine(Component.translatable("ranksystem.gui.tier.stat_entry",
                        colored(i + 1, ChatFormatting.GRAY), colored(Component.translatable(tierKeys[i]), ChatFormatting.GRAY), data.tierCounts[i]), textX, y, lineW);
                y += 10;
            }
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    // === Admin Tab ===

    private void buildAdminTab() {
        // Four sunken boxes are laid out top to bottom; each records its start Y and adds an
        // AdminBox once its height is known.
        showProgressBar = false;
        adminBoxes.clear();
        int textX = panelX + 8;
        int lineW = panelW - 16;
        // Sunken boxes span a little wider than the content area for visual balance
        int boxX = panelX + 4;
        // Boxes are 4 px wider on each side than the text column, so text starts inside the frame.
        int boxW = panelW - 8;

        int y = panelY + 40;

        // One-time seeding from synced data; later syncs do not overwrite values the admin is
        // editing.
        if (adminWeekday < 0) adminWeekday = data.scheduleWeekday;
        if (adminHourText == null) adminHourText = String.valueOf(data.scheduleHour);
        // Minutes are zero-padded, so 5 is shown as 05.
        if (adminMinText == null) adminMinText = String.format("%02d", data.scheduleMinute);
        if (adminDaysText == null) adminDaysText = String.valueOf(data.scheduleDurationDays);
        if (adminDurHoursText == null) adminDurHoursText = String.valueOf(data.scheduleDurationHours);
        if (adminDailyIntervalText == null) adminDailyIntervalText = String.valueOf(data.dailyIntervalHours);
        if (adminDailyIntervalMinText == null) adminDailyIntervalMinText = String.format("%02d", data.dailyIntervalMinutes);

        // Full date and time for event end and next scheduled start.
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);

        // ── Status lines (no box) ──
        addContentLine(Component.translatable("ranksystem.gui.admin.title"), textX, y, lineW);
        y += 14;
        addContentLine(Component.translatable(data.active ? "ranksystem.gui.admin.status_active" : "ranksystem.gui.admin.status_inactive"), textX, y, lineW);
        y += 10;
        // The end time shows while running; the next start shows only when scheduling is enabled
        // and a start is pending.
        if (data.active) {
            addContentLine(Component.translatable("ranksystem.gui.admin.end_time", fmt.format(new Date(data.endTime))), textX, y, lineW);
            y += 10;
        } else if (data.scheduleEnabled && data.pendingStart > 0) {
            addContentLine(Component.translatable("ranksystem.gui.admin.next_start", fmt.format(new Date(data.pendingStart))), textX, y, lineW);
            y += 10;
        }
        y += 8;

        // ── Box 1: Start Planning + Duration ──
        int box1StartY = y;
        addContentLine(Component.translatable("ranksystem.gui.admin.box_schedule"), textX + 2, y + 3, lineW);
        y += 14;

        // Weekday picker
        addContentLine(Component.translatable("ranksystem.gui.admin.start_day"), textX, y + 4, 64);
        // Controls start 68 px right of the label column.
        int cycX = textX + 68;
        // Lambdas need an effectively final copy; since every click rebuilds, the copy is always
        // the current value.
        int wd = adminWeekday;
        // The right arrow is placed after the measured weekday name, so the control's width
        // follows the name's length.
        int wdTextW = font.width(WEEKDAY_NAMES[adminWeekday]);
        // (wd + 6) % 7 steps back with wrap-around: from index 0 (Sunday) it goes to 6 (Saturday).
        Button wdLeft = Button.builder(Component.literal("◀"), btn -> { adminWeekday = (wd + 6) % 7; buildAllWidgets(); })
                .bounds(cycX, y, 16, 16).build();
        addContentButton(y, wdLeft);
        addContentLine(Component.literal("§f" + WEEKDAY_NAMES[adminWeekday]), cycX + 18, y + 4, wdTextW + 2);
        // (wd + 1) % 7 steps forward with wrap-around from Saturday to Sunday.
        Button wdRight = Button.builder(Component.literal("▶"), btn -> { adminWeekday = (wd + 1) % 7; buildAllWidgets(); })
                .bounds(cycX + 18 + wdTextW + 2, y, 16, 16).build();
        addContentButton(y, wdRight);
        y += 22;

        // Time HH:MM
        addContentLine(Component.translatable("ranksystem.gui.admin.time_label"), textX, y + 3, 58);
        // Each responder writes straight into its admin text field, so the typed value survives
        // the next rebuild and is what the save buttons parse.
        EditBox hourBox = new EditBox(font, textX + 68, y, 28, 14, Component.literal("Std"));
        // Max lengths limit input to two digits for hour and minute, three for days.
        hourBox.setMaxLength(2);
        hourBox.setValue(adminHourText);
        hourBox.setHint(Component.literal("Std"));
        hourBox.setResponder(s -> adminHourText = s);
        addContentButton(y, hourBox);

        addContentLine(Component.literal("§7:"), textX + 98, y + 3, 8);

        EditBox minBox = new EditBox(font, textX + 108, y, 28, 14, Component.literal("Min"));
        minBox.setMaxLength(2);
        minBox.setValue(adminMinText);
        minBox.setHint(Component.literal("Min"));
        minBox.setResponder(s -> adminMinText = s);
        addContentButton(y, minBox);
        y += 20;

        // Duration: Tage + Stunden
        addContentLine(Component.translatable("ranksystem.gui.admin.duration_label"), textX, y + 3, 44);
        EditBox daysBox = new EditBox(font, textX + 68, y, 32, 14, Component.literal("Tage"));
        daysBox.setMaxLength(3);
        daysBox.setValue(adminDaysText);
        daysBox.setHint(Component.literal("7"));
        daysBox.setResponder(s -> adminDaysText = s);
        addContentButton(y, daysBox);

        addContentLine(Component.literal("§7T +"), textX + 102, y + 3, 22);

        EditBox durHoursBox = new EditBox(font, textX + 126, y, 28, 14, Component.literal("Std"));
        durHoursBox.setMaxLength(2);
        durHoursBox.setValue(adminDurHoursText);
        durHoursBox.setHint(Component.literal("0"));
        durHoursBox.setResponder(s -> adminDurHoursText = s);
        addContentButton(y, durHoursBox);

        addContentLine(Component.translatable("ranksystem.gui.admin.unit_h"), textX + 156, y + 3, 22);
        y += 20;

        // Daily-Interval
        addContentLine(Component.translatable("ranksystem.gui.admin.daily_interval"), textX, y + 4, 64);

        // ◀ [stunden] ▶ h + Min-Feld | Set-Button
        int currentInterval = 24;
        // An empty or non-numeric field makes the arrows start from 24.
        try { currentInterval = Integer.parseInt(adminDailyIntervalText.trim()); } catch (NumberFormatException ignored) {}
        // Snapshot for the arrow lambdas, current because each arrow click rebuilds.
        int intervalCopy = currentInterval;

        Button intL = Button.builder(Component.literal("◀"), btn -> {
            // Arrows keep the hour value in 0..167; typing can still enter any three-digit number.
            adminDailyIntervalText = String.valueOf(Math.max(0, intervalCopy - 1));
            buildAllWidgets();
        }).bounds(textX + 68, y, 16, 16).build();
        addContentButton(y, intL);

        EditBox intBox = new EditBox(font, textX + 86, y, 28, 14, Component.literal("Std"));
        intBox.setMaxLength(3);
        intBox.setValue(adminDailyIntervalText);
        intBox.setHint(Component.literal("24"));
        intBox.setResponder(s -> adminDailyIntervalText = s);
        addContentButton(y, intBox);

        Button intR = Button.builder(Component.literal("▶"), btn -> {
            // Upper limit of the arrow range.
            adminDailyIntervalText = String.valueOf(Math.min(167, intervalCopy + 1));
            buildAllWidgets();
        }).bounds(textX + 116, y, 16, 16).build();
        addContentButton(y, intR);

        addContentLine(Component.translatable("ranksystem.gui.admin.unit_h"), textX + 134, y + 4, 16);

        EditBox intMinBox = new EditBox(font, textX + 152, y, 24, 14, Component.literal("Min"));
        intMinBox.setMaxLength(2);
        intMinBox.setValue(adminDailyIntervalMinText);
        intMinBox.setHint(Component.literal("00"));
        intMinBox.setResponder(s -> adminDailyIntervalMinText = s);
        addContentButton(y, intMinBox);

        addContentLine(Component.translatable("ranksystem.gui.admin.unit_min"), textX + 178, y + 4, 16);

        Button intSave = Button.builder(Component.translatable("ranksystem.gui.admin.set_interval"), btn -> {
            try {
                // Blank minutes count as 0; a non-numeric hour or minute sends nothing.
                int hours = Integer.parseInt(adminDailyIntervalText.trim());
                int minutes = adminDailyIntervalMinText.isBlank() ? 0 : Integer.parseInt(adminDailyIntervalMinText.trim());
                PacketDistributor.sendToServer(new RankNetworking.AdminSetDailyIntervalPayload(hours, minutes));
            } catch (NumberFormatException ignored) {}
        }).bounds(textX + 198, y, 80, 16).build();
        addContentButton(y, intSave);
        y += 20;

        // Save Schedule button
        Button schedBtn = Button.builder(Component.translatable("ranksystem.gui.admin.set_schedule"), btn -> {
            try {
                // Hour, minute and days are required; a parse failure silently sends no payload.
                int h = Integer.parseInt(adminHourText.trim());
                int m = Integer.parseInt(adminMinText.trim());
                int d = Integer.parseInt(adminDaysText.trim());
                // Blank duration hours count as 0; the payload carries the weekday index from the
                // picker.
                int dh = adminDurHoursText.isBlank() ? 0 : Integer.parseInt(adminDurHoursText.trim());
                PacketDistributor.sendToServer(new RankNetworking.AdminSetSchedulePayload(adminWeekday, h, m, d, dh));
            } catch (NumberFormatException ignored) {}
        }).bounds(textX, y, 190, 16).build();
        addContentButton(y, schedBtn);
        y += 20;

        // Start / Stop
        Button startBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_start"), btn ->
                PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload())).bounds(textX, y, 90, 16).build();
        // Only one of start and stop is enabled at a time, following the synced active flag.
        startBtn.active = !data.active;
        addContentButton(y, startBtn);

        Button stopBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_stop"), btn ->
                PacketDistributor.sendToServer(new RankNetworking.AdminStopPayload())).bounds(textX + 95, y, 90, 16).build();
        stopBtn.active = data.active;
        addContentButton(y, stopBtn);
        y += 24;

        y += 4;
        // Box height runs from the title row to 4 px below the last control.
        adminBoxes.add(new AdminBox(box1StartY, y - box1StartY, boxX, boxW));
        // 7 px gap between boxes, outside both boxes' recorded heights.
        y += 7;

        // ── Box 2: Multiplier Thresholds ──
        int box2StartY = y;
        addContentLine(Component.translatable("ranksystem.gui.admin.box_thresholds"), textX + 2, y + 3, lineW);
        y += 14;

        if (data.bonusThresholds.isEmpty()) {
            addContentLine(Component.translatable("ranksystem.gui.admin.no_thresholds"), textX, y, lineW);
            y += 10;
        } else {
            for (RankGuiData.ThresholdInfo t : data.bonusThresholds) {
                String mark = t.reached ? " §a✔" : "";
                // Text built from the synced threshold list, with a check mark when the player's
                // points have reached it.
                addContentLine(Component.literal("§7×" + t.multiplier + " ab §f" + t.points + " §7Erzsplittern" + mark), textX, y, lineW);
                y += 10;
            }
        }
        y += 8;

        // Add Threshold row
        addContentLine(Component.translatable("ranksystem.gui.admin.add_threshold"), textX, y + 4, 74);
        int addCycX = textX + 78;
        // Snapshot for the arrow lambdas; the arrows clamp the multiplier to 2..10.
        int am = adminAddMultiplier;
        Button addLeft = Button.builder(Component.literal("◀"), btn -> { adminAddMultiplier = Math.max(2, am - 1); buildAllWidgets(); })
                .bounds(addCycX, y, 16, 16).build();
        addContentButton(y, addLeft);
        addContentLine(Component.literal("§fx" + adminAddMultiplier), addCycX + 18, y + 4, 24);
        Button addRight = Button.builder(Component.literal("▶"), btn -> { adminAddMultiplier = Math.min(10, am + 1); buildAllWidgets(); })
                .bounds(addCycX + 44, y, 16, 16).build();
        addContentButton(y, addRight);

        // Up to seven characters of points; the value is only parsed when Add is pressed.
        EditBox addPtsBox = new EditBox(font, addCycX + 63, y, 60, 14, Component.literal("Punkte"));
        addPtsBox.setMaxLength(7);
        addPtsBox.setValue(adminAddPointsText);
        addPtsBox.setHint(Component.literal("Punkte"));
        addPtsBox.setResponder(s -> adminAddPointsText = s);
        addContentButton(y, addPtsBox);

        // The multiplier sent is the one displayed in this build.
        int amFinal = adminAddMultiplier;
        Button addBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_add"), btn -> {
            try {
                // A non-numeric points field sends nothing.
                int pts = Integer.parseInt(adminAddPointsText.trim());
                PacketDistributor.sendToServer(new RankNetworking.AdminSetThresholdPayload(amFinal, pts));
            } catch (NumberFormatException ignored) {}
        }).bounds(addCycX + 127, y, 85, 16).build();
        addContentButton(y, addBtn);
        y += 22;

        // Remove Threshold row
        addContentLine(Component.translatable("ranksystem.gui.admin.remove_threshold"), textX, y + 4, 68);
        int remCycX = textX + 72;
        int rm = adminRemoveMultiplier;
        // Same 2..10 range as the add row, but a separate selected value.
        Button remLeft = Button.builder(Component.literal("◀"), btn -> { adminRemoveMultiplier = Math.max(2, rm - 1); buildAllWidgets(); })
                .bounds(remCycX, y, 16, 16).build();
        addContentButton(y, remLeft);
        addContentLine(Component.literal("§fx" + adminRemoveMultiplier), remCycX + 18, y + 4, 24);
        Button remRight = Button.builder(Component.literal("▶"), btn -> { adminRemoveMultiplier = Math.min(10, rm + 1); buildAllWidgets(); })
                .bounds(remCycX + 44, y, 16, 16).build();
        addContentButton(y, remRight);

        int rmFinal = adminRemoveMultiplier;
        // Removal is keyed by multiplier only.
        Button remBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_remove"), btn ->
                PacketDistributor.sendToServer(new RankNetworking.AdminRemoveThresholdPayload(rmFinal)))
                .bounds(remCycX + 63, y, 80, 16).build();
        addContentButton(y, remBtn);
        y += 24;

        y += 4;
        adminBoxes.add(new AdminBox(box2StartY, y - box2StartY, boxX, boxW));
        y += 7;

        // ── Box 3: Daily Rewards ──
        int box3StartY = y;
        addContentLine(Component.translatable("ranksystem.gui.admin.box_daily"), textX + 2, y + 3, lineW);
        y += 14;

        // Always five day rows, matching the five-slot admin arrays, whatever dailyMaxDays says.
        for (int day = 1; day <= 5; day++) {
            final int dayFinal = day;
            final int idx = day - 1; // array index 0-4

            // A day without synced data shows zeros and no items but can still be expanded and
            // saved.
            RankGuiData.DailyDaySummary ds = null;
            for (RankGuiData.DailyDaySummary d : data.dailyAllDays) {
                if (d.day == day) { ds = d; break; }
            }

            // One day row: summary + expand button
            String itemsSummary = (ds != null && !ds.items.isEmpty()) ? ds.items.size() + " Item(s)" : "(keine Items)";
            // Optional parts (bonus, minimum shards) appear only when positive.
            String summary = "§7Tag " + day + ": §f" + itemsSummary
                    + " §7· §bMP §f+" + (ds != null ? ds.multiPoints : 0)
                    + " §7· Erz §f+" + (ds != null ? ds.points : 0)
                    + (ds != null && ds.tempBonus > 0 ? " §7· §dBonus §f+" + ds.tempBonus : "")
                    + (ds != null && ds.minOreShards > 0 ? " §7· §eMin.Erz §f" + ds.minOreShards : "");

            // Only one day can be expanded at a time, since expandedDay holds a single value.
            boolean isOpen = (expandedDay == day);
            addContentLine(Component.literal(summary), textX + 2, y + 4, lineW - 22);

            int headerY = y;
            // Expanding seeds the edit values from synced data; clicking the expanded day again
            // collapses it.
            Button chevron = Button.builder(Component.literal(isOpen ? "▲" : "▼"), btn -> {
                if (expandedDay != dayFinal) {
                    // Entering edit mode: seed the edit fields from current server data
                    expandedDay = dayFinal;
                    for (RankGuiData.DailyDaySummary d : data.dailyAllDays) {
                        if (d.day == dayFinal) {
                            // The add-from-hand amount is reset to 1 on each expand, while the
                            // other values come from the server.
                            adminDailyCount[idx] = 1;
                            adminDailyMulti[idx] = d.multiPoints;
                            adminDailyPoints[idx] = d.points;
                            adminDailyBonus[idx] = d.tempBonus;
                            adminDailyMinShards[idx] = d.minOreShards;
                            break;
                        }
                    }
                } else {
                    expandedDay = -1;
                }
                buildAllWidgets();
            }).bounds(panelX + panelW - 26, y, 16, 16).build();
            addContentButton(y, chevron);
            y += 20;

            if (isOpen) {
                // ── Two-column layout ──────────────────────────────────────────────────────
                // Left column: 5 reward-setting rows, each one (◀)[value](▶)
                // Right column: current item list + Add-from-Hand; Save + Clear below both
                // ────────────────────────────────────────────────────────────────────────────
                final int LBL_W = 84;
                // Example with textX = 38: labels at 42, left arrow at 126, edit box at 144, right
                // arrow at 184, right column at 206 and 404 - 168 = 236 px wide.
                final int LBL_X = textX + 4;
                final int BTN_LX = LBL_X + LBL_W;
                final int EDX = BTN_LX + 18;   // 16 px button + 2 px gap
                final int ED_W = 38;
                final int BTN_RX = EDX + ED_W + 2;
                final int RC_X = BTN_RX + 22;  // right column starts after BTN_R + pad
                final int RC_W = lineW - (RC_X - textX);

                // ── Left column ────────────────────────────────────────────────────────────
                int leftY = y;

                // Row: item amount for Add-from-Hand
                addContentLine(Component.translatable("ranksystem.gui.admin.daily_amount"), LBL_X, leftY + 4, LBL_W);
                // Snapshot for the arrows; the count never drops below 1.
                int cntCopy = adminDailyCount[idx];
                Button cntL = Button.builder(Component.literal("◀"), btn -> { adminDailyCount[idx] = Math.max(1, cntCopy - 1); buildAllWidgets(); })
                        .bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, cntL);
                EditBox cntBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Menge"));
                cntBox.setMaxLength(5);
                cntBox.setValue(String.valueOf(adminDailyCount[idx]));
                // Non-numeric input is ignored and keeps the last valid value; numbers below 1
                // become 1.
                cntBox.setResponder(s -> { try { adminDailyCount[idx] = Math.max(1, Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} });
                addContentButton(leftY, cntBox);
                // Increments have no upper bound; the edit box itself allows at most five
                // characters.
                Button cntR = Button.builder(Component.literal("▶"), btn -> { adminDailyCount[idx] = cntCopy + 1; buildAllWidgets(); })
                        .bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, cntR);
                leftY += 20;

                // Row: MP
                addContentLine(Component.translatable("ranksystem.gui.admin.daily_mp"), LBL_X, leftY + 4, LBL_W);
                int multiCopy = adminDailyMulti[idx];
                // MP, points, bonus and min-shards rows follow the same pattern with a lower bound
                // of 0.
                Button mulL = Button.builder(Component.literal("◀"), btn -> { adminDailyMulti[idx] = Math.max(0, multiCopy - 1); buildAllWidgets(); })
                        .bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, mulL);
                EditBox mulBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Multi"));
                mulBox.setMaxLength(5);
                mulBox.setValue(String.valueOf(adminDailyMulti[idx]));
                mulBox.setResponder(s -> { try { adminDailyMulti[idx] = Math.max(0, Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} });
                addContentButton(leftY, mulBox);
                Button mulR = Button.builder(Component.literal("▶"), btn -> { adminDailyMulti[idx] = multiCopy + 1; buildAllWidgets(); })
                        .bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, mulR);
                leftY += 20;

                // Row: Points
                addContentLine(Component.translatable("ranksystem.gui.admin.daily_shards"), LBL_X, leftY + 4, LBL_W);
                int ptsCopy = adminDailyPoints[idx];
                Button ptsL = Button.builder(Component.literal("◀"), btn -> { adminDailyPoints[idx] = Math.max(0, ptsCopy - 1); buildAllWidgets(); })
                        .bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, ptsL);
                EditBox ptsBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Erz"));
                ptsBox.setMaxLength(5);
                ptsBox.setValue(String.valueOf(adminDailyPoints[idx]));
                ptsBox.setResponder(s -> { try { adminDailyPoints[idx] = Math.max(0, Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} });
                addContentButton(leftY, ptsBox);
                Button ptsR = Button.builder(Component.literal("▶"), btn -> { adminDailyPoints[idx] = ptsCopy + 1; buildAllWidgets(); })
                        .bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, ptsR);
                leftY += 20;

                // Row: Bonus
                addContentLine(Component.translatable("ranksystem.gui.admin.daily_bonus"), LBL_X, leftY + 4, LBL_W);
                int bonusCopy = adminDailyBonus[idx];
                Button bonL = Button.builder(Component.literal("◀"), btn -> { adminDailyBonus[idx] = Math.max(0, bonusCopy - 1); buildAllWidgets(); })
                        .bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, bonL);
                EditBox bonBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Bonus"));
                bonBox.setMaxLength(5);
                bonBox.setValue(String.valueOf(adminDailyBonus[idx]));
                bonBox.setResponder(s -> { try { adminDailyBonus[idx] = Math.max(0, Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} });
                addContentButton(leftY, bonBox);
                Button bonR = Button.builder(Component.literal("▶"), btn -> { adminDailyBonus[idx] = bonusCopy + 1; buildAllWidgets(); })
                        .bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, bonR);
                leftY += 20;

                // Row: Min-Erz (Schwelle, ab der Spieler diese Tages-Truhe einlösen dürfen).
                // 0 = keine Schwelle.
                addContentLine(Component.translatable("ranksystem.gui.admin.daily_min_shards"), LBL_X, leftY + 4, LBL_W);
                int msCopy = adminDailyMinShards[idx];
                Button msL = Button.builder(Component.literal("◀"), btn -> { adminDailyMinShards[idx] = Math.max(0, msCopy - 1); buildAllWidgets(); })
                        .bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, msL);
                EditBox msBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Min.Erz"));
                // Seven characters, as minimum shard counts may be larger than the other values.
                msBox.setMaxLength(7);
                msBox.setValue(String.valueOf(adminDailyMinShards[idx]));
                msBox.setResponder(s -> { try { adminDailyMinShards[idx] = Math.max(0, Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} });
                addContentButton(leftY, msBox);
                Button msR = Button.builder(Component.literal("▶"), btn -> { adminDailyMinShards[idx] = msCopy + 1; buildAllWidgets(); })
                        .bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, msR);
                leftY += 20;

                int leftEndY = leftY;

                // ── Right column ───────────────────────────────────────────────────────────
                int ry = y; // starts at same y as left column

                // Items label
                addContentLine(Component.translatable("ranksystem.gui.admin.items_label"), RC_X, ry + 4, RC_W);
                ry += 14;

                // Item list with × remove buttons
                List<RankGuiData.DailyRewardItemInfo> dayItems = ds != null ? ds.items : Collections.emptyList();
                // Lists the synced items of this day; each has its own remove button keyed by item
                // id.
                for (RankGuiData.DailyRewardItemInfo ri : dayItems) {
                    // The namespace is dropped, and names over 16 characters are cut to 13 plus
                    // three dots, e.g. enchanted_golden_apple becomes enchanted_gol... .
                    String sName = ri.item.contains(":") ? ri.item.substring(ri.item.indexOf(':') + 1) : ri.item;
                    if (sName.length() > 16) sName = sName.substring(0, 13) + "...";
                    addContentLine(Component.literal(sName + " ×" + ri.count), RC_X + 2, ry + 4, RC_W - 20);
                    final String riId = ri.item;
                    // The server removes the item; the list changes with the next sync.
                    Button removeItemBtn = Button.builder(Component.literal("§c×"), btn ->
                            PacketDistributor.sendToServer(new RankNetworking.AdminRemoveDailyItemPayload(dayFinal, riId)))
                            .bounds(RC_X + RC_W - 18, ry, 16, 14).build();
                    addContentButton(ry, removeItemBtn);
                    ry += 16;
                }

                // Add-from-hand button
                Button addHandBtn = Button.builder(Component.translatable("ranksystem.gui.admin.add_from_hand"), btn -> {
                    // Reads the main-hand stack when clicked; an empty hand or a missing player
                    // sends nothing.
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        ItemStack held = mc.player.getMainHandItem();
                        if (!held.isEmpty()) {
                            // Sends the registry id of the held item together with the amount
                            // chosen in the left column, not the held stack's size.
                            String itemId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
                            PacketDistributor.sendToServer(new RankNetworking.AdminAddDailyItemPayload(dayFinal, itemId, adminDailyCount[idx]));
                        }
                    }
                }).bounds(RC_X, ry, RC_W, 14).build();
                addContentButton(ry, addHandBtn);
                ry += 18;

                // Continues below whichever column is taller.
                y = Math.max(leftEndY, ry);

                // Save + Clear row (below both columns)
                Button saveBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_save"), btn ->
                        PacketDistributor.sendToServer(new RankNetworking.AdminSaveDailyConfigPayload(
                                dayFinal, adminDailyMulti[idx], adminDailyPoints[idx], adminDailyBonus[idx], adminDailyMinShards[idx])))
                        .bounds(textX + 4, y, 80, 14).build();
                // Saves only the four numeric values; items are added and removed through their
                // own buttons, and the amount is not part of the save.
                addContentButton(y, saveBtn);

                // Clearing is done by the server; the row shows the result after the next sync.
                Button clearBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_clear_day"), btn ->
                        PacketDistributor.sendToServer(new RankNetworking.AdminClearDailyPayload(dayFinal)))
                        .bounds(textX + 88, y, 80, 14).build();
                addContentButton(y, clearBtn);
                y += 20;
            }
        }

        y += 4;
        // Box 3 height includes any expanded day editor.
        adminBoxes.add(new AdminBox(box3StartY, y - box3StartY, boxX, boxW));
        y += 7;

        // ── Box 4: Reward Tiers & Items ─
        int box4StartY = y;
        addContentLine(Component.translatable("ranksystem.gui.admin.box_rewards"), textX + 2, y + 3, lineW);
        y += 14;

        // Server-provided threshold warning, word-wrapped to the box width.
        if (!data.tierThresholdWarning.isEmpty()) {
            // Greedy word wrap at the text width: words are added while the line fits, and a
            // single word wider than the line stays on a line of its own.
            String[] words = data.tierThresholdWarning.split(" ");
            StringBuilder line = new StringBuilder();
            int lineMaxW = lineW - 4;
            for (String w : words) {
                String candidate = line.isEmpty() ? w : line + " " + w;
                // A word that would overflow flushes the current line and starts the next.
                if (!line.isEmpty() && font.width(candidate) > lineMaxW) {
                    addContentLine(Component.literal("§c" + line), textX + 2, y + 2, lineMaxW);
                    y += 10;
                    line = new StringBuilder(w);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            if (!line.isEmpty()) {
                addContentLine(Component.literal("§c" + line), textX + 2, y + 2, lineMaxW);
                y += 10;
            }
            y += 6;
        }

        // Fixed display names indexed by tier - 1, used in the collapsed summary rows.
        String[] tierNames = {"Platz 1", "Platz 2", "Platz 3", "Top 10", "Top 25", "Top 50", "Top 100", "Platz 101+"};
        for (int tier = 1; tier <= 8; tier++) {
            final int tierFinal = tier;
            final int tidx = tier - 1;

            RankGuiData.RewardTierInfo rt = null;
            for (RankGuiData.RewardTierInfo r : data.rewards) {
                if (r.tier == tier) { rt = r; break; }
            }

            String tierItemsSummary = (rt != null && !rt.items.isEmpty()) ? rt.items.size() + " Item(s)" : "(keine Items)";
            // The threshold part is added for tiers 1..7 only.
            String tierSummary = "§7" + tierNames[tidx] + ": §f" + tierItemsSummary
                    + " §7· §bMP §f+" + (rt != null ? rt.multiPoints : 0)
                    + (tier <= 7 ? " §7· §aSchwelle §f" + data.tierThresholds[tidx] : "");

            boolean isTierOpen = (expandedTier == tier);
            addContentLine(Component.literal(tierSummary), textX + 2, y + 4, lineW - 22);

            // Expanding seeds MP from the matching reward entry (kept as is when none exists) and
            // the threshold from synced data, 0 for tier 8; the add count is not reset.
            Button chevron = Button.builder(Component.literal(isTierOpen ? "▲" : "▼"), btn -> {
                if (expandedTier != tierFinal) {
                    expandedTier = tierFinal;
                    for (RankGuiData.RewardTierInfo r : data.rewards) {
                        if (r.tier == tierFinal) {
                            adminTierMp[tidx] = r.multiPoints;
                            break;
                        }
                    }
                    adminTierThreshold[tidx] = (tierFinal <= 7) ? data.tierThresholds[tidx] : 0;
                } else {
                    expandedTier = -1;
                }
                buildAllWidgets();
            }).bounds(panelX + panelW - 26, y, 16, 16).build();
            addContentButton(y, chevron);
            y += 20;

            if (isTierOpen) {
                // Layout = Two-Column wie Tages-Belohnungen.
                // Links (Settings-Stack): MP-Count + Threshold. Tier 8 hat keine Threshold-Zeile.
                // Rechts: Items-Liste + Add-from-hand; Save darunter.
                final int LBL_W = 84;
                final int LBL_X = textX + 4;
                final int BTN_LX = LBL_X + LBL_W;
                final int EDX = BTN_LX + 18;
                final int ED_W = 38;
                final int BTN_RX = EDX + ED_W + 2;
                final int RC_X = BTN_RX + 22;
                final int RC_W = lineW - (RC_X - textX);

                // ── Linke Spalte: MP + Threshold ───────────────────────────────────────────
                int leftY = y;

                addContentLine(Component.literal("§bMP:"), LBL_X, leftY + 4, LBL_W);
                // Snapshot for the arrows; MP never goes below 0.
                int mpCopy = adminTierMp[tidx];
                Button mpL = Button.builder(Component.literal("◀"), btn -> {
                    adminTierMp[tidx] = Math.max(0, mpCopy - 1);
                    buildAllWidgets();
                }).bounds(BTN_LX, leftY, 16, 16).build();
                addContentButton(leftY, mpL);
                EditBox mpBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("MP"));
                mpBox.setMaxLength(5);
                mpBox.setValue(String.valueOf(adminTierMp[tidx]));
                mpBox.setResponder(s -> {
                    try { adminTierMp[tidx] = Math.max(0, Integer.parseInt(s.trim())); }
                    catch (NumberFormatException ignored) {}
                });
                addContentButton(leftY, mpBox);
                Button mpR = Button.builder(Component.literal("▶"), btn -> {
                    adminTierMp[tidx] = mpCopy + 1;
                    buildAllWidgets();
                }).bounds(BTN_RX, leftY, 16, 16).build();
                addContentButton(leftY, mpR);
                leftY += 20;

                // Tier 8 has no threshold, so no threshold row is shown for it.
                if (tierFinal <= 7) {
                    addContentLine(Component.translatable("ranksystem.gui.admin.threshold_label"), LBL_X, leftY + 4, LBL_W);
                    int thCopy = adminTierThreshold[tidx];
                    Button thL = Button.builder(Component.literal("◀"), btn -> {
                        // Threshold arrows step by 1000 and never go below 0; typing allows any
                        // value up to nine digits.
                        adminTierThreshold[tidx] = Math.max(0, thCopy - 1000);
                        buildAllWidgets();
                    }).bounds(BTN_LX, leftY, 16, 16).build();
                    addContentButton(leftY, thL);
                    EditBox thBox = new EditBox(font, EDX, leftY, ED_W, 14, Component.literal("Schwelle"));
                    thBox.setMaxLength(9);
                    thBox.setValue(String.valueOf(adminTierThreshold[tidx]));
                    thBox.setResponder(s -> {
                        try { adminTierThreshold[tidx] = Math.max(0, Integer.parseInt(s.trim())); }
                        catch (NumberFormatException ignored) {}
                    });
                    addContentButton(leftY, thBox);
                    Button thR = Button.builder(Component.literal("▶"), btn -> {
                        adminTierThreshold[tidx] = thCopy + 1000;
                        buildAllWidgets();
                    }).bounds(BTN_RX, leftY, 16, 16).build();
                    addContentButton(leftY, thR);
                    leftY += 20;
                }

                int leftEndY = leftY;

                // ── Rechte Spalte: Items + Add-from-hand ───────────────────────────────────
                int ry = y;

                addContentLine(Component.translatable("ranksystem.gui.admin.items_label"), RC_X, ry + 4, RC_W);
                ry += 14;

                // Items come from synced data; tiers without a reward entry list nothing.
                List<RankGuiData.RewardItemInfo> tierItems = (rt != null) ? rt.items : Collections.emptyList();
                for (RankGuiData.RewardItemInfo ri : tierItems) {
                    String sName = ri.item.contains(":") ? ri.item.substring(ri.item.indexOf(':') + 1) : ri.item;
                    if (sName.length() > 16) sName = sName.substring(0, 13) + "...";
                    addContentLine(Component.literal(sName + " ×" + ri.count), RC_X + 2, ry + 4, RC_W - 20);
                    final String riId = ri.item;
                    Button removeItemBtn = Button.builder(Component.literal("§c×"), btn ->
                            PacketDistributor.sendToServer(new RankNetworking.AdminRemoveTierItemPayload(tierFinal, riId)))
                            .bounds(RC_X + RC_W - 18, ry, 16, 14).build();
                    addContentButton(ry, removeItemBtn);
                    ry += 16;
                }

                // Count-Picker für das naechste Add-from-Hand.
                int cntCopy = adminTierCount[tidx];
                // Count for the next add-from-hand, at least 1, kept per tier across expands.
                Button cntL = Button.builder(Component.literal("◀"), btn -> {
                    adminTierCount[tidx] = Math.max(1, cntCopy - 1);
                    buildAllWidgets();
                }).bounds(RC_X, ry, 16, 14).build();
                addContentButton(ry, cntL);
                EditBox cntBox = new EditBox(font, RC_X + 18, ry, 30, 14, Component.literal("Menge"));
                cntBox.setMaxLength(4);
                cntBox.setValue(String.valueOf(adminTierCount[tidx]));
                cntBox.setResponder(s -> {
                    try { adminTierCount[tidx] = Math.max(1, Integer.parseInt(s.trim())); }
                    catch (NumberFormatException ignored) {}
                });
                addContentButton(ry, cntBox);
                Button cntR = Button.builder(Component.literal("▶"), btn -> {
                    adminTierCount[tidx] = cntCopy + 1;
                    buildAllWidgets();
                }).bounds(RC_X + 50, ry, 16, 14).build();
                addContentButton(ry, cntR);
                ry += 16;

                // Same flow as the daily add: registry id of the held item plus the chosen count.
                Button addHandBtn = Button.builder(Component.translatable("ranksystem.gui.admin.add_from_hand"), btn -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        ItemStack held = mc.player.getMainHandItem();
                        if (!held.isEmpty()) {
                            String itemId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
                            PacketDistributor.sendToServer(new RankNetworking.AdminAddTierItemPayload(tierFinal, itemId, adminTierCount[tidx]));
                        }
                    }
                }).bounds(RC_X, ry, RC_W, 14).build();
                addContentButton(ry, addHandBtn);
                ry += 18;

                // Continues below the taller column.
                y = Math.max(leftEndY, ry);

                // Speichern-Button (unterhalb beider Spalten)
                Button saveBtn = Button.builder(Component.translatable("ranksystem.gui.admin.btn_save"), btn -> {
                    // MP is always sent; the threshold only for tiers 1..7, as two separate
                    // payloads.
                    PacketDistributor.sendToServer(new RankNetworking.AdminSetTierMpPayload(tierFinal, adminTierMp[tidx]));
                    if (tierFinal <= 7) {
                        PacketDistributor.sendToServer(new RankNetworking.AdminSetTierThresholdPayload(tierFinal, adminTierThreshold[tidx]));
                    }
                }).bounds(textX + 4, y, 80, 14).build();
                addContentButton(y, saveBtn);
                y += 20;
            }
        }

        y += 4;
        // Box 4 height includes any warning text and the expanded tier editor.
        adminBoxes.add(new AdminBox(box4StartY, y - box4StartY, boxX, boxW));
        y += 10;

        // The admin content is usually the tallest, so its end Y decides the scroll range.
        contentMaxY = Math.max(contentMaxY, y);
    }

    /** Renders a TierIconDraw: the source region is scaled to the target size via the pose. */
    private void drawTierIcon(GuiGraphics guiGraphics, TierIconDraw ti) {
        // The source rectangle is blitted at 1:1 and then scaled by the pose: a 42 px wide top10
        // badge uses sx = 42 / 880, about 0.048.
        float sx = (float) ti.w / ti.srcW;
        float sy = (float) ti.h / ti.srcH;
        // Blending is enabled only for the blit, so the textures' transparent padding is drawn
        // transparent.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(ti.x, ti.y, 0);
        guiGraphics.pose().scale(sx, sy, 1f);
        guiGraphics.blit(ti.tex, 0, 0,
                ti.srcX, ti.srcY, ti.srcW, ti.srcH,
                ti.texW, ti.texH);
        guiGraphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Index 0 is Sunday, the order the weekday picker and the schedule payload use.
     */
    private static final String[] WEEKDAY_NAMES = {"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};

    /** Adds a fixed (non-scrolling) header line. */
    private void addLine(Component comp, int x, int y, int width) {
        // Fixed 9 px height, the font line height.
        StringWidget widget = new StringWidget(x, y, width, 9, comp, this.font);
        widget.alignLeft();
        textWidgets.add(widget);
    }

    /** Adds a content line (scrolled + clipped by contentAreaTop/Bottom via scissor). */
    private void addContentLine(Component comp, int x, int y, int width) {
        // Records the logical bottom of every content line so scrolling can reach it.
        contentMaxY = Math.max(contentMaxY, y + 9);
        // The screen Y is baked in now; a later scroll needs a rebuild to move the widget.
        StringWidget widget = new StringWidget(x, y - (int)scrollOffset, width, 9, comp, this.font);
        widget.alignLeft();
        contentWidgets.add(widget);
    }

    // === Rendering ===

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // We render our own background
    }

    /**
     * Draw order is back to front: backdrop, panel, watermark, header, scissored content (boxes,
     * segments, icons, chests, text, items), scrollbar, widgets, tab art, pop-outs, tab pulses,
     * daily popup and finally the dropdowns.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent dark background
        guiGraphics.fill(0, 0, this.width, this.height, 0x90101010);

        // Must match the tab size used when the tab buttons were built.
        int tabSize = 32;

        // Draw main panel with bevel + accent title bar
        guiGraphics.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, PANEL_OUTER_BORDER);
        // Outer 2 px border, then the bevelled fill, then a thin accent strip and a dark line
        // along the top.
        drawBevelRect(guiGraphics, panelX, panelY, panelW, panelH, PANEL_FILL, false);
        // 4 px accent strip at the top of the panel, inside the bevel.
        guiGraphics.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 6, TITLE_BAR_ACCENT);
        guiGraphics.fill(panelX + 2, panelY + 6, panelX + panelW - 2, panelY + 8, PANEL_OUTER_BORDER);

        // Header divider
        guiGraphics.fill(panelX + 2, panelY + 32, panelX + panelW - 2, panelY + 36, TITLE_BAR_ACCENT);
        // The header divider ends at panelY + 38, exactly where contentAreaTop starts.
        guiGraphics.fill(panelX + 2, panelY + 36, panelX + panelW - 2, panelY + 38, PANEL_OUTER_BORDER);

        // === Wasserzeichen ===
        // Quadratisch, 65% der Panel-Breite, zentriert in der Content-Area, mit geringer Alpha.
        int drawSize = (int) (panelW * 0.65f);
        // Example with panelW = 420: drawSize = 273 px, centred horizontally in the panel and
        // vertically in the content area.
        int wX = panelX + (panelW - drawSize) / 2;
        // Centred between contentAreaTop and contentAreaBottom; it may extend past them, which is
        // why the scissor below covers the whole panel.
        int wY = contentAreaTop + (contentAreaBottom - contentAreaTop - drawSize) / 2;
        // Scale-Faktor von 512×512 Source auf drawSize×drawSize
        float wScale = drawSize / 512.0f;
        // Scissor-Clip auf das Panel, damit das Wasserzeichen nie aus dem Panel blutet.
        guiGraphics.enableScissor(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2);
        // Blending plus a 0.12 shader alpha draws the watermark faint.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha 0.12 — subtile Reliefwirkung ohne Text/Content zu überlagern.
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.12f);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(wX, wY, 0);
        guiGraphics.pose().scale(wScale, wScale, 1f);
        guiGraphics.blit(WATERMARK_TEXTURE, 0, 0, 0f, 0f, 512, 512, 512, 512);
        guiGraphics.pose().popPose();
        // The shader colour is global render state, so it is reset before anything else is drawn,
        // or all later drawing would stay translucent.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        guiGraphics.disableScissor();

        // Gear dropdown backing panel.
        // Height covers all 6 buttons.
        if (settingsOpen) {
            // First backing of the settings dropdown, drawn at normal depth; the overlay pass
            // later draws a second backing above the content.
            int dropW = 160;
            int dropX = panelX + panelW - dropW;
            int dropY = gearY + gearSize + 2;
            // 6 rows * 16 px + 5 gaps * 2 px = 106 px.
            int dropH = 16 * 6 + 2 * 5;  // 16 btnH per row + 2px gap | 6 rows: Board/Aktionsleiste/Reminder/Position/Größe/Opacity
            drawBevelRect(guiGraphics, dropX - 2, dropY - 2, dropW + 4, dropH + 4, PANEL_FILL, false);
        }

        // Theme-picker backing panel
        if (themePickerOpen) {
            int swatchSize = 18;
            int gap = 3;
            int perRow = 4;
            int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
            int dropX = themeX + gearSize - dropW;
            int dropY = gearY + gearSize + 2;
            int rows = (THEMES.length + perRow - 1) / perRow;
            // Eight themes in rows of four: 2 * 18 + 1 * 3 + 8 = 47 px tall.
            int dropH = rows * swatchSize + (rows - 1) * gap + 8;
            drawBevelRect(guiGraphics, dropX - 2, dropY - 2, dropW + 4, dropH + 4, PANEL_FILL, false);
        }

        // Header text
        for (StringWidget w : textWidgets) {
            // Header lines are fixed, so they are drawn outside the content scissor.
            w.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        // Header icons - drawn before the content-area scissor, since they live above it.
        for (TierIconDraw ti : headerIcons) {
            // Header icons come before the scissor is enabled, so they are not clipped.
            drawTierIcon(guiGraphics, ti);
        }

        // Content area with scissor clipping
        guiGraphics.enableScissor(panelX, contentAreaTop, panelX + panelW, contentAreaBottom);
        // Sunken boxes (Admin tab): drawn before widgets so buttons appear on top
        if (currentTab == TAB_ADMIN) {
            // Logical box Y minus the current scroll offset gives the screen Y.
            for (AdminBox box : adminBoxes) {
                drawSunkenRect(guiGraphics, box.x, box.logicalY - (int) scrollOffset, box.w, box.logicalH);
            }
        }
        // Reward-tier segments and their boxed items. Segments pulse+scale on hover; the own
        // tier stays slightly raised as the "here you are" marker.
        if (currentTab == TAB_BELOHNUNGEN || currentTab == TAB_RANGLISTE) {
            // Segments exist only after a Rangliste build; the Belohnungen builder empties the
            // list, so only the boxes below may draw there.
            for (TierSegment seg : rewardTierSegments) {
                int segY = seg.logicalY - (int) scrollOffset;
                // Hover also requires the mouse inside the content area, so a segment scrolled
                // under the header does not react.
                boolean hovered = mouseX >= seg.x && mouseX < seg.x + seg.w
                        && mouseY >= segY && mouseY < segY + seg.logicalH
                        && mouseY >= contentAreaTop && mouseY <= contentAreaBottom;
                // Ease the hover animation
                float target = hovered ? 1f : 0f;
                float progress = tierHoverProgress[seg.tier];
                // Eases a quarter of the remaining distance per frame: from 0 the progress goes
                // 0.25, 0.44, 0.58, and so on, so the speed depends on the frame rate.
                progress += (target - progress) * 0.25f;
                // Snaps once within 0.004 of the target, so the value settles instead of
                // approaching it forever.
                if (Math.abs(target - progress) < 0.004f) progress = target;
                tierHoverProgress[seg.tier] = progress;
                // Own-rank tier keeps a static lift even at rest
                if (seg.achieved) progress = Math.max(progress, 0.35f);

                // Border brightens toward white and fill washes with the accent while raised;
                // a breathing pulse keeps it alive.
                int borderColor = seg.accentColor;
                // Unhovered segments are tinted 18 % toward their accent colour.
                float innerBlend = 0.18f; // base sunken wash
                if (progress > 0.01f) {
                    // Sine wave with about a 1.13 s period, mapped to 0..1.
                    float pulse = (float) (Math.sin(System.currentTimeMillis() / 180.0) * 0.5 + 0.5);
                    // At full hover and pulse peak the border is 75 % of the way to white; the
                    // inner tint rises to at most 0.40.
                    borderColor = blendColor(seg.accentColor, 0xFFFFFFFF, progress * pulse * 0.75f);
                    innerBlend = 0.18f + progress * pulse * 0.22f;
                }
                // Scale about the segment center
                float scale = 1f + 0.06f * progress;
                // Scaling around the centre (translate, scale, translate back) lets a hovered
                // segment grow by up to 6 % in every direction instead of growing from its corner.
                float cx = seg.x + seg.w / 2f;
                float cy = segY + seg.logicalH / 2f;
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(cx, cy, 0);
                guiGraphics.pose().scale(scale, scale, 1f);
                guiGraphics.pose().translate(-cx, -cy, 0);
                // Border first, then an inset fill 2 px smaller with a smaller chamfer, leaving a
                // 2 px chamfered frame.
                fillChamfered(guiGraphics, seg.x, segY, seg.w, seg.logicalH, borderColor, 3);
                fillChamfered(guiGraphics, seg.x + 2, segY + 2, seg.w - 4, seg.logicalH - 4,
                        blendColor(PANEL_FILL, seg.accentColor, innerBlend), 2);
                guiGraphics.pose().popPose();
            }
            // Item and threshold boxes are not scaled, so they stay put while their segment
            // pulses.
            for (AdminBox box : rewardItemBoxes) {
                drawSunkenRect(guiGraphics, box.x, box.logicalY - (int) scrollOffset, box.w, box.logicalH);
            }
        }
        // Tier badges and Erzsplitter icons — drawn after the boxes so they are not overdrawn.
        for (TierIconDraw ti : rewardTierIcons) {
            // Drawn for every tab that filled the list (Rangliste and Historie), after the boxes
            // so they stay visible.
            drawTierIcon(guiGraphics, ti);
        }
        // Progress bar (Rangliste-Tab only)
        if (showProgressBar && currentTab == TAB_RANGLISTE) {
            guiGraphics.fill(progressBarX, progressBarY, progressBarX + progressBarW, progressBarY + progressBarH, BAR_BG);
            // Truncated fill width, e.g. 404 px * 0.75 = 303 px; at 0 only the background is
            // drawn.
            int filled = (int) (progressBarW * progressFraction);
            if (filled > 0)
                guiGraphics.fill(progressBarX, progressBarY, progressBarX + filled, progressBarY + progressBarH, BAR_FILL);
        }

        // Daily-Truhen (Positionen wurden beim Build mit dem aktuellen scrollOffset berechnet).
        hoveredInfoChest = null;
        // Positions were computed at build time with the scroll offset, so a frame between scroll
        // and rebuild still draws consistent positions.
        for (DailyChestDraw dc : dailyChests) {
            int cx = dc.cx();
            int top = dc.top();

            // A chest counts as open when the server says claimed or the player clicked it in this
            // session.
            boolean chestOpen = dc.summary().claimed || chestLocallyClaimed.contains(dc.summary().day);
            // Unter der minOreShards-Schwelle verhält sich die Truhe wie gesperrt
            // (nicht klickbar, nur Info erreichbar).
            boolean shardsMissing = dc.unlocked() && !chestOpen
                    && dc.summary().minOreShards > 0
                    && data.currentPoints < dc.summary().minOreShards;
            // Claimable means unlocked, still closed and not blocked by the minimum-shard
            // requirement; mouseClicked uses the same rules.
            boolean chestCanClaim = dc.unlocked() && !chestOpen && !shardsMissing;
            // Hover must match the actual clickable hitbox (claimable, no modal, inside content area).
            boolean chestHovered = chestCanClaim
                    && !settingsOpen && !themePickerOpen
                    && mouseX >= cx - 16 && mouseX <= cx + 16
                    && mouseY >= (top + DAILY_CHEST_DY - 15) && mouseY <= (top + DAILY_CHEST_DY + 15)
                    && mouseY >= contentAreaTop && mouseY <= contentAreaBottom;
            // Hovered chests are drawn at size 26 instead of 22; the last flag is set for chests
            // that are closed and cannot be claimed.
            RankChestRenderer.render(
                    guiGraphics, cx, top + DAILY_CHEST_DY, chestHovered ? 26f : 22f,
                    chestOpenness(dc.summary().day, chestOpen), !chestOpen && !chestCanClaim);

            // Day label + info-i + state text, lifted to z 250 so they draw above the chest.
            guiGraphics.pose().pushPose();
            // Lifted so the label, info box and state text draw above the chest.
            guiGraphics.pose().translate(0f, 0f, 250f);

            // Day label above the chest block
            String label = (dc.isCurrent() ? "§e§l" : "§7") + "Tag " + dc.summary().day;
            // The current day's label is yellow and bold, other days grey.
            guiGraphics.drawCenteredString(this.font, Component.literal(label), cx, top + DAILY_LABEL_DY, 0xFFFFFF);

            // Info icon to the upper right of the chest; every info icon opens the preview.
            int infoX = cx + 12;
            // The info box sits 12 px right of the chest centre, at the DAILY_INFO_DY offset.
            int infoY = top + DAILY_INFO_DY;
            // Info hover works on locked chests too, but not while a dropdown is open or outside
            // the content area.
            boolean infoHovered = !settingsOpen && !themePickerOpen
                    && mouseX >= infoX && mouseX <= infoX + DAILY_INFO_SIZE
                    && mouseY >= infoY && mouseY <= infoY + DAILY_INFO_SIZE
                    && mouseY >= contentAreaTop && mouseY <= contentAreaBottom;
            int infoBg = infoHovered ? -9807218 : -12962730;
            guiGraphics.fill(infoX, infoY, infoX + DAILY_INFO_SIZE, infoY + DAILY_INFO_SIZE, infoBg);
            guiGraphics.fill(infoX, infoY, infoX + DAILY_INFO_SIZE, infoY + 1, -7701840);
            guiGraphics.fill(infoX, infoY + DAILY_INFO_SIZE - 1, infoX + DAILY_INFO_SIZE, infoY + DAILY_INFO_SIZE, -7701840);
            guiGraphics.fill(infoX, infoY, infoX + 1, infoY + DAILY_INFO_SIZE, -7701840);
            guiGraphics.fill(infoX + DAILY_INFO_SIZE - 1, infoY, infoX + DAILY_INFO_SIZE, infoY + DAILY_INFO_SIZE, -7701840);
            guiGraphics.drawCenteredString(this.font, Component.literal(infoHovered ? "§fi" : "§7i"),
                    infoX + DAILY_INFO_SIZE / 2 + 1, infoY + 1, 0xFFFFFF);
            // Only the last hovered info box of the frame is kept; boxes do not overlap, so at
            // most one matches.
            if (infoHovered) hoveredInfoChest = dc;

            // State text below the chest
            Component belowText;
            // The state text follows a fixed priority: countdown, claimed, claimable, shards
            // missing (with the missing amount), otherwise locked.
            if (dc.showCountdown()) {
                belowText = Component.literal("§7" + formatCountdown(dc.countdownMs()));
            } else if (chestOpen) {
                belowText = Component.translatable("ranksystem.gui.daily.btn_claimed");
            } else if (chestCanClaim) {
                belowText = Component.translatable("ranksystem.gui.daily.btn_claim");
            } else if (shardsMissing) {
                belowText = Component.translatable("ranksystem.gui.daily.btn_shards_missing",
                        colored(dc.summary().minOreShards - data.currentPoints, ChatFormatting.RED));
            } else {
                belowText = Component.translatable("ranksystem.gui.daily.btn_locked");
            }
            guiGraphics.drawCenteredString(this.font, belowText, cx, top + DAILY_TEXT_DY, 0xFFFFFF);

            guiGraphics.pose().popPose();
        }

        // Reward tab: the gold "claim all" chest.
        if (currentTab == TAB_BELOHNUNGEN) {
            // Open state of the claim-all chest depends on the local click time and whether
            // rewards are still pending.
            boolean hasPending = !data.pendingRewards.isEmpty();
            Long allStart = chestAnimStart.get(CHEST_KEY_ALL);
            long allAge = allStart != null ? System.currentTimeMillis() - allStart : -1;
            // While rewards are still pending, the open state lasts at most 10s.
            boolean animActive = allStart != null && (!hasPending || allAge <= 10_000L);
            // The lid opens over 600 ms after a click and stays open while the click entry is
            // active; otherwise it is closed.
            float openness = animActive ? Math.min(1f, allAge / (float) CHEST_ANIM_MS) : 0f;
            // Clickable only with pending rewards and no claim in the last 10 s, the same check
            // mouseClicked uses.
            boolean clickable = hasPending && claimAllChestClickable();
            boolean rewardChestHovered = clickable && !settingsOpen && !themePickerOpen
                    && mouseX >= rewardChestCX - 26 && mouseX <= rewardChestCX + 26
                    && mouseY >= rewardChestCY - 24 && mouseY <= rewardChestCY + 24
                    && mouseY >= contentAreaTop && mouseY <= contentAreaBottom;
            // Size 42 when hovered, 36 otherwise; the last flag is set when there is nothing to
            // claim and no animation is running.
            RankChestRenderer.render(
                    guiGraphics, rewardChestCX, rewardChestCY, rewardChestHovered ? 42f : 36f,
                    openness, !hasPending && !animActive,
                    RankChestRenderer.TEXTURE_GOLD);
            // Label priority: claim prompt, then claimed while the animation is active, otherwise
            // a "nothing to claim" text.
            Component rewardChestText = clickable
                    ? Component.translatable("ranksystem.gui.rewards.btn_claim")
                    : (animActive
                        ? Component.translatable("ranksystem.gui.daily.btn_claimed")
                        : Component.translatable("ranksystem.gui.rewards.none"));
            // Lifted to z 250 so the label draws above the chest
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0f, 0f, 250f);
            guiGraphics.drawCenteredString(this.font, rewardChestText, rewardChestCX, rewardChestCY + 30, 0xFFFFFF);
            guiGraphics.pose().popPose();
        }

        // Content text widgets (already at scrolled position)
        for (StringWidget w : contentWidgets) {
            // Content text is drawn after boxes, segments and chests, so it stays on top of them.
            w.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Item icons for reward tiers
        for (IconDraw icon : rewardIcons) {
            // Rangliste icons use size 14, so they take the scaled branch.
            if (icon.size != 16) {
                // Custom size: scaled item + count text label
                float s = icon.size / 16f;
                // A 16 px item render scaled by size / 16, e.g. 14 / 16 = 0.875.
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(icon.x, icon.y, 0);
                guiGraphics.pose().scale(s, s, 1f);
                guiGraphics.renderItem(icon.stack, 0, 0);
                guiGraphics.pose().popPose();
                if (icon.countText != null) {
                    // Count text 2 px right of the icon, vertically centred: for size 14 it is 2
                    // px below the icon top.
                    guiGraphics.drawString(this.font, icon.countText,
                            icon.x + icon.size + 2, icon.y + (icon.size - 9) / 2, 0xFFFFFF, true);
                }
            } else {
                // Standard size: custom count text, or vanilla decorations without one
                guiGraphics.renderItem(icon.stack, icon.x, icon.y);
                if (icon.countText != null) {
                    guiGraphics.drawString(this.font, icon.countText, icon.x + 18, icon.y + 4, 0xFFFFFF, true);
                } else {
                    // Without a custom count text, the stack's own count and decorations are
                    // drawn.
                    guiGraphics.renderItemDecorations(this.font, icon.stack, icon.x, icon.y);
                }
            }
        }

        // Scrollbar, widgets and overlays are drawn unclipped after this.
        guiGraphics.disableScissor();

        // Custom scrollbar (only when content is larger than the content area)
        if (hasScrollbar()) {
            // The handle position and size are derived from scrollOffset and the scroll range on
            // each frame, so they stay in sync with any scroll source.
            int sbx = sbX();
            int handleH = sbHandleH();
            int handleTop = sbHandleTop();
            // Track
            guiGraphics.fill(sbx, contentAreaTop, sbx + SB_W, contentAreaBottom, PANEL_OUTER_BORDER);
            // Dark inner groove, 2 px wide and inset 1 px from the track edges.
            guiGraphics.fill(sbx + 1, contentAreaTop + 1, sbx + 3, contentAreaBottom - 1, PANEL_SHADOW);
            // Handle with bevel
            guiGraphics.fill(sbx, handleTop, sbx + SB_W, handleTop + handleH, PANEL_HIGHLIGHT);
            // 1 px light line on top of the handle.
            guiGraphics.fill(sbx, handleTop, sbx + SB_W, handleTop + 1, 0x60FFFFFF);
        }

        // Buttons render on top
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Tab bevels + icon textures (drawn after super.render as overlay).
        // All 7 tabs share one icon row; the 7th (Admin) only renders for admins.
        drawTabBevel(guiGraphics, panelX, tabSize, currentTab == TAB_RANGLISTE);
        // These bevels and icons are drawn after super.render, so they cover the empty-labelled
        // tab buttons' default look.
        drawTabBevel(guiGraphics, panelX + tabSize + 3, tabSize, currentTab == TAB_DAILY);
        drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 2, tabSize, currentTab == TAB_MULTIPLIKATOR);
        drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 3, tabSize, currentTab == TAB_BELOHNUNGEN);
        drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 4, tabSize, currentTab == TAB_HISTORIE);
        drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 5, tabSize, currentTab == TAB_STATISTIK);
        if (data.isAdmin) drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 6, tabSize, currentTab == TAB_ADMIN);

        // Gear button backing, tinted while its dropdown is open
        drawBevelRect(guiGraphics, gearX, gearY, gearSize, gearSize, settingsOpen ? -14735565 : PANEL_FILL, settingsOpen);
        // Theme-picker button backing - highlighted while its dropdown is open, like the gear
        drawBevelRect(guiGraphics, themeX, gearY, gearSize, gearSize, themePickerOpen ? -14735565 : PANEL_FILL, themePickerOpen);

        // Draw icon textures (after super.render so they appear on top of button backgrounds)
        drawCenteredTexture(guiGraphics, TEX_ICON_RANGLISTE, panelX, currentTab == TAB_RANGLISTE ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_RANGLISTE ? tabSize + 4 : tabSize, 26);
        // Each icon is 26 px and centred in its tab; the active tab's box is 36 px tall and 4 px
        // higher, so its icon moves up with it.
        drawCenteredTexture(guiGraphics, TEX_ICON_DAILY, panelX + tabSize + 3, currentTab == TAB_DAILY ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_DAILY ? tabSize + 4 : tabSize, 26);
        drawCenteredTexture(guiGraphics, TEX_ICON_MULTIPLIKATOR, panelX + (tabSize + 3) * 2, currentTab == TAB_MULTIPLIKATOR ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_MULTIPLIKATOR ? tabSize + 4 : tabSize, 26);
        drawCenteredTexture(guiGraphics, TEX_ICON_BELOHNUNGEN, panelX + (tabSize + 3) * 3, currentTab == TAB_BELOHNUNGEN ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_BELOHNUNGEN ? tabSize + 4 : tabSize, 26);
        drawCenteredTexture(guiGraphics, TEX_ICON_HISTORIE, panelX + (tabSize + 3) * 4, currentTab == TAB_HISTORIE ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_HISTORIE ? tabSize + 4 : tabSize, 26);
        drawCenteredTexture(guiGraphics, TEX_ICON_STATISTIK, panelX + (tabSize + 3) * 5, currentTab == TAB_STATISTIK ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_STATISTIK ? tabSize + 4 : tabSize, 26);
        if (data.isAdmin) drawCenteredTexture(guiGraphics, TEX_ICON_ADMIN, panelX + (tabSize + 3) * 6, currentTab == TAB_ADMIN ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_ADMIN ? tabSize + 4 : tabSize, 26);
        // Gear and theme icons are 22 px, centred in their 26 px buttons.
        drawCenteredTexture(guiGraphics, TEX_ICON_SETTINGS, gearX, gearY, gearSize, gearSize, 22);
        drawCenteredTexture(guiGraphics, TEX_ICON_THEME, themeX, gearY, gearSize, gearSize, 22);

        // Items popping out of opened chests: rise above the chest top, then vanish after POP_TOTAL_MS.
        if (!chestPopItems.isEmpty()) {
            // Pops are drawn outside the scissor, so they can rise above the content area.
            long nowMs = System.currentTimeMillis();
            // Expired items are removed here, in render, because nothing else ages the list.
            chestPopItems.removeIf(p -> nowMs - p.spawnMillis > POP_TOTAL_MS);
            for (ChestPopItem p : chestPopItems) {
                long ageMs = nowMs - p.spawnMillis;
                // Items still waiting for their staggered start are skipped, not drawn early.
                if (ageMs < 0) continue;
                // Rise progress over 900 ms, then held at 1 until removal at 2900 ms.
                float prog = Math.min(1f, ageMs / (float) POP_RISE_MS);
                // Ease-out curve: at half time the item is already 20 * (1 - 0.25) = 15 px up, and
                // it ends 20 px above its start.
                float rise = 20f * (1f - (1f - prog) * (1f - prog)); // fast rise, gentle settle
                // The item reaches full size at a quarter of the rise, 225 ms after spawning.
                float popScale = Math.min(1f, prog * 4f); // quick pop-in
                guiGraphics.pose().pushPose();
                // The 8 px offset times (1 - scale) keeps the shrinking 16 px icon centred on its
                // final spot; z 260 puts it above the chest labels at 250.
                guiGraphics.pose().translate(p.x + 8f * (1f - popScale),
                        p.y - rise + 8f * (1f - popScale), 260f);
                guiGraphics.pose().scale(popScale, popScale, 1f);
                guiGraphics.renderItem(p.stack, 0, 0);
                guiGraphics.pose().popPose();
            }
        }

        // Pulsierende Outline an Tabs mit abholbaren Belohnungen
        if (isDailyChestClaimable()) drawTabPulse(guiGraphics, TAB_DAILY);
        // The rewards tab pulses only while rewards are pending and the claim-all chest accepts a
        // click.
        if (!data.pendingRewards.isEmpty() && claimAllChestClickable()) drawTabPulse(guiGraphics, TAB_BELOHNUNGEN);

        // Info panel on top of everything (separate pass so icons can't overdraw it)
        if (hoveredInfoChest != null && currentTab == TAB_DAILY) {
            // Drawn after the pops so the popup, at z 280, is never covered by them.
            drawDailyInfoPanel(guiGraphics, hoveredInfoChest);
        }

        // Modal dropdowns (settings + theme-picker) render in their own pass with pose push,
        // otherwise the TabButton and content widget at the same position would overdraw the dropdown.
        if (settingsOpen || themePickerOpen) {
            // Everything in this pass sits at z 320 or higher, above content widgets, tab art and
            // pop items.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 320);

            // Settings-dropdown backings: outer border + panel
            if (settingsOpen) {
                // Same geometry as buildSettingsDropdown, framed 4 px outside the button column.
                int sdW = 160, sdBtnH = 16, sdGap = 2, sdRows = 6;
                int sdX = panelX + panelW - sdW;
                int sdY = gearY + gearSize + 2;
                // 6 * 16 + 5 * 2 = 106 px, matching the button rows.
                int sdH = sdRows * sdBtnH + (sdRows - 1) * sdGap;
                guiGraphics.fill(sdX - 4, sdY - 4, sdX + sdW + 4, sdY + sdH + 4, -15724520);
                guiGraphics.fill(sdX - 4, sdY - 4, sdX + sdW + 4, sdY - 4 + 1, -12962730);
                guiGraphics.fill(sdX - 4, sdY + sdH + 3, sdX + sdW + 4, sdY + sdH + 4, -12962730);
                guiGraphics.fill(sdX - 4, sdY - 4, sdX - 4 + 1, sdY + sdH + 4, -12962730);
                guiGraphics.fill(sdX + sdW + 3, sdY - 4, sdX + sdW + 4, sdY + sdH + 4, -12962730);
            }

            // Theme-picker dropdown backings
            if (themePickerOpen) {
                int tpSwatch = 18, tpGap = 3, tpPerRow = 4;
                // Same 89 px width and 47 px height as buildThemePicker, framed 2 px outside.
                int tpW = tpPerRow * tpSwatch + (tpPerRow - 1) * tpGap + 8;
                int tpRows = (THEMES.length + tpPerRow - 1) / tpPerRow;
                int tpH = tpRows * tpSwatch + (tpRows - 1) * tpGap + 8;
                int tpX = themeX + gearSize - tpW;
                int tpY = gearY + gearSize + 2;
                guiGraphics.fill(tpX - 2, tpY - 2, tpX + tpW + 2, tpY + tpH + 2, -15724520);
                guiGraphics.fill(tpX - 2, tpY - 2, tpX + tpW + 2, tpY - 2 + 1, -12962730);
                guiGraphics.fill(tpX - 2, tpY + tpH + 1, tpX + tpW + 2, tpY + tpH + 2, -12962730);
                guiGraphics.fill(tpX - 2, tpY - 2, tpX - 2 + 1, tpY + tpH + 2, -12962730);
                guiGraphics.fill(tpX + tpW + 1, tpY - 2, tpX + tpW + 2, tpY + tpH + 2, -12962730);
            }

            // Dropdown buttons after the backings, with raised Z so they render above
            guiGraphics.pose().translate(0, 0, 10);
            // These buttons were registered with addWidget only, so this is the only place they
            // are drawn; z goes up by another 10 to sit above the backings.
            for (AbstractWidget w : overlayWidgets) {
                w.render(guiGraphics, mouseX, mouseY, partialTick);
            }

            // Theme-swatches: color + selection border ring
            for (SwatchPreview sw : themeSwatchPreviews) {
                // The swatch colour is filled over the empty-labelled button, then framed.
                guiGraphics.fill(sw.x, sw.y, sw.x + sw.size, sw.y + sw.size, sw.color);
                // The selected theme gets a 2 px opaque white frame, the others a 1 px translucent
                // one.
                int borderColor = sw.selected ? 0xFFFFFFFF : 0x80FFFFFF;
                int borderW = sw.selected ? 2 : 1;
                guiGraphics.fill(sw.x, sw.y, sw.x + sw.size, sw.y + borderW, borderColor);
                guiGraphics.fill(sw.x, sw.y, sw.x + borderW, sw.y + sw.size, borderColor);
                guiGraphics.fill(sw.x, sw.y + sw.size - borderW, sw.x + sw.size, sw.y + sw.size, borderColor);
                guiGraphics.fill(sw.x + sw.size - borderW, sw.y, sw.x + sw.size, sw.y + sw.size, borderColor);
            }

            // Restores the pose pushed at the start of the overlay pass.
            guiGraphics.pose().popPose();
        }
    }

    /** Pulsierende Outline am Tab-Rand (Hintergrund bleibt frei). */
    private void drawTabPulse(GuiGraphics guiGraphics, int tabId) {
        // Uses the tab id as the slot index, matching the tab layout of 35 px per slot.
        int ts = 32;
        int tx = panelX + (ts + 3) * tabId;
        int tpy = (currentTab == tabId) ? tabBarY - 4 : tabBarY;
        int th = (currentTab == tabId) ? ts + 4 : ts;
        // Sine with about a 1.57 s period; alpha swings from 0x5A (90) to 0x5A + 0xA5 = 0xFF
        // (255).
        float pulse = (float) (Math.sin(System.currentTimeMillis() / 250.0) * 0.5 + 0.5);
        int alpha = 0x5A + (int) (pulse * 0xA5);
        // The alpha goes into the top byte and the RGB stays fixed.
        int pulseColor = (alpha << 24) | 0x00F5D76E;
        // Four 2 px strips straddle the tab edge by 1 px on each side, so only the outline pulses
        // and the icon stays uncovered.
        guiGraphics.fill(tx - 1, tpy - 1, tx + ts + 1, tpy + 1, pulseColor);
        guiGraphics.fill(tx - 1, tpy + th - 1, tx + ts + 1, tpy + th + 1, pulseColor);
        guiGraphics.fill(tx - 1, tpy + 1, tx + 1, tpy + th - 1, pulseColor);
        guiGraphics.fill(tx + ts - 1, tpy + 1, tx + ts + 1, tpy + th - 1, pulseColor);
    }

    /** Gibt es irgendeine freigeschaltete, unabgeholte Tages-Truhe? */
    private boolean isDailyChestClaimable() {
        // Nothing is claimable while the event is inactive, matching the unlocked rule in
        // buildDailyTab.
        if (!data.active) return false;
        for (RankGuiData.DailyDaySummary ds : data.dailyAllDays) {
            // Same conditions as a claimable chest in render: unlocked, not claimed by the server
            // or in this session, and not below the shard minimum.
            if (ds.day <= data.dailyCurrentDay && !ds.claimed
                    && !chestLocallyClaimed.contains(ds.day)
                    // Min-Erz-Sperre: unter der Schwelle nicht als abholbar markieren.
                    && !(ds.minOreShards > 0 && data.currentPoints < ds.minOreShards)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reward-preview popup for one daily chest: lists reward items (icon + name + count),
     * MP, Erzsplitter points, temp bonus and the minimum shard requirement. Rendered as a
     * final overlay pass.
     */
    private void drawDailyInfoPanel(GuiGraphics g, DailyChestDraw dc) {
        // The popup sizes itself to its lines and is drawn above everything except the dropdowns.
        RankGuiData.DailyDaySummary ds = dc.summary();

        // Build content lines first, then size the box to the widest one.
        List<InfoLine> lines = new ArrayList<>();
        // One line per reward item with its icon, display name and count of at least 1; ids that
        // fail to parse are skipped.
        for (RankGuiData.DailyRewardItemInfo di : ds.items) {
            try {
                ItemStack stack = new ItemStack(
                        BuiltInRegistries.ITEM.get(ResourceLocation.parse(di.item)),
                        Math.max(1, di.count));
                lines.add(new InfoLine(stack,
                        Component.literal("§f").append(stack.getHoverName())
                                .append(" §7x" + Math.max(1, di.count)), false));
            } catch (Exception ignored) { /* unknown item id */ }
        }
        // Only positive values create lines; the two lines with erzIcon true get the shard texture
        // after their text.
        if (ds.multiPoints > 0) lines.add(new InfoLine(null, Component.literal("§b+" + ds.multiPoints + " MP"), false));
        if (ds.points > 0) {
            // The text ends with a space, and the icon is placed 1 px after the measured text.
            lines.add(new InfoLine(null, Component.literal("§a+" + ds.points + " "), true));
        }
        if (ds.tempBonus > 0) lines.add(new InfoLine(null, Component.literal("§d+x" + ds.tempBonus + " Bonus"), false));
        if (ds.minOreShards > 0) {
            lines.add(new InfoLine(null, Component.literal("§7Min. " + ds.minOreShards + " "), true));
        }
        // A placeholder keeps the popup from being empty.
        if (lines.isEmpty()) lines.add(new InfoLine(null, Component.literal("§8- keine Belohnungen -"), false));

        Component title = Component.literal("§e§lTag " + ds.day);
        // A row may hold an item icon, the text and a trailing erzsplitter icon.
        final int ICON = 14;
        // Rows are 14 px, the height of the scaled item icon.
        final int ROW_H = 14;
        final int erzIconW = erzsplitterIconWidth(ERZSPLITTER_ICON_H);
        // Width starts at the title and grows to the widest row, counting icon, text and inline
        // shard icon.
        int w = font.width(title);
        for (InfoLine l : lines) {
            w = Math.max(w, (l.stack() != null ? ICON + 6 : 0) + font.width(l.text())
                    + (l.erzIcon() ? erzIconW + 1 : 0));
        }
        // 6 px padding on each side.
        w += 12;
        // 8 px padding plus a 12 px title area plus 14 px per row: three rows give 8 + 12 + 42 =
        // 62 px.
        int h = 8 + 12 + lines.size() * ROW_H;

        // Anchor to the hovered chest (right side, flip left near the screen edge).
        int px = dc.cx() + 26;
        // Opens to the right of the chest; if that would cross the screen edge (4 px margin), it
        // opens to the left instead.
        if (px + w > this.width - 4) px = dc.cx() - 26 - w;
        // Starts level with the info box and is clamped to stay 4 px inside the top and bottom
        // screen edges.
        int py = Math.max(4, Math.min(dc.top() + DAILY_INFO_DY - 4, this.height - h - 4));

        // z = 280: above the pop-out items (260).
        g.pose().pushPose();
        // z 280 lies above the pop-out items (260) and below the dropdown pass (320).
        g.pose().translate(0f, 0f, 280f);

        // Translucent background with a 1 px frame.
        g.fill(px, py, px + w, py + h, -267384808);
        int bc = -7708984;
        g.fill(px, py, px + w, py + 1, bc);
        g.fill(px, py + h - 1, px + w, py + h, bc);
        g.fill(px, py + 1, px + 1, py + h - 1, bc);
        g.fill(px + w - 1, py + 1, px + w, py + h - 1, bc);

        g.drawString(this.font, title, px + 6, py + 5, 0xFFFFFF, true);
        // First row starts 17 px below the popup top, under the title.
        int ly = py + 8 + 9;
        for (InfoLine l : lines) {
            int lx = px + 6;
            // Item rows shift their text right by the icon width plus 6 px.
            if (l.stack() != null) {
                // Item icon scaled 16px -> 14px.
                g.pose().pushPose();
                // Raised 2 px so the scaled 14 px icon is centred on the text line.
                g.pose().translate(lx, ly - 2, 0f);
                g.pose().scale(ICON / 16f, ICON / 16f, 1f);
                g.renderItem(l.stack(), 0, 0);
                g.pose().popPose();
                lx += ICON + 6;
            }
            // Text is drawn 1 px lower than the row top, matching the icon's centre.
            g.drawString(this.font, l.text(), lx, ly + 1, 0xFFFFFF, true);
            if (l.erzIcon()) {
                // Blit the erzsplitter texture inline right after the line's text.
                float sx = erzIconW / (float) ERZSPLITTER_SRC_W;
                // Same crop and scaling as drawTierIcon, inlined here.
                float sy = ERZSPLITTER_ICON_H / (float) ERZSPLITTER_SRC_H;
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                g.pose().pushPose();
                // Placed 1 px after the text, 1 px higher than the text for optical centring.
                g.pose().translate(lx + font.width(l.text()) + 1, ly + 1 + ERZSPLITTER_ICON_Y_OFFSET, 0f);
                g.pose().scale(sx, sy, 1f);
                g.blit(TEX_ICON_ERZSPLITTER, 0, 0,
                        (float) ERZSPLITTER_SRC_X, (float) ERZSPLITTER_SRC_Y,
                        ERZSPLITTER_SRC_W, ERZSPLITTER_SRC_H,
                        ERZSPLITTER_TEX_W, ERZSPLITTER_TEX_H);
                g.pose().popPose();
                RenderSystem.disableBlend();
            }
            // Rows advance by 14 px whether or not they have an icon.
            ly += ROW_H;
        }

        g.pose().popPose();
    }

    /**
     * Draws a whole 512x512 texture scaled to an iconSize square, centred in the given box.
     */
    private void drawCenteredTexture(GuiGraphics guiGraphics, ResourceLocation texture, int boxX, int boxY, int boxW, int boxH, int iconSize) {
        int x = boxX + (boxW - iconSize) / 2;
        int y = boxY + (boxH - iconSize) / 2;
        // Example: a 26 px icon in a 32 px tab sits 3 px in and is scaled by 26 / 512, about
        // 0.051.
        float scale = iconSize / 512.0f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0);
        guiGraphics.pose().scale(scale, scale, 1.0f);
        guiGraphics.blit(texture, 0, 0, 0, 0, 512, 512, 512, 512);
        guiGraphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    // === Scrolling ===

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 14 px; scrolling up (positive scrollY) lowers the offset.
        scrollOffset -= scrollY * 14;
        // Clamped to 0..max, so scrolling past either end has no effect.
        scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll()));
        // Positions are baked at build time, so scrolling requires a full rebuild.
        buildAllWidgets();
        return true;
    }

    /**
     * Handles scrollbar grabbing and clicks on the daily chests and the "claim all" chest,
     * which are drawn rects rather than widgets.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scrollbar: grab the handle, or jump to the clicked track position.
        if (button == 0 && hasScrollbar()) {
            // The scrollbar gets the first chance at a left click, before chests and widgets.
            int sbx = sbX();
            if (mouseX >= sbx && mouseX <= sbx + SB_W) {
                int handleTop = sbHandleTop();
                int handleH = sbHandleH();
                // A click on the handle starts a drag that mouseDragged continues from these start
                // values.
                if (mouseY >= handleTop && mouseY <= handleTop + handleH) {
                    isDraggingScrollbar = true;
                    scrollbarDragStartY = mouseY;
                    scrollbarDragStartOffset = scrollOffset;
                    return true;
                }
                // A click elsewhere on the track jumps so that the handle centre lands under the
                // mouse.
                if (mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
                    int trackH = contentAreaBottom - contentAreaTop;
                    int maxScroll = getMaxScroll();
                    // Center the handle under the click, clamped to the track
                    double ratio = ((mouseY - contentAreaTop) - handleH / 2.0) / (trackH - handleH);
                    // Example: track 168 px, handle 86 px, scroll range 158; a click 84 px below
                    // the top gives (84 - 43) / 82 = 0.5, so the offset becomes 79.
                    scrollOffset = Math.max(0, Math.min(maxScroll, ratio * maxScroll));
                    buildAllWidgets();
                    return true;
                }
            }
        }
        // Chest clicks are ignored while a dropdown is open, so clicks on dropdown buttons over a
        // chest are not taken as claims.
        if (button == 0 && currentTab == TAB_DAILY && !settingsOpen && !themePickerOpen
                && mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
            for (DailyChestDraw dc : dailyChests) {
                // The same open and shard rules as render, so only chests that look claimable
                // react.
                boolean open = dc.summary().claimed || chestLocallyClaimed.contains(dc.summary().day);
                // minOreShards-Gate: unter der Schwelle ist die Truhe nicht anklickbar.
                boolean shardsMissing = dc.summary().minOreShards > 0 && data.currentPoints < dc.summary().minOreShards;
                // Locked, already opened and shard-blocked chests are skipped, leaving the click
                // for other handlers.
                if (!dc.unlocked() || open || shardsMissing) continue;
                int chestCX = dc.cx();
                int chestCY = dc.top() + DAILY_CHEST_DY;
                // The hit box is 32 x 30 px around the chest centre, matching the hover test in
                // render.
                if (mouseX >= chestCX - 16 && mouseX <= chestCX + 16
                        && mouseY >= chestCY - 15 && mouseY <= chestCY + 15) {
                    onDailyChestClicked(dc, chestCX, chestCY);
                    return true;
                }
            }
        }
        // Same conditions as the claimable state in render: pending rewards, no recent claim, no
        // open dropdown, inside the content area and within the 52 x 48 px chest box.
        if (button == 0 && currentTab == TAB_BELOHNUNGEN && !settingsOpen && !themePickerOpen
                && !data.pendingRewards.isEmpty() && claimAllChestClickable()
                && mouseY >= contentAreaTop && mouseY <= contentAreaBottom
                && mouseX >= rewardChestCX - 26 && mouseX <= rewardChestCX + 26
                && mouseY >= rewardChestCY - 24 && mouseY <= rewardChestCY + 24) {
            onClaimAllChestClicked(rewardChestCX, rewardChestCY);
            return true;
        }
        // Anything not handled above goes to the normal widget handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Daily chest: sends the claim, starts the open animation and pops out the day's items. */
    private void onDailyChestClicked(DailyChestDraw dc, int chestCX, int chestCY) {
        // The claim request goes out first; everything after it is local presentation until the
        // next sync.
        PacketDistributor.sendToServer(new RankNetworking.ClaimDailyRewardPayload(dc.summary().day));
        // Starts the lid animation and marks the day as claimed in this session;
        // reconcileChestState later keeps or undoes this from server data.
        chestAnimStart.put(dc.summary().day, System.currentTimeMillis());
        chestLocallyClaimed.add(dc.summary().day);
        playChestOpenSound();

        List<ItemStack> stacks = new ArrayList<>();
        for (RankGuiData.DailyRewardItemInfo di : dc.summary().items) {
            try {
                // One stack per configured item for the pop-out effect; counts are not shown, and
                // ids that fail to parse are skipped.
                stacks.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(di.item))));
            } catch (Exception ignored) { /* unknown item id */ }
        }
        // Items rise from 16 px above the chest centre, about the chest's top.
        spawnChestPops(chestCX, chestCY - 16, stacks);
    }

    /**
     * "Claim all" chest: the server pays all pending rewards; the pop-outs show the items of
     * the tier belonging to the rank of the first pending reward.
     */
    private void onClaimAllChestClicked(int chestCX, int chestCY) {
        // One request claims everything pending; the click time both drives the lid and blocks
        // further clicks for 10 s.
        PacketDistributor.sendToServer(new RankNetworking.ClaimAllRewardsPayload());
        chestAnimStart.put(CHEST_KEY_ALL, System.currentTimeMillis());
        playChestOpenSound();

        List<ItemStack> stacks = new ArrayList<>();
        if (!data.pendingRewards.isEmpty()) {
            // The pop-outs preview only the first pending reward's tier, computed from its rank
            // with tierForRank.
            int tier = tierForRank(data.pendingRewards.get(0).rank);
            for (RankGuiData.RewardTierInfo t : data.rewards) {
                // Uses the first reward entry whose tier matches, then stops.
                if (t.tier != tier) continue;
                for (RankGuiData.RewardItemInfo ri : t.items) {
                    try {
                        stacks.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ri.item))));
                    } catch (Exception ignored) { /* unknown item id */ }
                }
                break;
            }
        }
        // The larger gold chest's top is about 26 px above its centre.
        spawnChestPops(chestCX, chestCY - 26, stacks);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a drag that started on the handle moves the scroll position.
        if (isDraggingScrollbar && button == 0) {
            int trackH = contentAreaBottom - contentAreaTop;
            int maxScroll = getMaxScroll();
            int handleH = sbHandleH();
            double delta = mouseY - scrollbarDragStartY;
            // Handle movement is scaled to the scroll range: with an 82 px free track and a range
            // of 158, dragging 41 px moves the content 79 px.
            double ratio = delta / (trackH - handleH);
            // Computed from the grab-time offset, so rounding does not accumulate over many drag
            // events.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollbarDragStartOffset + ratio * maxScroll));
            buildAllWidgets();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the left button always ends a scrollbar drag, wherever the mouse is.
        if (isDraggingScrollbar && button == 0) {
            isDraggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private int getMaxScroll() {
        // contentMaxY is an absolute Y; content starts at panelY + 40, plus a 12px bottom margin.
        int visibleH = contentAreaBottom - contentAreaTop;
        // Example: contentMaxY 400, panelY 46, visible height 168 gives 400 - 46 - 40 - 168 + 12 =
        // 158; short content gives 0.
        return Math.max(0, contentMaxY - panelY - 40 - visibleH + 12);
    }

    private boolean hasScrollbar() {
        // No scrollbar is drawn or grabbed when everything fits.
        return getMaxScroll() > 0;
    }

    /**
     * 6 px in from the panel's right edge, inside the bevel.
     */
    private int sbX() { return panelX + panelW - 6; }

    /** Scrollbar handle height — proportional to visible ratio of the content area. */
    private int sbHandleH() {
        int trackH = contentAreaBottom - contentAreaTop;
        int maxScroll = getMaxScroll();
        if (maxScroll <= 0) return trackH;
        // Handle size is track * track / (track + range), at least 14 px: 168 * 168 / 326 gives 86
        // px.
        return Math.max(14, (trackH * trackH) / (trackH + maxScroll));
    }

    private int sbHandleTop() {
        int trackH = contentAreaBottom - contentAreaTop;
        int maxScroll = getMaxScroll();
        if (maxScroll <= 0) return contentAreaTop;
        // Handle top moves linearly with the offset: at offset 79 of 158 it sits (168 - 86) * 0.5
        // = 41 px below the track top.
        return contentAreaTop + (int) ((trackH - sbHandleH()) * scrollOffset / maxScroll);
    }

    // === Drawing helpers ===

    /** Fills a rect with its four r x r corners cut off. */
    private void fillChamfered(GuiGraphics guiGraphics, int x, int y, int w, int h, int color, int r) {
        // Empty or negative sizes draw nothing.
        if (w <= 0 || h <= 0) return;
        // The corner size is clamped to half the shorter side, so the three strips never overlap
        // inverted.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        // One full-height middle strip plus two shorter side strips leave r x r gaps at each
        // corner.
        guiGraphics.fill(x + r, y, x + w - r, y + h, color);        // middle strip (full height)
        guiGraphics.fill(x, y + r, x + r, y + h - r, color);        // left strip
        guiGraphics.fill(x + w - r, y + r, x + w, y + h - r, color); // right strip
    }

    /** Linear blend of two RGB colors; factor 0=base, 1=overlay. Result is fully opaque. */
    private static int blendColor(int base, int overlay, float t) {
        // Channels are extracted from the low 24 bits; both inputs' alpha is ignored.
        int br = (base >> 16) & 0xFF, bg = (base >> 8) & 0xFF, bb = base & 0xFF;
        int or = (overlay >> 16) & 0xFF, og = (overlay >> 8) & 0xFF, ob = overlay & 0xFF;
        int r = (int) (br + (or - br) * t);
        int g = (int) (bg + (og - bg) * t);
        int b = (int) (bb + (ob - bb) * t);
        // Each channel moves linearly: 0x20 toward 0xFF with t = 0.5 gives 32 + 223 * 0.5 = 143;
        // the result is always fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Dark top and left edges with light bottom and right edges, the reverse of drawBevelRect, so
     * the area looks recessed.
     */
    private void drawSunkenRect(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.fill(x, y, x + w, y + h, PANEL_SHADOW);
        guiGraphics.fill(x, y, x + w, y + 2, PANEL_OUTER_BORDER);
        guiGraphics.fill(x, y + 2, x + 2, y + h, PANEL_OUTER_BORDER);
        guiGraphics.fill(x, y + h - 2, x + w, y + h, PANEL_HIGHLIGHT);
        guiGraphics.fill(x + w - 2, y, x + w, y + h, PANEL_HIGHLIGHT);
    }

    /**
     * Uses the same raised geometry as addTabButton, so the bevel covers the active button
     * exactly.
     */
    private void drawTabBevel(GuiGraphics guiGraphics, int x, int tabSize, boolean active) {
        int y = active ? tabBarY - 4 : tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        drawBevelRect(guiGraphics, x, y, tabSize, h, active ? TAB_ACTIVE : TAB_INACTIVE, active);
    }

    /**
     * Pressed swaps the highlight and shadow edges, which makes open toggles and the active tab
     * look pushed in.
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

    private String formatRemaining(long millis) {
        // Past end times are shown as zero rather than as negative values.
        if (millis < 0) millis = 0;
        // All three units are always shown: 90061000 ms becomes 1d 1h 1m.
        long days = millis / (24 * 60 * 60 * 1000);
        long hours = (millis / (60 * 60 * 1000)) % 24;
        long minutes = (millis / (60 * 1000)) % 60;
        return days + "d " + hours + "h " + minutes + "m";
    }

    // === Lifecycle ===

    @Override
    public void onClose() {
        // Tells the server the screen has closed, mirroring the open notice sent from init.
        PacketDistributor.sendToServer(new RankNetworking.GuiOpenStatePayload(false));
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is shown.
        return false;
    }
}
