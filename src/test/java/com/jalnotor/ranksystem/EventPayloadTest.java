/*
 * Sends the event board's payloads from the client as its screens do, through the registered
 * handlers. It checks the chat answers, the items and entities that appear, and the data that the
 * open screen and the sidebar get back. shown() reads the open screen's private data field through
 * HostTest. pastEvent builds a finished event whose start lies in the past and returns that start
 * time, which the claim payloads take as the event's id. Tests that read shown() first open the
 * screen with the eventgui command.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.jalnotor.ranksystem.EventNetworking.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The event board's payloads, sent as its screens send them, through the registered handlers and back. */
class EventPayloadTest extends HostTest {

    /** What the open event screen got with its last sync. */
    static EventGuiData shown() {
        return shown(EventGuiData.class);
    }

    /** An event (started some ms ago) in which the local player scored, ended without restart; its id. */
    long pastEvent(int points, long startedAgo) {
        // Backdating each start by a different amount gives successive past events distinct ids.
        EventBoardManager.startEvent(true, System.currentTimeMillis() - startedAgo);
        EventBoardManager.adminGivePoints(player, points);
        // The start time is read while the event is still running and then serves as its id.
        long id = EventBoardManager.getStartTime();
        EventBoardManager.endEvent(false);
        return id;
    }

    @Test
    void eventguiOpensTheScreenWithServerDataAndSyncsUpdateItInPlace() {
        EventBoardManager.startEvent();
        command("eventadmin give Dev 30");
        command("eventgui");
        Screen screen = Minecraft.getInstance().screen;
        assertInstanceOf(EventGuiScreen.class, screen);
        assertEquals(List.of(true, 30), List.of(shown().active, shown().ownPoints));
        command("eventadmin give Dev 20");
        // Running the command again refreshes the open screen in place instead of replacing it.
        command("eventgui");
        assertSame(screen, Minecraft.getInstance().screen);
        assertEquals(50, shown().ownPoints);
    }

    @Test
    void claimAndUpgradePayloadsAnswerAndSync() {
        long first = pastEvent(10_000, 2000); // reaches the x2 bonus threshold
        pastEvent(50, 1000);
        command("eventgui");
        // Marks everything received so far as seen, so text() only returns the answers to the
        // payloads below.
        received(player);
        send(new ClaimRewardPayload(first));
        String got = text(player);
        assertTrue(got.contains("Belohnung abgeholt! (Platz 1, 10000 Punkte, x2 Bonus)")
                && got.contains("+8 Multi-Punkte (Gesamt: 8)"), got);
        // A successful claim spawns five firework rockets.
        assertEquals(5, player.serverLevel().getAllEntities().stream().filter(e -> e instanceof FireworkRocketEntity).count());
        // The same id a second time is refused, because the reward is no longer pending.
        send(new ClaimRewardPayload(first));
        assertTrue(text(player).contains("Diese Belohnung ist nicht (mehr) verfügbar."));
        send(new ClaimAllRewardsPayload());
        assertTrue(text(player).contains("1 Belohnung(en) abgeholt!"));
        int blocks = player.getInventory().items().stream().filter(s -> s.getItem() == Items.DIAMOND_BLOCK).mapToInt(s -> s.getCount()).sum();
        // Nine diamond blocks from the two claims together, 8 + 8 = 16 multi-points, and no reward
        // left.
        assertEquals(List.of(9, 16, 0), List.of(blocks, shown().multiPoints, shown().pendingRewards.size()));
        send(new ClaimAllRewardsPayload());
        assertTrue(text(player).contains("Du hast keine offenen Belohnungen zum Abholen."));
        send(new UpgradeMultiplierPayload());
        assertTrue(text(player).contains("Nicht genug Multi-Punkte! Benötigt: 20 (du hast 16)"));
        // Rank 1 now grants 30 multi-points. Claiming gives 16 + 30 = 46, the upgrade costs 20 and
        // leaves 26, and the next upgrade then costs 30.
        EventBoardManager.setTierMultiPoints(1, 30);
        pastEvent(10, 500);
        send(new ClaimAllRewardsPayload(), new UpgradeMultiplierPayload());
        assertEquals(List.of(2, 26, 30), List.of(shown().pointMultiplier, shown().multiPoints, shown().nextUpgradeCost));
    }

    @Test
    void aClaimedRewardThatDoesNotFitIsDroppedAtThePlayersFeet() {
        // Slots 0 to 34 hold bread and slot 35 holds 62 diamond blocks. The reward fills slot 35
        // up to 64, and the one block left over lies in the world.
        fillInventory(new ItemStack(Items.DIAMOND_BLOCK, 62));
        send(new ClaimRewardPayload(pastEvent(50, 1000)));
        assertEquals(List.of("1 minecraft:diamond_block"), dropped());
        assertEquals("64 minecraft:diamond_block", player.getInventory().items().get(35).toString());
        assertTrue(EventBoardManager.getPendingRewards(player.getUUID()).isEmpty());
    }

    @Test
    void settingPayloadsAreStoredAndEveryTwentiethTickSyncsScreenAndSidebar() {
        command("eventgui");
        // Theme −1 leaves the earlier theme 5 in place.
        send(new ToggleScoreboardPayload(true), new SetThemePayload(5), new SetThemePayload(-1));
        assertEquals(List.of(true, 5), List.of(shown().boardEnabled, shown().guiTheme));
        // X −3 is stored as 0. Size 5 is not taken, so the earlier size 0 stays, giving (0, 1, 0,
        // 70, 5) below.
        send(new SetSidebarPositionPayload(-3, 70), new SetSidebarSizePayload(0), new SetSidebarSizePayload(5),
                new SetSidebarOpacityPayload(1));
        EventSidebarData s = EventSidebarClientHandler.getLatestData();
        assertEquals(List.of(0, 1, 0, 70, 5), List.of(s.sidebarSize, s.sidebarOpacity, s.posX, s.posY, s.guiTheme));

        host.tick(1);
        EventGuiData screenData = shown();
        EventBoardManager.startEvent();
        EventBoardManager.adminGivePoints(player, 40);
        // After the tick above, 18 more ticks bring no new data to the screen or the sidebar. The
        // nineteenth does, so syncs come 20 ticks apart.
        host.tick(18);
        assertSame(screenData, shown());
        assertSame(s, EventSidebarClientHandler.getLatestData());
        host.tick(1);
        assertEquals(40, shown().ownPoints);
        assertEquals(40, EventSidebarClientHandler.getLatestData().entries.get(0).points);
        Minecraft.getInstance().pressKey("ESCAPE");
        assertFalse(EventBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
        s = EventSidebarClientHandler.getLatestData();
        host.tick(20);
        // The sidebar keeps getting new data every 20 ticks after the screen is closed.
        assertNotSame(s, EventSidebarClientHandler.getLatestData());
    }
}
