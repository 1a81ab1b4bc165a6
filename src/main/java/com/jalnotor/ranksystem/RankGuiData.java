/*
 * Holds the state of the extended rank screen and fills it from the server's JSON object in
 * fromJson. fromJson builds a fresh instance and reads scalar fields first. It then fills the
 * daily-reward, threshold, leaderboard, reward, history and pending-reward lists in that order,
 * and copies at most 7 tier thresholds and 8 tier counts into preallocated arrays. Keys read
 * without a has() check are required: if one is absent the getAs call fails and no object is
 * returned. Some defaults exist only in the parser: a missing nextUpgradeCost becomes -1 and a
 * missing multiplierCap 5, while a bare new RankGuiData() holds 0 for both.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Strukturierte Daten für die erweiterte Rank-GUI.
 * Wird vom Server als JSON gesendet.
 */
public class RankGuiData {

    /**
     * Both are required keys in fromJson, so a payload without them makes the whole parse fail.
     */
    public boolean active;
    public long endTime;

    /**
     * Beginn der nächsten Runde in epoch-ms; 0, falls nicht gesendet.
     */
    public long pendingStart;

    /**
     * Live-Leaderboard (aktuelle Woche).
     */
    public List<LeaderboardEntry> leaderboard = new ArrayList<>();

    /**
     * One row of the live leaderboard; rank, name and points are required per element, isYou is
     * false when the key is absent.
     */
    public static class LeaderboardEntry {
        public int rank;
        public String name;
        public int points;
        public boolean isYou;
        /** Effektiver Multiplikator; 1, falls nicht gesendet. */
        public int multiplier = 1;
        /** Höchste erreichte Ränge-Tier (1–8); 8, falls nicht gesendet. */
        public int achievedTier = 8;
    }

    // Eigene Lage in der Runde
    public int ownRank;
    /**
     * ownRank and ownPoints are required keys, unlike tierCandidateTier and pointsToNextTier
     * below, which have defaults.
     */
    public int ownPoints;
    /**
     * Ränge-Tier, in die der Spieler aktuell rutschen würde. -1 = keine.
     */
    public int tierCandidateTier = -1;

    /** Punkte bis zur nächst-höheren Rang-Stufe. */
    public int pointsToNextTier = 0;
    /**
     * currentPoints and multiPoints default to 0 when absent, but pointMultiplier is a required
     * key.
     */
    public int currentPoints;
    public int pointMultiplier;
    public int multiPoints;

    // Upgrade
    public int nextUpgradeCost;   // -1 = kein Upgrade
    /**
     * The field initializer leaves 0, but fromJson sets 5 when the key is missing, so only parsed
     * instances carry the cap of 5.
     */
    public int multiplierCap;

    /**
     * Mehrtägige Tagesbelohnung.
     */
    public boolean dailyRewardAvailable;
    /**
     * Zeit in ms bis zur nächsten Verfügbarkeit; -1, falls nicht gesendet.
     */
    public long dailyRewardNextInMillis = -1;
    /** Index des aktuellen Tages (0-basiert). */
    public int dailyCurrentDay = 0;
    /**
     * The default of 5 here matches the parser's fallback, so built and parsed objects agree when
     * the key is missing.
     */
    public int dailyMaxDays = 5;
    /** Erhöhung des temporären Multiplikators. */
    public int dailyTempMultiplierBonus;
    /**
     * Amounts for the currently offered daily reward; each defaults to 0 when absent, as does
     * dailyRewardMinShards.
     */
    public int dailyRewardMultiPoints;
    public int dailyRewardPoints;
    public int dailyRewardTempBonus;
    public int dailyRewardMinShards = 0;
    /**
     * Stays empty when dailyRewardItems is missing; fromJson only appends to this list, so a fresh
     * instance is needed per parse.
     */
    public List<DailyRewardItemInfo> dailyRewardItems = new ArrayList<>();
    /**
     * Item entry shared by the current daily reward and by each day summary; item is kept as the
     * raw string sent, and both item and count are required per element.
     */
    public static class DailyRewardItemInfo {
        public String item;
        public int count;
    }

    /**
     * Übersicht über alle Tage der aktuellen Mehrtages-Sequenz.
     */
    public List<DailyDaySummary> dailyAllDays = new ArrayList<>();
    /**
     * Only day is required per element; claimed is false, firstItem null and firstItemCount 1 when
     * absent. itemCount is read as its own key and is not derived from items.
     */
    public static class DailyDaySummary {
        public int day;
        public boolean claimed;
        public int multiPoints;
        public int points;
        public int tempBonus;
        public int minOreShards = 0;
        public String firstItem;
        public int firstItemCount;
        public int itemCount;
        public List<DailyRewardItemInfo> items = new ArrayList<>();
    }

    // Bonus-Schwellen
    public int rewardBonusMultiplier;
    /**
     * These three threshold values and rewardBonusMultiplier are all required keys.
     */
    public int pointsToNextThreshold;
    public int nextThresholdValue;
    public int nextThresholdMultiplier;
    /**
     * Filled only when bonusThresholds is present; otherwise it stays empty.
     */
    public List<ThresholdInfo> bonusThresholds = new ArrayList<>();

    /**
     * points and multiplier are required per threshold, and reached is false when the key is
     * absent.
     */
    public static class ThresholdInfo {
        public int points;
        public int multiplier;
        public boolean reached;
    }

    // Reward-Tiers
    public List<RewardTierInfo> rewards = new ArrayList<>();

    /**
     * tier and text are required; multiPoints defaults to 0, and items stays empty when the key is
     * missing.
     */
    public static class RewardTierInfo {
        public int tier;
        public String text;
        public List<RewardItemInfo> items = new ArrayList<>();
        public int multiPoints;
    }

    /**
     * Both item and count are required for each reward item.
     */
    public static class RewardItemInfo {
        public String item;
        public int count;
    }

    // Toggles
    public boolean boardEnabled;
    /**
     * The board, action bar and reminder toggles and both color indices are required keys;
     * fromJson does not range-check the indices.
     */
    public boolean actionbarEnabled;
    public boolean reminderEnabled;
    public int frameColorIndex;
    public int bgColorIndex;

    // Server-Admin-Status
    public boolean isAdmin = false;

    /** Auto-Round-Scheduler-Status. */
    public boolean scheduleEnabled = false;
    /**
     * Defaults mean weekday 1 at 20:00 for 7 days and 0 hours; fromJson uses the same values when
     * a key is absent.
     */
    public int scheduleWeekday = 1;
    public int scheduleHour = 20;
    public int scheduleMinute = 0;
    public int scheduleDurationDays = 7;
    public int scheduleDurationHours = 0;

    /** Tägliches Belohnungs-Intervall in Stunden und Minuten. */
    public int dailyIntervalHours = 24;
    /**
     * Together with dailyIntervalHours the default is 24 h 0 min, which fromJson also applies when
     * the keys are missing.
     */
    public int dailyIntervalMinutes = 0;

    /** Benutzerdefinierte Schwellen für die 7 Ränge-Stufen. */
    public int[] tierThresholds = new int[7];

    /** Leerer String = keine Warnung. */
    public String tierThresholdWarning = "";

    // Statistiken
    public long lifetimePoints;
    /**
     * bestRank, bestWeekPoints, previousWeekPoints and weekComparison are required; the two date
     * strings default to "" and roundsParticipated to 0.
     */
    public int bestRank;
    public String bestRankDate = "";
    public int bestWeekPoints;
    public String bestWeekPointsDate = "";
    public int previousWeekPoints;
    public int weekComparison;
    public int roundsParticipated;
    /** Anzahl der Runden pro Ränge-Tier (Index 0-7 = Tier 1-8). */
    public int[] tierCounts = new int[8];

    /** Aktuelles GUI-Theme. */
    public int guiTheme = 0;

    /** Rundenübersicht: letzte Runden mit Top-3 + Spieler-Platz. */
    public List<HistoryEntryInfo> history = new ArrayList<>();

    /**
     * Abgelaufene Runden, für die der Spieler noch keine Belohnungen
     * eingesammelt hat.
     */
    public List<PendingRewardInfo> pendingRewards = new ArrayList<>();

    /**
     * All five keys are required per pending entry; any missing one fails the whole parse.
     */
    public static class PendingRewardInfo {
        public long rankId;
        public long endTime;
        public int rank;
        public int points;
        public int multiplier;
    }

    /**
     * yourRank stays -1 when the key is absent, and yourPoints is only read, and then required,
     * when yourRank is present.
     */
    public static class HistoryEntryInfo {
        public long endTime;
        public List<HistoryTopEntry> top3 = new ArrayList<>();
        public int yourRank = -1;
        public int yourPoints;
    }

    /**
     * rank, name and points are all required for each top-three row.
     */
    public static class HistoryTopEntry {
        public int rank;
        public String name;
        public int points;
    }

    // ── JSON → Objekt ─────────────────────────────────────────────────────────

    public static RankGuiData fromJson(String json) {
        // A new instance per call, so the appended lists never mix data from two payloads.
        RankGuiData data = new RankGuiData();
        // Malformed JSON or a top-level value that is not an object makes Gson throw here, before
        // any field is set.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();

        data.active = root.get("active").getAsBoolean();
        data.endTime = root.get("endTime").getAsLong();
        // Missing pendingStart gives 0, the same as the field's implicit default.
        data.pendingStart = root.has("pendingStart") ? root.get("pendingStart").getAsLong() : 0;
        data.ownRank = root.get("ownRank").getAsInt();
        data.ownPoints = root.get("ownPoints").getAsInt();
        data.tierCandidateTier = root.has("tierCandidateTier") ? root.get("tierCandidateTier").getAsInt() : -1;
        data.pointsToNextTier = root.has("pointsToNextTier") ? root.get("pointsToNextTier").getAsInt() : 0;
        data.currentPoints = root.has("currentPoints") ? root.get("currentPoints").getAsInt() : 0;

        data.pointMultiplier = root.get("pointMultiplier").getAsInt();
        data.multiPoints = root.has("multiPoints") ? root.get("multiPoints").getAsInt() : 0;
        data.nextUpgradeCost = root.has("nextUpgradeCost") ? root.get("nextUpgradeCost").getAsInt() : -1;
        data.multiplierCap = root.has("multiplierCap") ? root.get("multiplierCap").getAsInt() : 5;

        // The has() && form yields false for a missing key without calling getAsBoolean.
        data.dailyRewardAvailable = root.has("dailyRewardAvailable") && root.get("dailyRewardAvailable").getAsBoolean();
        data.dailyRewardNextInMillis = root.has("dailyRewardNextInMillis") ? root.get("dailyRewardNextInMillis").getAsLong() : -1;
        // Negative days are clamped to 0, e.g. -2 becomes 0; the value is not capped against
        // dailyMaxDays.
        data.dailyCurrentDay = root.has("dailyCurrentDay") ? Math.max(0, root.get("dailyCurrentDay").getAsInt()) : 0;
        data.dailyMaxDays = root.has("dailyMaxDays") ? root.get("dailyMaxDays").getAsInt() : 5;
        data.dailyTempMultiplierBonus = root.has("dailyTempMultiplierBonus") ? root.get("dailyTempMultiplierBonus").getAsInt() : 0;
        data.dailyRewardMultiPoints = root.has("dailyRewardMultiPoints") ? root.get("dailyRewardMultiPoints").getAsInt() : 0;
        data.dailyRewardPoints = root.has("dailyRewardPoints") ? root.get("dailyRewardPoints").getAsInt() : 0;
        data.dailyRewardTempBonus = root.has("dailyRewardTempBonus") ? root.get("dailyRewardTempBonus").getAsInt() : 0;
        data.dailyRewardMinShards = root.has("dailyRewardMinShards") ? root.get("dailyRewardMinShards").getAsInt() : 0;
        // Missing dailyRewardItems leaves the list empty; each present element must carry item and
        // count.
        if (root.has("dailyRewardItems")) {
            JsonArray dailyArr = root.getAsJsonArray("dailyRewardItems");
            for (int i = 0; i < dailyArr.size(); i++) {
                JsonObject o = dailyArr.get(i).getAsJsonObject();
                DailyRewardItemInfo ri = new DailyRewardItemInfo();
                ri.item = o.get("item").getAsString();
                ri.count = o.get("count").getAsInt();
                data.dailyRewardItems.add(ri);
            }
        }

        // Each day summary also collects its own items list when the key exists.
        if (root.has("dailyAllDays")) {
            JsonArray allDaysArr = root.getAsJsonArray("dailyAllDays");
            for (int i = 0; i < allDaysArr.size(); i++) {
                JsonObject o = allDaysArr.get(i).getAsJsonObject();
                DailyDaySummary ds = new DailyDaySummary();
                ds.day = o.get("day").getAsInt();
                ds.claimed = o.has("claimed") && o.get("claimed").getAsBoolean();
                ds.multiPoints = o.has("multiPoints") ? o.get("multiPoints").getAsInt() : 0;
                ds.points = o.has("points") ? o.get("points").getAsInt() : 0;
                ds.tempBonus = o.has("tempBonus") ? o.get("tempBonus").getAsInt() : 0;
                ds.minOreShards = o.has("minOreShards") ? o.get("minOreShards").getAsInt() : 0;
                ds.firstItem = o.has("firstItem") ? o.get("firstItem").getAsString() : null;
                ds.firstItemCount = o.has("firstItemCount") ? o.get("firstItemCount").getAsInt() : 1;
                ds.itemCount = o.has("itemCount") ? o.get("itemCount").getAsInt() : 0;
                if (o.has("items")) {
                    for (JsonElement ie : o.getAsJsonArray("items")) {
                        JsonObject io = ie.getAsJsonObject();
                        DailyRewardItemInfo di = new DailyRewardItemInfo();
                        di.item = io.get("item").getAsString();
                        di.count = io.get("count").getAsInt();
                        ds.items.add(di);
                    }
                }
                data.dailyAllDays.add(ds);
            }
        }

        // Required threshold fields; absent ones make get() return null and the getAsInt call
        // fails.
        data.rewardBonusMultiplier = root.get("rewardBonusMultiplier").getAsInt();
        data.pointsToNextThreshold = root.get("pointsToNextThreshold").getAsInt();
        data.nextThresholdValue = root.get("nextThresholdValue").getAsInt();
        data.nextThresholdMultiplier = root.get("nextThresholdMultiplier").getAsInt();

        // Optional array; when missing, bonusThresholds stays an empty list.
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

        // Toggles and color indices are read without has(), so the payload must include all five.
        data.boardEnabled = root.get("boardEnabled").getAsBoolean();
        data.actionbarEnabled = root.get("actionbarEnabled").getAsBoolean();
        data.reminderEnabled = root.get("reminderEnabled").getAsBoolean();
        data.frameColorIndex = root.get("frameColorIndex").getAsInt();
        data.bgColorIndex = root.get("bgColorIndex").getAsInt();

        // lifetimePoints is read as long; the other statistics are int.
        data.lifetimePoints = root.get("lifetimePoints").getAsLong();
        data.bestRank = root.get("bestRank").getAsInt();
        data.bestRankDate = root.has("bestRankDate") ? root.get("bestRankDate").getAsString() : "";
        data.bestWeekPoints = root.get("bestWeekPoints").getAsInt();
        data.bestWeekPointsDate = root.has("bestWeekPointsDate") ? root.get("bestWeekPointsDate").getAsString() : "";
        data.previousWeekPoints = root.get("previousWeekPoints").getAsInt();
        data.weekComparison = root.get("weekComparison").getAsInt();
        data.roundsParticipated = root.has("roundsParticipated") ? root.get("roundsParticipated").getAsInt() : 0;

        // Copies Math.min(8, size) values into the fixed array: 5 sent values fill indices 0–4 and
        // leave 5–7 at 0, while 10 values drop the last two. Index i counts rounds in tier i+1.
        if (root.has("tierCounts")) {
            JsonArray tc = root.getAsJsonArray("tierCounts");
            for (int i = 0; i < Math.min(8, tc.size()); i++) data.tierCounts[i] = tc.get(i).getAsInt();
        }

        data.guiTheme = root.has("guiTheme") ? root.get("guiTheme").getAsInt() : 0;

        // leaderboard is required: Gson returns null for a missing array, and lb.size() then
        // fails.
        JsonArray lb = root.getAsJsonArray("leaderboard");
        for (int i = 0; i < lb.size(); i++) {
            JsonObject o = lb.get(i).getAsJsonObject();
            LeaderboardEntry e = new LeaderboardEntry();
            e.rank = o.get("rank").getAsInt();
            e.name = o.get("name").getAsString();
            e.points = o.get("points").getAsInt();
            e.isYou = o.has("isYou") && o.get("isYou").getAsBoolean();
            e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
            // A missing achievedTier gives 8, matching the field initializer.
            e.achievedTier = o.has("achievedTier") ? o.get("achievedTier").getAsInt() : 8;
            data.leaderboard.add(e);
        }

        // rewards is required in the same way as leaderboard.
        JsonArray rw = root.getAsJsonArray("rewards");
        for (int i = 0; i < rw.size(); i++) {
            JsonObject o = rw.get(i).getAsJsonObject();
            RewardTierInfo t = new RewardTierInfo();
            t.tier = o.get("tier").getAsInt();
            t.text = o.get("text").getAsString();
            t.multiPoints = o.has("multiPoints") ? o.get("multiPoints").getAsInt() : 0;
            // A reward tier without items keeps an empty items list.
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

        // history is required; each entry needs endTime.
        JsonArray hist = root.getAsJsonArray("history");
        for (int i = 0; i < hist.size(); i++) {
            JsonObject o = hist.get(i).getAsJsonObject();
            HistoryEntryInfo h = new HistoryEntryInfo();
            h.endTime = o.get("endTime").getAsLong();
            // top3 stays empty when the key is missing.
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
            // yourPoints is only looked up when yourRank exists, so a round without the player
            // keeps yourRank at -1.
            if (o.has("yourRank")) {
                h.yourRank = o.get("yourRank").getAsInt();
                h.yourPoints = o.get("yourPoints").getAsInt();
            }
            data.history.add(h);
        }

        // Unlike history, pendingRewards is optional and stays empty when absent.
        if (root.has("pendingRewards")) {
            JsonArray pending = root.getAsJsonArray("pendingRewards");
            for (int i = 0; i < pending.size(); i++) {
                JsonObject o = pending.get(i).getAsJsonObject();
                PendingRewardInfo p = new PendingRewardInfo();
                p.rankId = o.get("rankId").getAsLong();
                p.endTime = o.get("endTime").getAsLong();
                p.rank = o.get("rank").getAsInt();
                p.points = o.get("points").getAsInt();
                p.multiplier = o.get("multiplier").getAsInt();
                data.pendingRewards.add(p);
            }
        }

        data.isAdmin = root.has("isAdmin") && root.get("isAdmin").getAsBoolean();

        data.scheduleEnabled = root.has("scheduleEnabled") && root.get("scheduleEnabled").getAsBoolean();
        // Same defaults as the field initializers, so a missing schedule key yields weekday 1,
        // 20:00, 7 days.
        data.scheduleWeekday = root.has("scheduleWeekday") ? root.get("scheduleWeekday").getAsInt() : 1;
        data.scheduleHour = root.has("scheduleHour") ? root.get("scheduleHour").getAsInt() : 20;
        data.scheduleMinute = root.has("scheduleMinute") ? root.get("scheduleMinute").getAsInt() : 0;
        data.scheduleDurationDays = root.has("scheduleDurationDays") ? root.get("scheduleDurationDays").getAsInt() : 7;
        data.scheduleDurationHours = root.has("scheduleDurationHours") ? root.get("scheduleDurationHours").getAsInt() : 0;
        data.dailyIntervalHours = root.has("dailyIntervalHours") ? root.get("dailyIntervalHours").getAsInt() : 24;
        data.dailyIntervalMinutes = root.has("dailyIntervalMinutes") ? root.get("dailyIntervalMinutes").getAsInt() : 0;

        if (root.has("tierThresholds")) {
            JsonArray thArr = root.getAsJsonArray("tierThresholds");
            // At most 7 values are copied; a shorter array leaves the remaining thresholds at 0,
            // and extra values are ignored.
            for (int i = 0; i < Math.min(7, thArr.size()); i++) {
                data.tierThresholds[i] = thArr.get(i).getAsInt();
            }
        }
        // "" when absent, the same value the field starts with.
        data.tierThresholdWarning = root.has("tierThresholdWarning") ? root.get("tierThresholdWarning").getAsString() : "";

        // Returned only when every required key was present and of the expected type.
        return data;
    }
}
