/*
 * Drives the mod's client GUI through a scripted client and host. It covers the rank screen tabs,
 * settings and theme sync, chest claims with their lid animation, admin fields, the HUD sidebar
 * layer and the sidebar position screen. The tests change server state through command(),
 * RankBoardManager calls and host.tick, and read the client through the static mc. The helpers at
 * the bottom find widgets by message or tooltip text, click their centers, retype edit boxes and
 * turn the last rendered frame into plain text. textsOf only reads the last frame, so drawn or
 * textAt must render one first.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The championship's client half: key, screen, chests, sidebar layer and position screen (R17-R21). */
class RankScreenTest extends HostTest {
    static final long DAY = 24 * 3600_000L;
    /**
     * Held statically, so every test and helper here drives the one client instance.
     */
    static final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void noSidebarDataYet() {
        // Cleared before each test so getLatestData and the sidebar layer show only data that test
        // produced.
        RankSidebarClientHandler.clear();
    }

    @Test
    void boundKeyRunsRankGuiAndUnboundDoesNothing() {
        // Nothing is bound to K yet, so the press is expected to go unhandled and leave no screen
        // after a tick.
        assertFalse(mc.pressKey("K"));
        host.tick(1);
        assertNull(mc.screen);
        try {
            // The finally puts the binding back to unknown, so later tests on the same static
            // client find K unbound even when an assertion here fails.
            mc.bindKey("key.ranksystem.open_rank_gui", "K");
            assertTrue(mc.pressKey("K"));
            host.tick(1);
            assertInstanceOf(RankGuiScreen.class, mc.screen);
        } finally {
            mc.bindKey("key.ranksystem.open_rank_gui", "key.keyboard.unknown");
        }
    }

    @Test
    void eachTabBuildsItsContentFromTheDataAndScrolls() {
        ServerPlayer alex = host.join("Alex");
        RankBoardManager.startRank();
        RankBoardManager.adminGivePoints(player, 120);
        RankBoardManager.adminGivePoints(alex, 300);
        RankBoardManager.endRank(false);
        // The second round started two days and one minute ago (172,860,000 ms), which the daily
        // tab is expected to show as two claimable days.
        RankBoardManager.startRank(true, System.currentTimeMillis() - 2 * DAY - 60_000);
        RankBoardManager.adminGivePoints(player, 40);
        command("rankgui");
        // These 2 points arrive after the screen is open; the row "#1 Dev - 42" (40 + 2) after 20
        // ticks shows the open screen picking up new data.
        RankBoardManager.adminGivePoints(player, 2);
        host.tick(20);
        assertTrue(drawn().contains("▶ #1 Dev - 42"), drawn());
        click("Tägliche Belohnung");
        String daily = drawn();
        for (int day = 1; day <= 5; day++) assertTrue(daily.contains("Tag " + day), daily);
        assertEquals(2, textsOf("Abholen!").size(), daily);
        click("Multiplikator");
        assertFalse(widget("Noch nicht genug Multi-Punkte").active);
        click("Belohnungen");
        // Dev ended the first round second, with 120 behind Alex's 300, so a reward for place 2 is
        // listed.
        assertTrue(drawn().contains("Platz 2 - 120 Erz."), drawn());
        click("Historie");
        assertTrue(drawn().contains("#1 Alex - 300"), drawn());
        click("Statistik");
        // 162 is 120 from the first round plus 40 and 2 from the second.
        assertTrue(drawn().contains("Lifetime gesammelt: 162 Erzsplitter"), drawn());

        click("Admin");
        int top = textAt("Bonusschwellen").y();
        int rows = widgets("▼").size();
        // Scrolling down three steps at the screen center (427 of 854 px) moves the content up 42
        // px, 14 px per step, and brings more ▼ rows into view.
        mc.mouseScroll(427, 300, -3);
        assertEquals(top - 42, textAt("Bonusschwellen").y());
        assertTrue(widgets("▼").size() > rows);
        // Ten steps back up would be 140 px, but the content only returns to its first position,
        // so scrolling stops at the top.
        mc.mouseScroll(427, 300, 10);
        assertEquals(top, textAt("Bonusschwellen").y());

        mc.pressKey("ESCAPE");
        // With the client player swapped for Alex's connection, the reopened GUI is expected to
        // lack the Admin tab while Statistik remains.
        mc.player = new LocalPlayer(new ClientPacketListener(alex));
        command("rankgui");
        assertTrue(widgets("Admin").isEmpty());
        assertEquals(1, widgets("Statistik").size());
    }

    @Test
    void settingsThemeAndClosingReachTheServer() {
        command("rankgui");
        // Opening the screen registers the player on the server as having the GUI open; ESC below
        // removes it again.
        assertTrue(RankBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
        click("Einstellungen");
        // Each label shows the setting's state before its click, so each toggle is clicked once
        // under its current label.
        for (String toggle : List.of("Scoreboard: AUS", "Erzsplitter-Anzeige: AN", "Erinnerung: AN", "Größe: Small", "Transparenz: Hoch")) {
            click(toggle);
        }
        assertEquals(List.of(2, 0), List.of(RankSidebarClientHandler.getLatestData().sidebarSize, RankSidebarClientHandler.getLatestData().sidebarOpacity));
        click("Farbthema wählen");
        click("Diamant");
        // Parses the server's sync JSON with the client's own parser, so this checks stored server
        // state rather than the screen: board on, action bar and reminder off, theme 7 for
        // Diamant.
        RankGuiData synced = RankGuiData.fromJson(RankBoardManager.buildSyncJson(player));
        assertEquals(List.of(true, false, false, 7), List.of(synced.boardEnabled, synced.actionbarEnabled, synced.reminderEnabled, synced.guiTheme));
        assertTrue(widgets("Diamant").isEmpty());
        mc.pressKey("ESCAPE");
        assertNull(mc.screen);
        assertFalse(RankBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
    }

    @Test
    void chestClicksClaimAndTheLidFollowsTheOpenness() throws InterruptedException {
        RankBoardManager.setTierMultiPoints(1, 20);
        RankBoardManager.startRank();
        RankBoardManager.adminGivePoints(player, 10);
        RankBoardManager.endRank(false);
        // One day and a minute into the new round, so day 1 is claimable; the ended round's 10
        // points leave a pending reward for the Belohnungen tab.
        RankBoardManager.startRank(true, System.currentTimeMillis() - DAY - 60_000);
        command("rankgui");
        click("Tägliche Belohnung");
        // The chest is drawn 38 px below the Tag 1 label.
        clickChest("Tag 1", 38);
        assertFalse(RankBoardManager.canClaimDailyDay(player.getUUID(), 1));
        assertTrue(drawn().contains("✔ Abgeholt"), drawn());
        // Drains what the first claim sent, so the next call shows only what a second click on the
        // claimed day brings: nothing.
        received(player);
        clickChest("Tag 1", 38);
        assertEquals(List.of(), received(player));

        click("Belohnungen");
        drawn();
        // The chest model baked during the frame just drawn; this part is kept and read again
        // after a later frame, which is expected to pose the same lid.
        var lid = mc.getEntityModels().lastBaked(ModelLayers.CHEST).getChild("lid");
        assertEquals(0f, lid.xRot, 1e-6f);
        int items = player.getInventory().items().size();
        clickChest("Alle Belohnungen abholen!", -30);
        assertTrue(player.getInventory().items().size() > items);
        assertTrue(RankBoardManager.getPendingRewards(player.getUUID()).isEmpty());
        // The lid opens over time: 0 before the claim, and after 650 ms it is expected at -π/2,
        // fully open.
        Thread.sleep(650);
        drawn();
        assertEquals((float) -Math.PI / 2, lid.xRot, 1e-5f);
        assertFalse(mc.lastFrame().items().isEmpty());

        click("Multiplikator");
        click("upgraden");
        assertEquals(2, RankBoardManager.getMultiplier(player.getUUID()));
    }

    @Test
    void adminWidgetsSendTheValuesTypedIntoTheirFields() {
        command("rankgui");
        click("Admin");
        List<EditBox> boxes = boxes();
        retype(boxes.get(0), "18");
        retype(boxes.get(1), "30");
        retype(box("Tage"), "3");
        click("Zeitplan speichern");
        assertEquals(List.of(18, 30, 3), List.of(RankBoardManager.getScheduleHour(), RankBoardManager.getScheduleMinute(), RankBoardManager.getScheduleDurationDays()));
        // From here boxes() is read afresh after each click rather than reusing the earlier list;
        // "xx" is not a number, so saving keeps the hour at 18.
        retype(boxes().get(0), "xx");
        click("Zeitplan speichern");
        assertEquals(18, RankBoardManager.getScheduleHour());
        retype(boxes().get(4), "6");
        click("Setzen");
        assertEquals(6, RankBoardManager.getDailyIntervalHours());
        // After 20 ticks the typed 5000 is still there and the field still focused, so the
        // screen's refresh does not reset a field being edited.
        retype(boxes().get(6), "5000");
        host.tick(20);
        assertTrue(boxes().get(6).isFocused() && boxes().get(6).getValue().equals("5000"));
        click("Hinzufügen");
        assertTrue(RankBoardManager.listThresholds().contains("5000"), RankBoardManager.listThresholds());

        mc.mouseScroll(427, 300, -10);
        clickWidget(widgets("▼").get(0));
        retype(box("Multi"), "7");
        // "aus der Hand" takes the main-hand item, so a gold ingot is put there before the click.
        mc.player.setMainHandItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:gold_ingot"))));
        click("aus der Hand");
        click("Speichern");
        assertTrue(RankBoardManager.listDailyRewardItems(1).contains("minecraft:gold_ingot"), RankBoardManager.listDailyRewardItems(1));
        assertTrue(drawn().contains("MP +7"), drawn());

        click("Starten");
        assertTrue(RankBoardManager.isActive());
        assertFalse(widget("Starten").active);
        click("Stoppen");
        assertFalse(RankBoardManager.isActive());
    }

    @Test
    void sidebarLayerDrawsStandingsTimerAndOwnEntryAtItsPosition() {
        RankBoardManager.startRank();
        // P1 to P8 get 101 to 108 points and Dev 5, so Dev stands ninth, yet his own row is drawn
        // with ▶ at #9.
        for (int i = 1; i <= 8; i++) RankBoardManager.adminGivePoints(host.join("P" + i), 100 + i);
        RankBoardManager.adminGivePoints(player, 5);
        RankBoardManager.setBoardEnabled(player, true);
        host.tick(20);
        GuiGraphics hud = layer("rank_sidebar");
        String text = join(hud);
        assertTrue(text.contains("#1 P8 x1 - 108") && text.contains("Verbleibend: ") && text.contains("▶ #9 Dev x1 - 5"), text);
        // Box width at 75 % scale. The first text sits at the box's left edge, 6 px from the right
        // of the 854 px screen, plus 6 px padding scaled to 4.5: for width 120, 854 - 120 - 6 +
        // 4.5 = 732.5, rounded to 733.
        int boxWidth = (int) (RankSidebarOverlay.computeBoxWidth(mc.font, RankSidebarClientHandler.getLatestData()) * 0.75f);
        assertEquals(Math.round(854 - boxWidth - 6 + 6 * 0.75f), hud.texts().get(0).x(), "6 px from the right edge at 75 %");

        RankBoardManager.setSidebarPosition(player, 40, 200);
        host.tick(20);
        // At a stored position of (40, 200) the first text is drawn 5 px right of and 8 px below
        // that corner.
        assertEquals(List.of(40 + 5, 200 + 8), List.of(layer("rank_sidebar").texts().get(0).x(), layer("rank_sidebar").texts().get(0).y()));
        command("rankgui");
        host.tick(1);
        assertTrue(layer("rank_sidebar").texts().isEmpty());
    }

    @Test
    void positionScreenDragsTheBoxWithinTheScreenAndDoneSavesIt() {
        command("rankgui");
        click("Einstellungen");
        click("Sidebar-Position ändern");
        RankSidebarPositionScreen screen = assertInstanceOf(RankSidebarPositionScreen.class, mc.screen);
        // The box starts 6 px from the top right: x = 854 - 160 - 6 = 688 for a 160 px box.
        assertEquals(List.of(854 - 160 - 6, 6), List.of(screen.getBoxX(), screen.getBoxY()));
        host.tick(1);
        assertTrue(join(layer("rank_sidebar")).contains("Vorschau"));
        mc.mouseDrag(700, 10, 300, 200);
        // The drag keeps the grab offset inside the box, 700 - 688 = 12 and 10 - 6 = 4, so the box
        // lands at (288, 196).
        assertEquals(List.of(300 - 12, 200 - 4), List.of(screen.getBoxX(), screen.getBoxY()));
        mc.mouseDrag(300, 200, 900, 700);
        // Dragging past the corner clamps the 160 x 60 box inside the 854 x 480 screen: (694, 420)
        // instead of (888, 696).
        assertEquals(List.of(854 - 160, 480 - 60), List.of(screen.getBoxX(), screen.getBoxY()));
        click("Fertig");
        assertNull(mc.screen);
        assertEquals(List.of(694, 420), List.of(RankBoardManager.getSidebarPosition(player.getUUID())[0], RankBoardManager.getSidebarPosition(player.getUUID())[1]));
    }

    // --- driving the screen as the host does ---

    static List<AbstractWidget> widgets(String text) {
        // Matches Font.plain of the message, or the tooltip text as is, by substring; results keep
        // the screen's child order.
        return mc.screen.children().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c)
                .filter(w -> Font.plain(w.getMessage().getString()).contains(text)
                        || w.getTooltip() != null && w.getTooltip().message().getString().contains(text))
                .collect(Collectors.toList());
    }

    static AbstractWidget widget(String text) {
        List<AbstractWidget> found = widgets(text);
        assertFalse(found.isEmpty(), () -> "no widget \"" + text + "\" in\n" + mc.describeScreen());
        return found.get(0);
    }

    static void click(String text) {
        clickWidget(widget(text));
    }

    static void clickWidget(AbstractWidget w) {
        mc.mouseClick(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    static EditBox box(String name) {
        // Unlike widgets, this needs the exact message; with no such box, orElseThrow fails the
        // test.
        return boxes().stream().filter(b -> b.getMessage().getString().equals(name)).findFirst().orElseThrow();
    }

    static List<EditBox> boxes() {
        return mc.screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList();
    }

    static void retype(EditBox box, String text) {
        // The click focuses the box; backspacing until empty clears the old value before typing.
        clickWidget(box);
        while (!box.getValue().isEmpty()) mc.pressKey("BACKSPACE");
        mc.typeText(text);
    }

    /** Clicks a chest drawn at dy below (or above) its label. */
    static void clickChest(String label, int dy) {
        GuiGraphics.Text t = textAt(label);
        // x is the middle of the label's drawn width, y its top plus dy.
        mc.mouseClick(t.x() + mc.font.width(t.text()) / 2.0, t.y() + dy);
    }

    static String drawn() {
        mc.renderFrame();
        return join(mc.lastFrame());
    }

    static List<GuiGraphics.Text> textsOf(String part) {
        return mc.lastFrame().texts().stream().filter(t -> Font.plain(t.text()).contains(part)).toList();
    }

    static GuiGraphics.Text textAt(String part) {
        drawn();
        List<GuiGraphics.Text> found = textsOf(part);
        assertFalse(found.isEmpty(), () -> "\"" + part + "\" not drawn in\n" + mc.describeScreen());
        return found.get(0);
    }

    static GuiGraphics layer(String id) {
        return mc.lastLayerFrames().get(ResourceLocation.fromNamespaceAndPath("ranksystem", id));
    }

    static String join(GuiGraphics g) {
        return g.texts().stream().map(t -> Font.plain(t.text())).collect(Collectors.joining("\n"));
    }
}
