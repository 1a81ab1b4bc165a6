/*
 * Drives rank rounds with admin commands and checks the live and final standings, the pending
 * rewards and the bonus notices. standings() formats each live entry as its rank and name.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The championship's ranking rules that round ends rest on: ties, tier thresholds, pending rewards, bonus. */
class RankRulesTest extends HostTest {

    @Test
    void tiesGoToWhoReachedThePointsFirstAndThresholdsSetTheLeastRank() throws Exception {
        RankBoardManager.startRank();
        host.join("Alex");
        host.join("Bo");
        command("rankadmin give Alex 300");
        // The short sleep makes Dev reach 300 after Alex, so the tie is always broken the same
        // way.
        Thread.sleep(5);
        command("rankadmin give Dev 300");
        command("rankadmin give Bo 250");
        assertEquals(List.of("1 Alex", "2 Dev", "3 Bo"), standings());

        // Thresholds are the least points for a rank; ranks between the tier anchors are interpolated
        // (rank 4 needs 501, rank 5 407, rank 7 232), so a 500-point leader is ranked 5th.
        RankBoardManager.setTierThreshold(1, 1000);
        RankBoardManager.setTierThreshold(2, 800);
        RankBoardManager.setTierThreshold(3, 600);
        command("rankadmin give Dev 200");
        // Dev has 500, below rank 4's 501. Alex has 300 and Bo 250, which puts them at ranks 7 and
        // 8.
        assertEquals(List.of("5 Dev", "7 Alex", "8 Bo"), standings());
        command("rankadmin give Dev 1");
        command("rankadmin give Alex 300");
        // Dev's 501 reaches rank 4, and Alex's 600 meets rank 3's threshold.
        assertEquals(List.of("3 Alex", "4 Dev", "7 Bo"), standings());

        RankBoardManager.endRank(false);
        assertEquals(List.of("3 Alex", "4 Dev", "7 Bo"), RankBoardManager.getFinalStandingsSorted().stream()
                .map(e -> e.rank + " " + e.name).toList());
        // The pending reward keeps the rank that the round ended with.
        assertEquals(4, RankBoardManager.getPendingRewards(player.getUUID()).get(0).rank);
    }

    @Test
    void pendingRewardsKeepTheNewestFiveEachWithTheBonusOfItsPoints() {
        // Six rounds, so the oldest, with 50 points, is dropped from the five kept.
        int[] points = {50, 9_999, 10_000, 39_999, 40_000, 100_000};
        long firstStart = System.currentTimeMillis() - 100_000;
        for (int round = 0; round < points.length; round++) {
            // Rounds start one second apart, so (rankId − firstStart) / 1000 gives back the
            // round's index.
            RankBoardManager.startRank(true, firstStart + round * 1000L);
            command("rankadmin give Dev " + points[round]);
            RankBoardManager.endRank(false);
        }
        List<String> pending = RankBoardManager.getPendingRewards(player.getUUID()).stream()
                .map(r -> (r.rankId - firstStart) / 1000 + ":" + r.points + "x" + r.multiplier).toList();
        assertEquals(List.of("1:9999x1", "2:10000x2", "3:39999x2", "4:40000x3", "5:100000x3"), pending);

        // Only the highest threshold crossed by one gain is announced.
        List<String> notices = received(player).stream().map(line -> line.replaceAll("§.", ""))
                .filter(line -> line.startsWith("[chat] ⬆")).toList();
        String notice = "[chat] ⬆ Bonusschwelle erreicht! Ab jetzt x%s auf deine Belohnung (ab %s Erzsplittern).";
        // Each round starts again from zero, so both the 10000 and the 39999 rounds cross 10000.
        // Round 1, with 9999, crosses nothing.
        assertEquals(List.of(notice.formatted(2, 10000), notice.formatted(2, 10000), notice.formatted(3, 40000),
                notice.formatted(3, 40000)), notices);
    }

    private List<String> standings() {
        return RankBoardManager.getLiveStandingsSorted().stream().map(e -> e.rank + " " + e.name).toList();
    }
}
