/*
 * Checks that event and rank-board state saved when the host stops is loaded again on the next
 * start of the same world directory. A start on another directory in between shows that the loaded
 * state comes from the world directory and not from memory. CONFIG is the config directory that
 * every host-based test starts with.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ExampleHost;

class PersistenceTest {
    /**
     * A relative path, resolved against the working directory and shared by all tests that start a
     * host.
     */
    static final Path CONFIG = Path.of("target/test-config");

    @Test
    void stateSurvivesAStopAndANewStart(@TempDir Path world) throws Exception {
        ExampleHost host = ExampleHost.start(CONFIG, world);
        EventBoardManager.startEvent();
        long eventStart = EventBoardManager.getStartTime();
        RankBoardManager.setTierMultiPoints(2, 17);
        RankBoardManager.addRewardItem(7, "minecraft:diamond", 4);
        RankBoardManager.setDailyInterval(0, 30);
        host.stop();

        // A different world directory starts without an active event.
        ExampleHost.start(CONFIG, world.resolve("other")).stop();
        assertFalse(EventBoardManager.isActive());

        host = ExampleHost.start(CONFIG, world);
        try {
            assertTrue(EventBoardManager.isActive());
            assertEquals(eventStart, EventBoardManager.getStartTime());
            assertEquals(17, RankBoardManager.getTierMultiPoints(2));
            assertTrue(RankBoardManager.listRewardItems(7).contains("4x minecraft:diamond"));
            assertEquals(List.of(0, 30), List.of(RankBoardManager.getDailyIntervalHours(), RankBoardManager.getDailyIntervalMinutes()));
        } finally {
            host.stop();
        }
    }
}
