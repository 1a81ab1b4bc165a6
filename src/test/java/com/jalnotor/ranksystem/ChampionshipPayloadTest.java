/*
 * Drives the championship through its network payloads, sent from the local client or, through
 * sendAs, from another player's client. Each result is checked in two places: the data the open
 * championship screen got with its latest sync, read by shown, and the text players received.
 * State lives behind RankBoardManager's static methods, so each test first builds the rounds,
 * points and settings it needs, often with pastRound. Most tests open the screen with rankgui
 * first so that syncs have a screen to land in.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jalnotor.ranksystem.RankNetworking.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** The championship's payloads, sent as its screens send them, through the registered handlers and back. */
class ChampionshipPayloadTest extends HostTest {

    /** Sends from another player's client, then the local one is back. */
    static void sendAs(ServerPlayer who, CustomPacketPayload payload) {
        // Swaps the client player for one wrapping who, so the payload is handled as sent by that
        // player. The finally block restores the local player even when sending throws.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        mc.player = new LocalPlayer(new ClientPacketListener(who));
        try {
            PacketDistributor.sendToServer(payload);
        } finally {
            mc.player = local;
        }
    }

    /** What the open championship screen got with its last sync. */
    static RankGuiData shown() {
        return shown(RankGuiData.class);
    }

    /** A round started some ms ago, in which the local player scored, ended without restart; its id. */
    long pastRound(int points, long startedAgo) {
        // Backdating the start by startedAgo gives each round its own start time, which doubles as
        // its id, so two calls with 2000 and 1000 ms yield two different ids. The id is read
        // before endRank.
        RankBoardManager.startRank(true, System.currentTimeMillis() - startedAgo);
        RankBoardManager.adminGivePoints(player, points);
        long id = RankBoardManager.getStartTime();
        RankBoardManager.endRank(false);
        return id;
    }

    int count(Item item) {
        return player.getInventory().items().stream().filter(s -> s.getItem() == item).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void rankguiOpensTheScreenWithServerDataAndSyncsUpdateItInPlace() {
        RankBoardManager.startRank();
        command("rankadmin give Dev 50");
        command("rankgui");
        Screen screen = Minecraft.getInstance().screen;
        assertInstanceOf(RankGuiScreen.class, screen);
        assertEquals(List.of(true, 50, 1), List.of(shown().active, shown().ownPoints, shown().ownRank));
        command("rankadmin give Dev 25");
        command("rankgui");
        // A second rankgui while the screen is open keeps the same screen object and only
        // refreshes its data, so 50 plus 25 gives 75.
        assertSame(screen, Minecraft.getInstance().screen);
        assertEquals(75, shown().ownPoints);
        Minecraft.getInstance().pressKey("ESCAPE");
        RankNetworking.sendSyncToPlayer(player);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void adminStartAndStopRunARoundForAnOperatorOnly() {
        ServerPlayer alex = host.join("Alex");
        command("rankgui");
        // The joined player has level 0, so the start is refused, no round begins and that player
        // receives nothing.
        sendAs(alex, new AdminStartPayload());
        assertFalse(RankBoardManager.isActive());
        assertEquals(List.of(), received(alex));
        send(new AdminStartPayload());
        assertTrue(shown().active);
        assertTrue(text(alex).contains("[title] Neue Meisterschaft!"));
        RankBoardManager.adminGivePoints(player, 50);
        RankBoardManager.adminGivePoints(alex, 30);
        long id = RankBoardManager.getStartTime();
        sendAs(alex, new AdminStopPayload());
        assertTrue(RankBoardManager.isActive());
        received(player);
        send(new AdminStopPayload());
        String ended = text(player);
        assertTrue(ended.contains("#1 Dev - 50 Erzsplitter") && ended.contains("#2 Alex - 30 Erzsplitter")
                && ended.contains("[title] Meisterschaft beendet!"), ended);
        RankGuiData d = shown();
        // The finished round becomes a pending reward whose rankId is the round's start time. The
        // history keeps the other player's 30 points as second place.
        assertEquals(List.of(false, id, 1, "Alex"), List.of(d.active, d.pendingRewards.get(0).rankId, d.roundsParticipated,
                d.history.get(0).top3.get(1).name));
    }

    @Test
    void schedulePayloadSetsWeekdayTimeAndDuration() {
        command("rankgui");
        // The second payload asks for weekday 7, yet the assertions expect the first payload's
        // values to stay: weekday 3, 18:30 and a duration of 2 days 5 hours.
        send(new AdminSetSchedulePayload(3, 18, 30, 2, 5), new AdminSetSchedulePayload(7, 9, 0, 1, 0));
        RankGuiData d = shown();
        assertEquals(List.of(true, 3, 18, 30, 2, 5), List.of(d.scheduleEnabled, d.scheduleWeekday, d.scheduleHour,
                d.scheduleMinute, d.scheduleDurationDays, d.scheduleDurationHours));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(d.pendingStart);
        assertEquals(List.of(Calendar.WEDNESDAY, 18, 30), List.of(next.get(Calendar.DAY_OF_WEEK),
                next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)));
        long wait = d.pendingStart - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 7L * 24 * 3_600_000, wait + " ms");
        send(new AdminStartPayload());
        // A started round ends after the scheduled duration: (2 × 24 + 5) h = 53 h = 190,800,000
        // ms after its start.
        assertEquals((2 * 24 + 5) * 3_600_000L, shown().endTime - RankBoardManager.getStartTime());
    }

    @Test
    void dailyRewardPayloadRefusesWithItsReasonOrGrantsTheUnlockedDay() {
        command("rankgui");
        send(new ClaimDailyRewardPayload(1));
        assertTrue(text(player).contains("Es läuft aktuell keine Meisterschaft"));
        RankBoardManager.setDailyInterval(1, 0);
        // 150 minutes hold two whole one-hour intervals and a half, short of the three that day 3
        // would need.
        RankBoardManager.startRank(true, System.currentTimeMillis() - 150 * 60_000L); // days 1 and 2 unlocked
        // The arguments are day, multi-points, points, temporary bonus and minimum ore shards, as
        // the later AdminSaveDailyConfigPayload checks confirm. Day 1 pays 50 points with bonus 1,
        // and day 2 asks for at least 500 shards.
        RankBoardManager.saveDailyConfig(1, 2, 50, 1, 0);
        RankBoardManager.saveDailyConfig(2, 2, 50, 0, 500);
        received(player);
        send(new ClaimDailyRewardPayload(3)); // not unlocked yet: the code answers as for a claimed day
        assertTrue(text(player).contains("Du hast die heutige Belohnung bereits abgeholt!"));
        send(new ClaimDailyRewardPayload(1));
        String got = text(player);
        assertTrue(got.contains("[actionbar] +100 Erzsplitter! (x2)") && got.contains("Tägliche Belohnung abgeholt!"), got);
        RankGuiData d = shown();
        // Day 1 pays its 50 points as 100 at x2, grants its 2 multi-points, keeps its temporary
        // bonus of 1 and hands out one diamond.
        assertEquals(List.of(1, 2, 100, 1, true), List.of(count(Items.DIAMOND), d.multiPoints, d.currentPoints,
                d.dailyTempMultiplierBonus, d.dailyAllDays.get(0).claimed));
        send(new ClaimDailyRewardPayload(1));
        assertTrue(text(player).contains("Du hast die heutige Belohnung bereits abgeholt!"));
        send(new ClaimDailyRewardPayload(2));
        // Day 2 needs 500 shards and the player holds the 100 from day 1, so 500 − 100 = 400 are
        // missing.
        assertTrue(text(player).contains("Du benötigst noch 400 Erzsplitter"));
    }

    @Test
    void claimPayloadsPayOutPendingRewardsByRoundIdOrAll() {
        long first = pastRound(10_000, 2000); // reaches the x2 bonus threshold
        pastRound(50, 1000);
        command("rankgui");
        received(player);
        send(new ClaimRewardPayload(first));
        String got = text(player);
        assertTrue(got.contains("Belohnung abgeholt! (Platz 1, 10000 Punkte, x2 Bonus)")
                && got.contains("+8 Multi-Punkte (Gesamt: 8)"), got);
        // The x2 bonus doubles the items: the second round, paid below without bonus, adds 3
        // blocks against 6 here. Multi-points stay at 8 per round, so 8 + 8 = 16.
        assertEquals(6, count(Items.DIAMOND_BLOCK));
        assertEquals(5, player.serverLevel().getAllEntities().stream().filter(e -> e instanceof FireworkRocketEntity).count());
        send(new ClaimRewardPayload(first));
        assertTrue(text(player).contains("Diese Belohnung ist nicht (mehr) verfügbar."));
        send(new ClaimAllRewardsPayload());
        assertTrue(text(player).contains("1 Belohnung(en) abgeholt!"));
        assertEquals(List.of(9, 16, 0), List.of(count(Items.DIAMOND_BLOCK), shown().multiPoints, shown().pendingRewards.size()));
        send(new ClaimAllRewardsPayload());
        assertTrue(text(player).contains("Du hast keine offenen Belohnungen zum Abholen."));
    }

    @Test
    void claimedItemsThatDoNotFitAreDroppedAtThePlayersFeet() {
        fillInventory(new ItemStack(Items.DIAMOND_BLOCK, 62));
        // Stacks of 62 diamond blocks fill the inventory, two short of a full stack. Whatever the
        // two rewards cannot fit is dropped, and dropped() lists it as count and item id.
        send(new ClaimRewardPayload(pastRound(50, 1000)));
        RankBoardManager.startRank(true, System.currentTimeMillis() - 25 * 3_600_000L); // day 1 unlocked
        send(new ClaimDailyRewardPayload(1));
        assertEquals(List.of("1 minecraft:diamond_block", "1 minecraft:diamond"), dropped());
    }

    @Test
    void upgradePayloadSpendsMultiPointsUpToTheCap() {
        RankBoardManager.setTierMultiPoints(1, 100);
        long a = pastRound(10, 2000);
        long b = pastRound(10, 1000);
        RankBoardManager.claimSpecificReward(player, a);
        command("rankgui");
        send(new UpgradeMultiplierPayload());
        // Tier 1 pays 100 multi-points, and upgrades cost 20, 30, 35 and 40 in turn. That leaves
        // 100 − 20 = 80 after the first and 80 − 30 − 35 = 15 after three, so the fourth fails at
        // 40.
        assertEquals(List.of(2, 80, 30), List.of(shown().pointMultiplier, shown().multiPoints, shown().nextUpgradeCost));
        send(new UpgradeMultiplierPayload(), new UpgradeMultiplierPayload());
        received(player);
        send(new UpgradeMultiplierPayload());
        assertTrue(text(player).contains("Nicht genug Multi-Punkte! Benötigt: 40 (du hast 15)"));
        RankBoardManager.claimSpecificReward(player, b);
        send(new UpgradeMultiplierPayload());
        received(player);
        send(new UpgradeMultiplierPayload());
        assertTrue(text(player).contains("Du hast bereits den maximalen Multiplikator erreicht!"));
        // The second round's 100 bring 15 up to 115. The fourth upgrade leaves 75 at multiplier 5,
        // which is the cap, and nextUpgradeCost is −1 there.
        assertEquals(List.of(5, 75, -1), List.of(shown().pointMultiplier, shown().multiPoints, shown().nextUpgradeCost));
    }

    @Test
    void settingPayloadsAreStoredAndComeBackOutOfRangeValuesAreIgnored() {
        command("rankgui");
        send(new ToggleReminderPayload(false), new SetThemePayload(3), new SetThemePayload(8));
        assertEquals(List.of(false, 3), List.of(shown().reminderEnabled, shown().guiTheme));
        send(new SetSidebarPositionPayload(40, -5), new SetSidebarSizePayload(2), new SetSidebarSizePayload(-1),
                new SetSidebarOpacityPayload(0), new SetSidebarOpacityPayload(3));
        RankSidebarData s = RankSidebarClientHandler.getLatestData();
        // Theme 8 left theme 3 in place. The negative y comes back as 0 beside x 40, size −1
        // leaves size 2, and opacity 3 leaves opacity 0. The sidebar values are read from the
        // client handler, not from the screen data.
        assertEquals(List.of(2, 0, 40, 0, 3), List.of(s.sidebarSize, s.sidebarOpacity, s.posX, s.posY, s.guiTheme));
    }

    @Test
    void adminConfigurationPayloadsChangeTheNextSync() {
        command("rankgui");
        send(new AdminSetDailyIntervalPayload(0, 0)); // never 0: at least a minute
        assertEquals(List.of(0, 1), List.of(shown().dailyIntervalHours, shown().dailyIntervalMinutes));
        send(new AdminAddDailyItemPayload(2, "minecraft:gold_ingot", 4), new AdminRemoveDailyItemPayload(2, "minecraft:diamond"),
                new AdminSaveDailyConfigPayload(2, 4, 70, 1, 300), new AdminSetDailyItemPayload(3, "minecraft:iron_ingot", 6),
                new AdminClearDailyPayload(4));
        var days = shown().dailyAllDays;
        var day2 = days.get(1);
        var day3 = days.get(2);
        var day4 = days.get(3);
        assertEquals(List.of(1, "minecraft:gold_ingot", 4, 4, 70, 1, 300), List.of(day2.itemCount, day2.firstItem,
                day2.firstItemCount, day2.multiPoints, day2.points, day2.tempBonus, day2.minOreShards));
        assertEquals(List.of(1, "minecraft:iron_ingot", 6), List.of(day3.itemCount, day3.firstItem, day3.firstItemCount));
        assertEquals(List.of(0, 0, 0), List.of(day4.items.size(), day4.points, day4.multiPoints));
        send(new AdminAddTierItemPayload(2, "minecraft:gold_ingot", 5), new AdminRemoveTierItemPayload(2, "minecraft:diamond"),
                new AdminSetTierMpPayload(2, 9));
        var tier2 = shown().rewards.get(1);
        assertEquals(List.of("5x Gold Ingot", 9), List.of(tier2.text, tier2.multiPoints));
        send(new AdminSetThresholdPayload(4, 60000), new AdminRemoveThresholdPayload(2));
        // The x2 threshold is removed and x4 is added at 60000, leaving the x3 threshold at 40000.
        assertEquals(List.of("40000 x3", "60000 x4"), shown().bonusThresholds.stream().map(t -> t.points + " x" + t.multiplier).toList());
        send(new AdminSetTierThresholdPayload(1, 1000));
        received(player);
        send(new AdminSetTierThresholdPayload(2, 1200));
        // Tier thresholds must not rise from tier 1 to tier 2. 1200 above 1000 is refused, tier 2
        // stays 0, and the warning stays in the sync until 800 is accepted and clears it.
        assertTrue(text(player).contains("WARNUNG: Schwellenwerte muessen absteigend sein (Stufe 1 muss >= Stufe 2 sein)"));
        RankGuiData d = shown();
        assertEquals(List.of(1000, 0, true), List.of(d.tierThresholds[0], d.tierThresholds[1], d.tierThresholdWarning.startsWith("WARNUNG:")));
        send(new AdminSetTierThresholdPayload(2, 800));
        assertEquals(List.of(800, ""), List.of(shown().tierThresholds[1], shown().tierThresholdWarning));
    }

    @Test
    void everyTwentiethTickSyncsTheOpenScreenAndTheEnabledSidebar() {
        command("rankgui");
        send(new ToggleScoreboardPayload(true));
        host.tick(1);
        RankGuiData screenData = shown();
        RankSidebarData sidebar = RankSidebarClientHandler.getLatestData();
        RankBoardManager.startRank();
        RankBoardManager.adminGivePoints(player, 40);
        // Syncs come every 20 ticks: after the first tick, 18 more bring neither the screen nor
        // the sidebar new data, and the next one does.
        host.tick(18);
        assertSame(screenData, shown());
        assertSame(sidebar, RankSidebarClientHandler.getLatestData());
        host.tick(1);
        assertEquals(40, shown().ownPoints);
        assertEquals(40, RankSidebarClientHandler.getLatestData().entries.get(0).points);
        Minecraft.getInstance().pressKey("ESCAPE");
        assertFalse(RankBoardManager.getGuiOpenPlayerUuids().contains(player.getUUID().toString()));
        sidebar = RankSidebarClientHandler.getLatestData();
        // With the screen closed, the player leaves the GUI-open set. The enabled sidebar still
        // gets new data every 20 ticks until it is switched off.
        host.tick(20);
        assertNotSame(sidebar, RankSidebarClientHandler.getLatestData());
        send(new ToggleScoreboardPayload(false));
        sidebar = RankSidebarClientHandler.getLatestData();
        host.tick(20);
        assertSame(sidebar, RankSidebarClientHandler.getLatestData());
    }
}
