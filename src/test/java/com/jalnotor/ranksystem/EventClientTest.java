/*
 * Drives the event board's client side as a player would: key presses, clicks on widgets found by
 * their label, the text a screen draws and the sidebar HUD layer. It then checks what each action
 * changed on the server. The click, draw and layer helpers come from RankScreenTest, and the host,
 * player and command sending come from HostTest. Each test starts with an empty client sidebar
 * cache.
 */
package com.jalnotor.ranksystem;

import static com.jalnotor.ranksystem.RankScreenTest.click;
import static com.jalnotor.ranksystem.RankScreenTest.drawn;
import static com.jalnotor.ranksystem.RankScreenTest.join;
import static com.jalnotor.ranksystem.RankScreenTest.layer;
import static com.jalnotor.ranksystem.RankScreenTest.mc;
import static com.jalnotor.ranksystem.RankScreenTest.widget;
import static com.jalnotor.ranksystem.RankScreenTest.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;

/** The event board's client half: key J, screen, sidebar layer and position screen (E12-E15). */
class EventClientTest extends HostTest {

    @BeforeEach
    void noSidebarDataYet() {
        // The sidebar data is held in static client state, so it is cleared here so that a test
        // cannot render data left by an earlier one.
        EventSidebarClientHandler.clear();
    }

    @Test
    void keyJRunsEventGui() {
        assertTrue(mc.pressKey("J"));
        // The key press is handled, but the screen only opens after the next host tick. From then
        // on, the server lists the player as having the GUI open.
        assertNull(mc.screen);
        host.tick(1);
        assertInstanceOf(EventGuiScreen.class, mc.screen);
        assertTrue(EventBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
    }

    @Test
    void tabsUpgradeAndClaimAllWorkFromTheScreen() {
        // Rank 1 is set to grant 20 multi-points. The first event ends with 120 points and leaves
        // a pending reward, and a second event runs with 40 points, so the lifetime total checked
        // below is 120 + 40 = 160.
        EventBoardManager.setTierMultiPoints(1, 20);
        EventBoardManager.startEvent();
        EventBoardManager.adminGivePoints(player, 120);
        EventBoardManager.endEvent(false);
        EventBoardManager.startEvent();
        EventBoardManager.adminGivePoints(player, 40);
        command("eventgui");
        assertTrue(drawn().contains("▶ #1 Dev x1 - 40"), drawn());
        click("Historie");
        assertTrue(drawn().contains("#1 Dev - 120"), drawn());
        click("Statistik");
        assertTrue(drawn().contains("Lifetime gesammelt: 160 Erzsplitter"), drawn());
        click("Multiplikator");
        // Before claiming, the balance is below the upgrade cost, so the button shows this label
        // and is inactive.
        assertFalse(widget("Noch nicht genug Multi-Punkte").active);

        click("Belohnungen");
        assertTrue(drawn().contains("Platz 1 - 120 Erz."), drawn());
        // After claiming, the rewards tab's button turns into an inactive no-reward label, and the
        // multi-points now cover the upgrade to x2.
        click("Alle Belohnungen abholen!");
        assertTrue(EventBoardManager.getPendingRewards(player.getUUID()).isEmpty());
        assertFalse(widget("Keine Belohnung verfügbar").active);
        click("Multiplikator");
        click("Auf x2 upgraden!");
        assertEquals(2, EventBoardManager.getMultiplier(player.getUUID()));
        assertTrue(drawn().contains("Dein aktueller Multiplikator: x2"), drawn());
    }

    @Test
    void settingsThemeAndClosingReachTheServer() {
        command("eventgui");
        click("Einstellungen");
        // Each label is the setting's state before its click, so every click flips it. Afterwards
        // the sidebar data reports size 2 and opacity 0.
        for (String toggle : List.of("Scoreboard: AUS", "Erzsplitter-Anzeige: AN", "Erinnerung: AN", "Größe: Small", "Transparenz: Hoch")) {
            click(toggle);
        }
        EventSidebarData sidebar = EventSidebarClientHandler.getLatestData();
        assertEquals(List.of(2, 0), List.of(sidebar.sidebarSize, sidebar.sidebarOpacity));
        click("Farbthema wählen");
        click("Türkis");
        // Picking a theme closes the picker. The server then reports theme 5 and the flipped
        // toggles.
        assertTrue(widgets("Türkis").isEmpty());
        EventGuiData synced = EventGuiData.fromJson(EventBoardManager.buildSyncJson(player));
        assertEquals(List.of(true, false, false, 5), List.of(synced.boardEnabled, synced.actionbarEnabled, synced.reminderEnabled, synced.guiTheme));
        // Escape closes the screen, and the server removes the player from its GUI-open set.
        mc.pressKey("ESCAPE");
        assertFalse(EventBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
    }

    @Test
    void sidebarLayerDrawsStandingsAndOwnEntryAtItsPosition() {
        EventBoardManager.startEvent();
        // P1 to P8 get 101 to 108 points, so P8 leads with 108 and Dev, with 5, is ninth.
        for (int i = 1; i <= 8; i++) EventBoardManager.adminGivePoints(host.join("P" + i), 100 + i);
        EventBoardManager.adminGivePoints(player, 5);
        EventBoardManager.setBoardEnabled(player, true);
        // Twenty ticks let the periodic sidebar sync reach the client.
        host.tick(20);
        GuiGraphics hud = layer("event_sidebar");
        String text = join(hud);
        assertTrue(text.contains("#1 P8 x1 - 108") && text.contains("Verbleibend: ") && text.contains("▶ #9 Dev x1 - 5"), text);
        // At 75 % scale, the default x is 854 − width − 6 + 6 × 0.75. For example, a scaled width
        // of 120 gives 732.5, which rounds to 733.
        int boxWidth = (int) (EventSidebarOverlay.computeBoxWidth(mc.font, EventSidebarClientHandler.getLatestData()) * 0.75f);
        assertEquals(Math.round(854 - boxWidth - 6 + 6 * 0.75f), hud.texts().get(0).x(), "6 px from the right edge at 75 %");

        EventBoardManager.setSidebarPosition(player, 40, 200);
        host.tick(20);
        // A stored position of (40, 200) puts the first text at (45, 208).
        assertEquals(List.of(45, 208), List.of(layer("event_sidebar").texts().get(0).x(), layer("event_sidebar").texts().get(0).y()));
        command("eventgui");
        host.tick(1);
        // While the event screen is open, the sidebar layer draws nothing.
        assertTrue(layer("event_sidebar").texts().isEmpty());
    }

    @Test
    void positionScreenDragsTheBoxWithinTheScreenAndDoneSavesIt() {
        command("eventgui");
        click("Einstellungen");
        click("Sidebar-Position ändern");
        EventSidebarPositionScreen screen = assertInstanceOf(EventSidebarPositionScreen.class, mc.screen);
        host.tick(1);
        assertTrue(join(layer("event_sidebar")).contains("Vorschau"));
        mc.mouseDrag(700, 10, -50, 100);
        // The test expects the box to stop at x 0 and to move to y 96 after this drag.
        assertEquals(List.of(0, 96), List.of(screen.getBoxX(), screen.getBoxY()));
        // Clicking Fertig closes the screen and stores the box position on the server.
        click("Fertig");
        assertNull(mc.screen);
        assertEquals(0, EventBoardManager.getSidebarPosition(player.getUUID())[0]);
        assertEquals(96, EventBoardManager.getSidebarPosition(player.getUUID())[1]);
    }
}
