/*
 * Builds a snapshot of one player's event state for a GUI from a single JSON string. The static
 * fromJson parses the root object and copies scalar values into public fields. It then fills lists
 * of small holder objects for thresholds, leaderboard rows, reward tiers, history and pending
 * rewards. Keys read without a has() check are required, while the others fall back to fixed
 * defaults. The result is a plain mutable object, and no values are validated beyond their JSON
 * types.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class EventGuiData {

    /**
     * One leaderboard row; multiplier starts at 1, and fromJson also writes 1 when the key is
     * absent, so both paths agree.
     */
    public static class LeaderboardEntry {
        public int rank;
        public String name;
        public int points;
        /**
         * True only when the row carries "isYou" set to true; a missing key gives false.
         */
        public boolean isYou;
        public int multiplier = 1;
    }

    public static class ThresholdInfo {
        public int points;
        public int multiplier;
        /**
         * False unless the threshold object has "reached" set to true.
         */
        public boolean reached;
    }

    public static class RewardItemInfo {
        public String item;
        public int count;
    }

    /**
     * The items list starts empty and stays empty for a tier without an "items" key.
     */
    public static class RewardTierInfo {
        public int tier;
        public String text;
        public List<RewardItemInfo> items = new ArrayList<>();
        public int multiPoints;
    }

    public static class HistoryTopEntry {
        public int rank;
        public String name;
        public int points;
    }

    public static class HistoryEntryInfo {
        public long endTime;
        public java.util.List<HistoryTopEntry> top3 = new java.util.ArrayList<>();
        /**
         * Stays -1 when a history entry has no "yourRank", so -1 means no rank was given;
         * yourPoints then stays 0.
         */
        public int yourRank = -1;
        public int yourPoints;
    }

    public static class PendingRewardInfo {
        public long eventId;
        public long endTime;
        public int rank;
        public int points;
        public int multiplier;
    }

    public boolean active;
    public long endTime;
    /**
     * Zero when the JSON omits "pendingStart".
     */
    public long pendingStart;
    public List<LeaderboardEntry> leaderboard = new ArrayList<>();

    // Own data
    public int ownRank;
    public int ownPoints;
    public int currentPoints;
    public int pointMultiplier;
    public int multiPoints;
    /**
     * Set to -1 when "nextUpgradeCost" is absent, unlike most optional ints, which default to 0.
     */
    public int nextUpgradeCost;
    /**
     * Defaults to 5 when "multiplierCap" is absent.
     */
    public int multiplierCap;
    public int rewardBonusMultiplier;
    public int pointsToNextThreshold;
    public int nextThresholdValue;
    public int nextThresholdMultiplier;
    public List<ThresholdInfo> bonusThresholds = new ArrayList<>();

    // Rewards
    public List<RewardTierInfo> rewards = new ArrayList<>();

    // Settings
    public boolean boardEnabled;
    public boolean actionbarEnabled;
    public boolean reminderEnabled;
    public int frameColorIndex;
    public int bgColorIndex;

    // Own stats
    public long lifetimePoints;
    public int bestRank;
    public String bestRankDate = "";
    public int bestWeekPoints;
    public String bestWeekPointsDate = "";
    public int previousWeekPoints;
    public int weekComparison;
    public int eventsParticipated;
    /**
     * Fixed length of six; fromJson copies at most six values, so slots not supplied keep 0.
     */
    public int[] tierCounts = new int[6];

    /**
     * The field initializer and fromJson's fallback are both 0.
     */
    public int guiTheme = 0;

    // History
    public List<HistoryEntryInfo> history = new ArrayList<>();

    // Pending rewards
    public List<PendingRewardInfo> pendingRewards = new ArrayList<>();

    /**
     * Parses the whole payload in one pass and returns a new instance. A missing required key
     * fails because Gson's get returns null and the following getAs call dereferences it. This
     * aborts the whole parse rather than leaving a partial object.
     */
    public static EventGuiData fromJson(String json) {
        EventGuiData data = new EventGuiData();
        // Malformed text makes Gson throw during parsing, and a root that is valid JSON but not an
        // object throws in getAsJsonObject.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();

        data.active = root.get("active").getAsBoolean();
        data.endTime = root.get("endTime").getAsLong();
        // Optional keys are guarded by has(), which keeps them apart from the required ones read
        // directly, such as "active" and "endTime".
        data.pendingStart = root.has("pendingStart") ? root.get("pendingStart").getAsLong() : 0;
        data.ownRank = root.get("ownRank").getAsInt();
        data.ownPoints = root.get("ownPoints").getAsInt();
        data.currentPoints = root.has("currentPoints") ? root.get("currentPoints").getAsInt() : 0;
        data.pointMultiplier = root.get("pointMultiplier").getAsInt();
        data.multiPoints = root.has("multiPoints") ? root.get("multiPoints").getAsInt() : 0;
        data.nextUpgradeCost = root.has("nextUpgradeCost") ? root.get("nextUpgradeCost").getAsInt() : -1;
        data.multiplierCap = root.has("multiplierCap") ? root.get("multiplierCap").getAsInt() : 5;
        data.rewardBonusMultiplier = root.get("rewardBonusMultiplier").getAsInt();
        data.pointsToNextThreshold = root.get("pointsToNextThreshold").getAsInt();
        data.nextThresholdValue = root.get("nextThresholdValue").getAsInt();
        data.nextThresholdMultiplier = root.get("nextThresholdMultiplier").getAsInt();

        // An absent "bonusThresholds" leaves the list empty, but each element present must contain
        // "points" and "multiplier".
        if (root.has("bonusThresholds")) {
            JsonArray thresholdsArr = root.getAsJsonArray("bonusThresholds");
            for (int i = 0; i < thresholdsArr.size(); i++) {
                JsonObject to = thresholdsArr.get(i).getAsJsonObject();
                ThresholdInfo t = new ThresholdInfo();
                t.points = to.get("points").getAsInt();
                t.multiplier = to.get("multiplier").getAsInt();
                t.reached = to.has("reached") && to.get("reached").getAsBoolean();
                data.bonusThresholds.add(t);
            }
        }

        data.boardEnabled = root.get("boardEnabled").getAsBoolean();
        data.actionbarEnabled = root.get("actionbarEnabled").getAsBoolean();
        data.reminderEnabled = root.get("reminderEnabled").getAsBoolean();
        data.frameColorIndex = root.get("frameColorIndex").getAsInt();
        data.bgColorIndex = root.get("bgColorIndex").getAsInt();

        data.lifetimePoints = root.get("lifetimePoints").getAsLong();
        data.bestRank = root.get("bestRank").getAsInt();
        // Both date strings default to "", matching their field initializers.
        data.bestRankDate = root.has("bestRankDate") ? root.get("bestRankDate").getAsString() : "";
        data.bestWeekPoints = root.get("bestWeekPoints").getAsInt();
        data.bestWeekPointsDate = root.has("bestWeekPointsDate") ? root.get("bestWeekPointsDate").getAsString() : "";
        data.previousWeekPoints = root.get("previousWeekPoints").getAsInt();
        data.weekComparison = root.get("weekComparison").getAsInt();
        data.eventsParticipated = root.has("eventsParticipated") ? root.get("eventsParticipated").getAsInt() : 0;
        if (root.has("tierCounts")) {
            JsonArray tc = root.getAsJsonArray("tierCounts");
            // Math.min bounds the copy to the array length. For example, four values fill slots 0
            // to 3 and leave 4 and 5 at 0, while eight values drop the last two.
            for (int i = 0; i < Math.min(6, tc.size()); i++) {
                data.tierCounts[i] = tc.get(i).getAsInt();
            }
        }
        data.guiTheme = root.has("guiTheme") ? root.get("guiTheme").getAsInt() : 0;

        // "leaderboard" has no has() guard, so a missing key yields null and lb.size() throws.
        JsonArray lb = root.getAsJsonArray("leaderboard");
        for (int i = 0; i < lb.size(); i++) {
            JsonObject o = lb.get(i).getAsJsonObject();
            LeaderboardEntry e = new LeaderboardEntry();
            e.rank = o.get("rank").getAsInt();
            e.name = o.get("name").getAsString();
            e.points = o.get("points").getAsInt();
            e.isYou = o.has("isYou") && o.get("isYou").getAsBoolean();
            // Rows without a multiplier default to 1, not 0, so a multiplied value would be
            // unchanged.
            e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
            data.leaderboard.add(e);
        }

        // "rewards" is required in the same way as "leaderboard"; within each tier, "multiPoints"
        // and "items" are optional.
        JsonArray rw = root.getAsJsonArray("rewards");
        for (int i = 0; i < rw.size(); i++) {
            JsonObject o = rw.get(i).getAsJsonObject();
            RewardTierInfo t = new RewardTierInfo();
            t.tier = o.get("tier").getAsInt();
            t.text = o.get("text").getAsString();
            t.multiPoints = o.has("multiPoints") ? o.get("multiPoints").getAsInt() : 0;
            if (o.has("items")) {
                JsonArray items = o.getAsJsonArray("items");
                for (int j = 0; j < items.size(); j++) {
                    JsonObject io = items.get(j).getAsJsonObject();
                    RewardItemInfo ri = new RewardItemInfo();
                    ri.item = io.get("item").getAsString();
                    ri.count = io.get("count").getAsInt();
                    t.items.add(ri);
                }
            }
            data.rewards.add(t);
        }

        // "history" is required; within each entry, only "endTime" must be present.
        JsonArray hist = root.getAsJsonArray("history");
        for (int i = 0; i < hist.size(); i++) {
            JsonObject o = hist.get(i).getAsJsonObject();
            HistoryEntryInfo h = new HistoryEntryInfo();
            h.endTime = o.get("endTime").getAsLong();
            if (o.has("top3")) {
                JsonArray top3 = o.getAsJsonArray("top3");
                for (int j = 0; j < top3.size(); j++) {
                    JsonObject to = top3.get(j).getAsJsonObject();
                    HistoryTopEntry te = new HistoryTopEntry();
                    te.rank = to.get("rank").getAsInt();
                    te.name = to.get("name").getAsString();
                    te.points = to.get("points").getAsInt();
                    h.top3.add(te);
                }
            }
            // Only "yourRank" is checked, so an entry that has it must also carry "yourPoints" or
            // the next line throws.
            if (o.has("yourRank")) {
                h.yourRank = o.get("yourRank").getAsInt();
                h.yourPoints = o.get("yourPoints").getAsInt();
            }
            data.history.add(h);
        }

        // The "pendingRewards" array is optional, but every element must supply all five keys.
        if (root.has("pendingRewards")) {
            JsonArray pending = root.getAsJsonArray("pendingRewards");
            for (int i = 0; i < pending.size(); i++) {
                JsonObject o = pending.get(i).getAsJsonObject();
                PendingRewardInfo p = new PendingRewardInfo();
                p.eventId = o.get("eventId").getAsLong();
                p.endTime = o.get("endTime").getAsLong();
                p.rank = o.get("rank").getAsInt();
                p.points = o.get("points").getAsInt();
                p.multiplier = o.get("multiplier").getAsInt();
                data.pendingRewards.add(p);
            }
        }

        // The caller owns the returned object, and its lists appear in the same order as the JSON
        // arrays.
        return data;
    }
}
