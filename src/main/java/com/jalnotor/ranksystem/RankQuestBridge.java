package com.jalnotor.ranksystem;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.CustomRewardEvent;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Bridge zwischen FTB Quests und RankBoard.
 *
 * Modpacker setzen das Tag "erz_splitter" auf ein Reward.
 * Optional zusätzlich "erz_punkte_X" um X Punkte (Standard: 1) zu vergeben.
 *
 * Beispiele:
 *   • Tag "erz_splitter"             → vergibt 1 Punkt beim Einlösen des Rewards
 *   • Tag "erz_splitter" + "erz_punkte_50" → vergibt 50 Punkte
 */
public class RankQuestBridge {

    private static final String TRIGGER_TAG = "erz_splitter";
    private static final String POINTS_PREFIX = "erz_punkte_";

    public static void init() {
        CustomRewardEvent.EVENT.register((event) -> {
            ServerPlayer player = event.getPlayer();
            // Nothing is awarded without a player.
            if (player == null) return EventResult.pass();

            Set<String> tags = event.getReward().getTags();
            if (!tags.contains(TRIGGER_TAG)) return EventResult.pass();

            int points = 1;
            for (String tag : tags) {
                if (tag.startsWith(POINTS_PREFIX)) {
                    try {
                        points = Integer.parseInt(tag.substring(POINTS_PREFIX.length()));
                    } catch (NumberFormatException ignored) {}
                    // Only the first matching tag counts, even if it does not parse. With several
                    // such tags, the set's iteration order decides which one wins.
                    break;
                }
            }

            // Zero or negative values fall back to 1, so erz_punkte_0 awards 1.
            if (points <= 0) points = 1;

            RankBoardManager.addPoints(player, points);

            // Always passes, so the event continues.
            return EventResult.pass();
        });
    }
}
