/*
 * Runs a ranking round for a game server: players earn points, and when the round ends they
 * receive ranks, rewards they can claim, history entries and lasting statistics. All state is in
 * static fields that every method shares. Nearly every change is followed by save(), which writes
 * the whole state as one pretty-printed JSON file; load() reads it back when the server starts.
 * Points reach participants through addPoints or the admin methods, and endRank sorts them, maps
 * points to ranks through the interpolated threshold table and queues PendingReward entries that
 * grantRewardItems pays out later. The tick handler ends rounds whose time has run out and starts
 * scheduled ones, daily rewards unlock at fixed intervals after startTime, and the build*Json
 * methods turn the state into client views.
 */
package com.jalnotor.ranksystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mg98.webhook.api.WebhookAPI;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber
public class RankBoardManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Used both for the save file and for the sync and sidebar JSON, so both come out
     * pretty-printed; buildHubTopJson instead uses JsonObject.toString and sends compact JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Besides the sidebar length, this sizes PlayerStats.tierCounts and the tier loop in
     * buildSyncJson; getTierForRank returns tiers up to 8 and endRank indexes tierCounts[tier-1],
     * so this must stay at least 8.
     */
    private static final int TOP_COUNT = 8; // Eintraege in der Sidebar

    /**
     * Round length used while no schedule is enabled: 10 days, which is 864,000,000 ms.
     */
    private static final long DEFAULT_DURATION_MS = 10L * 24 * 60 * 60 * 1000;
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * getNextUpgradeCost returns -1 once the purchased multiplier reaches 5; with four upgrade
     * costs the path is x1, x2, x3, x4, x5.
     */
    private static final int MULTIPLIER_CAP = 5;
    /**
     * endRank drops the oldest history entries beyond this count, and buildSyncJson sends at most
     * this many.
     */
    private static final int MAX_HISTORY = 20;

    // ---------------------------------------------------------
    // EDITIERBARE STANDARDWERTE
    // ---------------------------------------------------------

    private static List<int[]> pointsMultiplierThresholds = defaultPointsMultiplierThresholds();
    /**
     * Each entry is {points, multiplier}; getPointsMultiplier takes the highest multiplier whose
     * points are reached, so list order does not matter. With these defaults 9,999 points give x1,
     * 15,000 give x2 and 40,000 give x3. A mutable ArrayList is returned because addThreshold and
     * removeThreshold change it in place.
     */
    private static List<int[]> defaultPointsMultiplierThresholds() {
        // {punkte, multiplikator}
        return new ArrayList<>(List.of(
                new int[]{40000, 3},
                new int[]{10000, 2}
        ));
    }

    // Item-Belohnungen je Rang-Stufe (Tier 1-8)
    private static Map<Integer, List<RewardItem>> eventRewards = defaultEventRewards();
    /**
     * Keys are the tiers from getTierForRank; tier 8 covers rank 101 and worse (and any rank
     * outside 1..100). Each list is its own mutable ArrayList so addRewardItem can append to a
     * single tier.
     */
    private static Map<Integer, List<RewardItem>> defaultEventRewards() {
        Map<Integer, List<RewardItem>> map = new HashMap<>();
        map.put(1, new ArrayList<>(List.of(new RewardItem("minecraft:diamond_block", 3))));
        map.put(2, new ArrayList<>(List.of(new RewardItem("minecraft:diamond", 10))));
        map.put(3, new ArrayList<>(List.of(new RewardItem("minecraft:diamond", 5))));
        map.put(4, new ArrayList<>(List.of(new RewardItem("minecraft:gold_ingot", 16))));
        map.put(5, new ArrayList<>(List.of(new RewardItem("minecraft:iron_ingot", 16))));
        map.put(6, new ArrayList<>(List.of(new RewardItem("minecraft:bread", 8))));
        map.put(7, new ArrayList<>(List.of(new RewardItem("minecraft:bread", 4))));
        map.put(8, new ArrayList<>(List.of(new RewardItem("minecraft:bread", 2))));
        return map;
    }

    // Multi-Punkte fuer ALLE Ränge - KOMPAKT gruppiert
    // Gruppen: 1 / 2 / 3 / 4-10 / 11-25 / 26-50 / 51-100 / 101+ (=Teilnahme)
    private static final Map<Integer, Integer> tierMultiPoints = new HashMap<>();
    static {
        // The map is final, so load() clears and refills it rather than replacing it.
        tierMultiPoints.putAll(defaultTierMultiPoints());
    }
    // Schwelle fuer Tier n = Mindestpunktzahl, um diesen Rang (oder besser) zu erreichen.
    // Tier 1 = 1. Platz (Hoechstschwelle). INVARIANTE: tierThresholds[n] >= tierThresholds[n+1]
    // (wird von setTierThreshold() sichergestellt).
    // Nur fuer Tier 1-7 - Tier 8 (Teilnahme) hat keinen Schwellenwert,
    // kommt automatisch jeder dran der nicht in Tier 1-7 faellt.
    private static final Map<Integer, Integer> tierThresholds = new HashMap<>();
    static {
        // With all defaults at 0, computeBaseRank returns 1 for any non-negative score, and
        // resolveRanks then numbers the sorted players 1, 2, 3 and so on.
        tierThresholds.putAll(defaultTierThresholds());
    }

    /**
     * Multi-points credited by grantRewardItems when a round reward for that tier is claimed; for
     * example rank 7 falls in tier 4 and yields 3 multi-points, which spendMultiPointsForUpgrade
     * can then spend.
     */
    private static Map<Integer, Integer> defaultTierMultiPoints() {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(1, 8);
        map.put(2, 6);
        map.put(3, 5);
        map.put(4, 3);
        map.put(5, 2);
        map.put(6, 1);
        map.put(7, 1);
        map.put(8, 1);
        return map;
    }

    /**
     * Only tiers 1 to 7 get a threshold; all zeros keeps the descending rule that setTierThreshold
     * enforces.
     */
    private static Map<Integer, Integer> defaultTierThresholds() {
        Map<Integer, Integer> map = new HashMap<>();
        for (int t = 1; t <= 7; t++) {
            map.put(t, 0);
        }
        return map;
    }

    /**
     * Claimed days are kept as bits 0..4 of PlayerStats.claimedDailyDaysMask, one bit per day.
     */
    private static final int MAX_DAILY_DAYS = 5;
    // Intervall zwischen Daily-Reward-Freischaltungen, minutengenau als Stunden UND Minuten
    // gespeichert - z.B. 8h 30min = 510 Minuten zwischen den Tagen.
    // Default: 24h 0min. Gilt fuer ALLE 5 Tage GLOBAL.
    private static int dailyIntervalHours = 24;
    /**
     * setDailyInterval keeps hours in 0..167 and minutes in 0..59 and forces at least one minute,
     * so the divisor in getUnlockedDailyDay and buildSyncJson is never zero after a set.
     */
    private static int dailyIntervalMinutes = 0;
    /**
     * Keyed by day 1..MAX_DAILY_DAYS; load() may replace the whole map with the saved one.
     */
    private static Map<Integer, DailyDayConfig> dailyRewards = defaultDailyRewards();

    // KOSTEN fuer jede Multiplikator-Stufe (Index 0 = Upgrade von x1 auf x2)
    private static final int[] MULTIPLIER_UPGRADE_COSTS = { 20, 30, 35, 40 };

    // Anzahl der Farben in der Palette (fuer Rahmen und Hintergrund)
    public static final int PALETTE_SIZE = 10;

    /**
     * Points of the running round keyed by UUID string; startRank clears it, and endRank turns its
     * values into finalStandings.
     */
    private static final Map<String, RankEntry> participants = new ConcurrentHashMap<>();
    // Komplettes Endergebnis der letzten Runde (alle Teilnehmer, nicht nur Top 10)
    private static List<RankEntry> finalStandings = new ArrayList<>();
    /**
     * Newest round first (endRank inserts at index 0), capped at MAX_HISTORY.
     */
    private static final List<RankHistoryEntry> history = new ArrayList<>();

    /**
     * Players who turned the sidebar on; the tick handler also uses it to decide who gets the
     * one-hour reminder.
     */
    private static final Set<String> boardEnabled = ConcurrentHashMap.newKeySet();
    /**
     * Held only in memory: load() clears it and save() does not write it.
     */
    private static final Set<String> guiOpenPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Claim record of the older reward system (uuid -> id of the round last claimed); only
     * hasClaimed reads it, for the migration in load().
     */
    private static final Map<String, Long> lastClaimed = new ConcurrentHashMap<>();
    // Schwellen-Warnung pro Admin (uuid -> Text) fuer die GUI. Nur im Speicher,
    // wird nicht gespeichert.
    private static final Map<String, String> tierThresholdWarning = new ConcurrentHashMap<>();
    // Offene Belohnungen pro Spieler (max. MAX_PENDING_REWARDS_PER_PLAYER, aelteste fliegt
    // zuerst raus).
    private static final Map<String, List<PendingReward>> pendingRewards = new ConcurrentHashMap<>();
    /**
     * Per-player cap enforced in addPendingReward.
     */
    private static final int MAX_PENDING_REWARDS_PER_PLAYER = 5;
    // Wird gespeichert, damit die Altbestands-Migration nur einmal laeuft.
    private static boolean legacyMigrationDone = false;
    // Gekaufte Punkte-Multiplikatoren (uuid -> Stufe)
    private static final Map<String, Integer> multipliers = new ConcurrentHashMap<>();
    // Persoenliche GUI-Farben (uuid -> [rahmenIndex, bgIndex])
    private static final Map<String, int[]> colorPrefs = new ConcurrentHashMap<>();
    // Gespeicherte Sidebar-Position pro Spieler (uuid -> [x, y]); [-1,-1] = Standardposition
    private static final Map<String, int[]> sidebarPositions = new ConcurrentHashMap<>();

    /**
     * Whether a round is running; addPoints, the admin point methods and daily claims do nothing
     * useful while it is false.
     */
    private static boolean active = false;
    /**
     * Doubles as the round id: finalId, PendingReward.rankId, RankHistoryEntry.rankId,
     * lastClaimedDailyRoundStart and lastReminderForRankId are all compared against a startTime
     * value.
     */
    private static long startTime = 0;
    // startTime der zuletzt beendeten Runde
    private static long finalId = 0;
    /**
     * startTime of the round whose one-hour reminder already went out; load() resets it to -1, so
     * after a restart inside the last hour the reminder is sent again.
     */
    private static long lastReminderForRankId = -1;

    private static boolean scheduleEnabled = false;
    /**
     * 0 = Sunday .. 6 = Saturday, as mapped in setSchedule and computeNextAnchor.
     */
    private static int scheduleWeekday = 1;
    private static int scheduleHour = 20;
    private static int scheduleMinute = 0;
    // Dauer einer Runde bei aktivem Zeitplan
    private static int scheduleDurationDays = 7;
    private static int scheduleDurationHours = 0;
    /**
     * Epoch millis of the next scheduled start, 0 when none; the tick handler only looks at it
     * while no round is running.
     */
    private static long pendingStart = 0;

    /**
     * Counts every server tick; only every 20th one does work.
     */
    private static int tickCounter = 0;
    /**
     * Set in onServerStarting; broadcast and firework code skip their work while it is null.
     */
    private static MinecraftServer cachedServer;
    /**
     * Set in onServerStarting before load() runs; load() and save() both depend on it.
     */
    private static Path saveFile;
    /**
     * Read through stats() so missing entries are created and older data is repaired.
     */
    private static final Map<String, PlayerStats> playerStats = new ConcurrentHashMap<>();

    // ---------------------------------------------------------
    // KLASSEN
    // ---------------------------------------------------------

    public static class DailyDayConfig {
        public List<RewardItem> items = new ArrayList<>();
        /**
         * Added to the player's multi-point balance when this day is claimed.
         */
        public int multiPoints = 0;
        /**
         * Passed through addPoints on claim, so it is multiplied like earned points.
         */
        public int points = 0;
        /**
         * Summed into PlayerStats.tempMultiplierBonusTotal and added to the multiplier in
         * addPoints for the rest of that round.
         */
        public int tempMultiplierBonus = 0;
        public int minOreShards = 0; // Mindest-Erzsplitter fuer diesen Tag (0 = kein Limit)
    }

    /**
     * Each day gets its own DailyDayConfig instance, so editing one day's items never changes
     * another day.
     */
    private static Map<Integer, DailyDayConfig> defaultDailyRewards() {
        Map<Integer, DailyDayConfig> map = new HashMap<>();
        for (int day = 1; day <= MAX_DAILY_DAYS; day++) {
            DailyDayConfig cfg = new DailyDayConfig();
            cfg.items.add(new RewardItem("minecraft:diamond", 1));
            cfg.multiPoints = 2;
            cfg.points = 50;
            map.put(day, cfg);
        }
        return map;
    }

    public static class RankEntry {
        public String uuid;
        public String name;
        public int points;
        /**
         * Stays 0 until resolveRanks writes it; getLiveStandingsSorted ranks the same objects held
         * in participants, so live entries carry the rank from the latest sort.
         */
        public int rank;
        public long reachedAtMillis; // Zeitpunkt, zu dem der aktuelle
                                     // Punktestand erreicht wurde. Gleichstand
                                     // wird per "zuerst erreicht = besser"
                                     // aufgeloest.
        public RankEntry(String uuid, String name, int points) {
            this.uuid = uuid;
            this.name = name;
            this.points = points;
        }
    }

    public static class RewardItem {
        /**
         * Registry id such as "minecraft:diamond", parsed with ResourceLocation.parse when the
         * reward is paid out.
         */
        public String item;
        /**
         * For round rewards grantRewardItems multiplies this by the pending reward's multiplier;
         * daily items use it as is.
         */
        public int count;
        public RewardItem(String item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    public static class RankHistoryEntry {
        /**
         * startTime of the finished round.
         */
        public long rankId;
        public long endTime;
        /**
         * Copy of at most the first ten entries of the final order; buildSyncJson shows three of
         * them plus the player's own line when they are in places 4 to 10.
         */
        public List<RankEntry> top10;
    }

    // Einzelne offene Belohnung eines Spielers; mehrere koennen gleichzeitig offen
    // stehen, bis der Spieler sie abholt.
    public static class PendingReward {
        /**
         * startTime of the round; claimSpecificReward finds the reward by this value and takes the
         * first match.
         */
        public long rankId;
        public long endTime;
        /**
         * Final rank, turned into a tier by getTierForRank when the reward is claimed.
         */
        public int rank;
        public int points;
        /**
         * Points-based bonus from getPointsMultiplier, fixed at round end and multiplying every
         * item count on claim.
         */
        public int multiplier;
        public PendingReward(long rankId, long endTime, int rank, int points, int multiplier) {
            this.rankId = rankId;
            this.endTime = endTime;
            this.rank = rank;
            this.points = points;
            this.multiplier = multiplier;
        }
    }

    // Dauerhaft pro Spieler gespeicherte Kennzahlen und Einstellungen
    // (ueber mehrere Runden hinweg).
    public static class PlayerStats {
        public long lifetimePoints = 0;
        public int bestRank = -1; // -1 = noch kein Endergebnis gesehen
        public long bestRankEndTime = 0;
        public int bestWeekPoints = 0;
        public long bestWeekPointsEndTime = 0;
        public int previousWeekPoints = 0; // letzter gesehener Endergebnisstand
        public int roundsParticipated = 0;
        // tierCounts[tier-1] = so oft in dieser Stufe abgeschlossen.
        public int[] tierCounts = new int[TOP_COUNT];
        public boolean actionbarEnabled = true;
        public boolean reminderEnabled = true;
        /**
         * Accepted range 0..7, enforced by setGuiTheme.
         */
        public int guiTheme = 0;
        /**
         * Balance earned from tier rewards and daily claims and spent on multiplier upgrades.
         */
        public int multiPoints = 0;
        /**
         * Accepted range 0..2, enforced by setSidebarSize.
         */
        public int sidebarSize = 1;
        /**
         * Accepted range 0..2, enforced by setSidebarOpacity.
         */
        public int sidebarOpacity = 2;
        // lastClaimedDailyRoundStart = startTime der Runde, in der zuletzt ein Daily beansprucht wurde.
        // claimedDailyDaysMask: Bitmaske (Bit (tag-1)=1 heisst schon beansprucht).
        // tempMultiplierBonusTotal = aufsummierter Bonus DIESER Runde.
        public long lastClaimedDailyRoundStart = -1;
        // Hoechster beanspruchter Tag; dient in stats() zum Befuellen der Bitmaske aus Altdaten.
        public int lastClaimedDailySlot = -1;
        /**
         * Example: days 1 and 3 claimed gives binary 101, which is 5.
         */
        public int claimedDailyDaysMask = 0;
        /**
         * claimDailyReward resets this to 0 on the first claim of a new round;
         * getTempMultiplierBonus ignores it for other rounds.
         */
        public int tempMultiplierBonusTotal = 0;
    }

    /**
     * Creates stats on first access and repairs loaded data on every call: tierCounts arrays
     * shorter than TOP_COUNT are padded with zeros, and a zero mask is rebuilt from
     * lastClaimedDailySlot. For example slot 3 gives (1 << 3) - 1 = 7, marking days 1 to 3; a slot
     * above 5 is capped and gives 31.
     */
    private static PlayerStats stats(String uuid) {
        PlayerStats s = playerStats.computeIfAbsent(uuid, u -> new PlayerStats());
        if (s.tierCounts.length < TOP_COUNT) s.tierCounts = Arrays.copyOf(s.tierCounts, TOP_COUNT);
        // Altdaten ohne Bitmaske: Tage 1..lastClaimedDailySlot als beansprucht markieren
        if (s.claimedDailyDaysMask == 0 && s.lastClaimedDailySlot >= 1) {
            s.claimedDailyDaysMask = (1 << Math.min(s.lastClaimedDailySlot, MAX_DAILY_DAYS)) - 1;
        }
        return s;
    }

    // ---------------------------------------------------------
    // SPEICHERN PER JSON
    // ---------------------------------------------------------

    private static class SaveData {
        /**
         * Field names are the JSON keys Gson writes and reads; renaming one drops that value from
         * existing files, and keys missing from a file arrive as 0, false or null, which load()
         * replaces with defaults.
         */
        boolean active;
        long startTime;
        long finalId;
        boolean scheduleEnabled;
        int scheduleWeekday;
        int scheduleHour;
        int scheduleMinute;
        int scheduleDurationDays;
        int scheduleDurationHours;
        long pendingStart;
        List<RankEntry> participants;
        List<RankEntry> finalStandings;
        List<String> boardEnabled;
        Map<String, Integer> multipliers;
        List<RankHistoryEntry> history;
        Map<String, int[]> colorPrefs;
        Map<String, int[]> sidebarPositions;
        Map<String, PlayerStats> playerStats;
        Map<String, Long> lastClaimed;
        Map<String, List<PendingReward>> pendingRewards;
        boolean legacyMigrationDone;
        Map<Integer, List<RewardItem>> eventRewards;
        Map<Integer, Integer> tierMultiPoints;
        Map<Integer, Integer> tierThresholds;
        Map<Integer, DailyDayConfig> dailyRewards;
        List<int[]> pointsMultiplierThresholds;
        int dailyIntervalHours;
        int dailyIntervalMinutes;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        cachedServer = event.getServer();
        // The file sits in the world's root folder, so each world keeps its own ranking data.
        saveFile = event.getServer().getWorldPath(LevelResource.ROOT).resolve("rankboard_data.json");
        // Must run after saveFile is set, because load() reads it and may call save().
        load();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Writes the full state once more so nothing changed since the last save is lost on
        // shutdown.
        save();
    }

    /**
     * Every field is first reset to its default so that a second server start in the same process
     * keeps nothing from the previous world; the saved values are then laid over those defaults.
     */
    private static void load() {
        active = false;
        startTime = 0;
        finalId = 0;
        lastReminderForRankId = -1;
        scheduleEnabled = false;
        scheduleWeekday = 1;
        scheduleHour = 20;
        scheduleMinute = 0;
        scheduleDurationDays = 7;
        scheduleDurationHours = 0;
        pendingStart = 0;
        participants.clear();
        finalStandings = new ArrayList<>();
        boardEnabled.clear();
        guiOpenPlayers.clear();
        multipliers.clear();
        history.clear();
        colorPrefs.clear();
        sidebarPositions.clear();
        playerStats.clear();
        lastClaimed.clear();
        pendingRewards.clear();
        legacyMigrationDone = false;
        eventRewards = defaultEventRewards();
        tierMultiPoints.clear();
        tierMultiPoints.putAll(defaultTierMultiPoints());
        tierThresholds.clear();
        tierThresholds.putAll(defaultTierThresholds());
        pointsMultiplierThresholds = defaultPointsMultiplierThresholds();
        dailyRewards = defaultDailyRewards();
        dailyIntervalHours = 24;
        dailyIntervalMinutes = 0;

        try {
            // Without a file all defaults stay in place.
            if (Files.exists(saveFile)) {
                String json = Files.readString(saveFile);
                SaveData data = GSON.fromJson(json, SaveData.class);
                if (data != null) {
                    active = data.active;
                    startTime = data.startTime;
                    finalId = data.finalId;
                    scheduleEnabled = data.scheduleEnabled;
                    scheduleWeekday = data.scheduleWeekday;
                    scheduleHour = data.scheduleHour;
                    // A missing or non-positive day count falls back to 7, and negative extra
                    // hours become 0.
                    scheduleDurationDays = data.scheduleDurationDays > 0 ? data.scheduleDurationDays : 7;
                    scheduleDurationHours = data.scheduleDurationHours >= 0 ? data.scheduleDurationHours : 0;
                    scheduleMinute = data.scheduleMinute;
                    pendingStart = data.pendingStart;
                    participants.clear();
                    // Rebuilds the map keyed by each entry's own uuid.
                    if (data.participants != null)
                        for (RankEntry e : data.participants)
                            participants.put(e.uuid, e);
                    // Keeps the list Gson created; it becomes the live finalStandings.
                    finalStandings = data.finalStandings != null ? data.finalStandings : new ArrayList<>();
                    boardEnabled.clear();
                    if (data.boardEnabled != null)
                        boardEnabled.addAll(data.boardEnabled);
                    multipliers.clear();
                    if (data.multipliers != null)
                        multipliers.putAll(data.multipliers);
                    history.clear();
                    if (data.history != null)
                        history.addAll(data.history);
                    colorPrefs.clear();
                    if (data.colorPrefs != null)
                        colorPrefs.putAll(data.colorPrefs);
                    sidebarPositions.clear();
                    if (data.sidebarPositions != null)
                        sidebarPositions.putAll(data.sidebarPositions);
                    playerStats.clear();
                    if (data.playerStats != null)
                        playerStats.putAll(data.playerStats);
                    lastClaimed.clear();
                    if (data.lastClaimed != null)
                        lastClaimed.putAll(data.lastClaimed);
                    pendingRewards.clear();
                    if (data.pendingRewards != null)
                        pendingRewards.putAll(data.pendingRewards);
                    legacyMigrationDone = data.legacyMigrationDone;
                    // Reward and tier maps are only replaced when the file holds a non-empty map,
                    // so an empty or missing map keeps the defaults set above.
                    if (data.eventRewards != null && !data.eventRewards.isEmpty()) {
                        eventRewards.clear();
                        eventRewards.putAll(data.eventRewards);
                    }
                    if (data.tierMultiPoints != null && !data.tierMultiPoints.isEmpty()) {
                        tierMultiPoints.clear();
                        tierMultiPoints.putAll(data.tierMultiPoints);
                    }
                    if (data.tierThresholds != null && !data.tierThresholds.isEmpty()) {
                        tierThresholds.clear();
                        tierThresholds.putAll(data.tierThresholds);
                    }
                    if (data.pointsMultiplierThresholds != null && !data.pointsMultiplierThresholds.isEmpty()) {
                        pointsMultiplierThresholds = new ArrayList<>(data.pointsMultiplierThresholds);
                    }
                    if (data.dailyRewards != null && !data.dailyRewards.isEmpty()) {
                        dailyRewards = new HashMap<>(data.dailyRewards);
                    }
                    // Stored intervals are sanitised: an interval of 0 (a file without it) becomes 24
                    // hours, and minutes are clamped to 0..59.
                    dailyIntervalHours = data.dailyIntervalHours > 0 || data.dailyIntervalMinutes > 0 ? Math.max(0, data.dailyIntervalHours) : 24;
                    dailyIntervalMinutes = Math.max(0, Math.min(59, data.dailyIntervalMinutes));
                    // Altbestand-Migration: eine unabgeholte Belohnung aus dem alten
                    // System darf nicht stillschweigend verschwinden. Laeuft nur EINMAL,
                    // nach dem Laden der Konfiguration, damit Schwellen und Speichern sie sehen.
                    if (!legacyMigrationDone) {
                        // Runs after finalStandings, finalId, lastClaimed, pendingRewards and the
                        // bonus thresholds are loaded, since it reads all of them.
                        migrateLegacyUnclaimedReward();
                        legacyMigrationDone = true;
                        save(); // Flag sofort persistieren
                    }
                }
            } else {
                // Neue Installation - nichts zu migrieren.
                legacyMigrationDone = true;
            }
        } catch (IOException e) {
            // Only I/O errors are caught; a parse error from Gson is an unchecked exception and
            // leaves this method.
            LOGGER.error("[RankBoard] Konnte Speicherdatei nicht laden", e);
        }
        // Rebuilt on every path, including a missing file, so computeBaseRank always works from
        // the current tier thresholds.
        rebuildRankThresholdTable();
    }

    // Traegt fuer jeden Teilnehmer der letzten Runde, der seine Belohnung im alten
    // System noch nicht abgeholt hat, einen pendingRewards-Eintrag nach.
    private static void migrateLegacyUnclaimedReward() {
        // Nothing to migrate when the last round has no standings.
        if (finalStandings == null || finalStandings.isEmpty()) return;
        for (RankEntry e : finalStandings) {
            // Compares against finalId, the id of the last finished round.
            boolean alreadyClaimed = hasClaimed(UUID.fromString(e.uuid), finalId);
            if (alreadyClaimed) continue;
            // Darf nicht bereits in der neuen Liste liegen.
            List<PendingReward> list = pendingRewards.get(e.uuid);
            // A player who already has any pending reward is skipped, so the migration adds at
            // most one reward per player.
            if (list != null && !list.isEmpty()) continue;
            // Uses the bonus thresholds as they stand now, because the old data does not store a
            // multiplier.
            int multiplier = getPointsMultiplier(e.points);
            // finalId serves as both rankId and endTime because the old data has no separate end
            // time.
            addPendingReward(e.uuid, new PendingReward(finalId, finalId, e.rank, e.points, multiplier));
        }
    }

    /**
     * Copies each collection into a fresh container so Gson serializes a snapshot; the entries and
     * per-player lists inside are still the live objects, and finalStandings is passed as is. The
     * whole file is rewritten on every call.
     */
    private static void save() {
        try {
            SaveData data = new SaveData();
            data.active = active;
            data.startTime = startTime;
            data.finalId = finalId;
            data.scheduleEnabled = scheduleEnabled;
            data.scheduleWeekday = scheduleWeekday;
            data.scheduleHour = scheduleHour;
            data.scheduleMinute = scheduleMinute;
            data.scheduleDurationDays = scheduleDurationDays;
            data.scheduleDurationHours = scheduleDurationHours;
            data.pendingStart = pendingStart;
            data.participants = new ArrayList<>(participants.values());
            data.finalStandings = finalStandings;
            data.boardEnabled = new ArrayList<>(boardEnabled);
            data.multipliers = new HashMap<>(multipliers);
            data.history = new ArrayList<>(history);
            data.colorPrefs = new HashMap<>(colorPrefs);
            data.sidebarPositions = new HashMap<>(sidebarPositions);
            data.playerStats = new HashMap<>(playerStats);
            data.lastClaimed = new HashMap<>(lastClaimed);
            data.pendingRewards = new HashMap<>(pendingRewards);
            data.legacyMigrationDone = legacyMigrationDone;
            data.eventRewards = new HashMap<>(eventRewards);
            data.tierMultiPoints = new HashMap<>(tierMultiPoints);
            data.tierThresholds = new HashMap<>(tierThresholds);
            data.pointsMultiplierThresholds = new ArrayList<>(pointsMultiplierThresholds);
            data.dailyRewards = new HashMap<>(dailyRewards);
            data.dailyIntervalHours = dailyIntervalHours;
            data.dailyIntervalMinutes = dailyIntervalMinutes;
            // Makes sure the world folder path exists before writing.
            Files.createDirectories(saveFile.getParent());
            // Replaces the previous file contents completely.
            Files.writeString(saveFile, GSON.toJson(data));
        } catch (IOException e) {
            LOGGER.error("[RankBoard] Konnte Speicherdatei nicht schreiben", e);
        }
    }

    // =========================================================
    // DAILY-BELOHNUNG - Freischaltung ab startTime.
    // Pro Spieler nur ein Claim PRO TAG (in dieser Runde).
    // =========================================================

    // Wie viele Tage der Daily-Belohnung gerade freigeschaltet sind (0..MAX_DAILY_DAYS),
    // basierend auf der Zeit seit startTime. Ueber MAX_DAILY_DAYS hinaus bleibt es beim
    // letzten Tag.
    public static int getUnlockedDailyDay() {
        // Outside a round no day is unlocked.
        if (!active) return 0;
        long elapsed = System.currentTimeMillis() - startTime;
        long intervalMs = ((long) dailyIntervalHours * 60 + dailyIntervalMinutes) * 60_000L;
        // Day 1 unlocks only after one full interval: with 24 hours and 50 hours elapsed this
        // gives 50 / 24 = 2; after five or more intervals it stays at 5.
        return (int) Math.min(elapsed / intervalMs, MAX_DAILY_DAYS);
    }

    public static void setDailyInterval(int hours, int minutes) {
        // Example: (200, 75) becomes 167 hours 59 minutes.
        dailyIntervalHours = Math.max(0, Math.min(167, hours));
        dailyIntervalMinutes = Math.max(0, Math.min(59, minutes));
        // Intervall nie 0 werden lassen
        if (dailyIntervalHours == 0 && dailyIntervalMinutes < 1) dailyIntervalMinutes = 1;
        save();
    }

    public static int getDailyIntervalHours() { return dailyIntervalHours; }
    public static int getDailyIntervalMinutes() { return dailyIntervalMinutes; }

    // Kann dieser Spieler den gegebenen Tag in der aktuellen Runde noch beanspruchen?
    // Tag muss freigeschaltet und in dieser Runde noch nicht beansprucht sein.
    public static boolean canClaimDailyDay(UUID uuid, int day) {
        // Days not yet unlocked and out-of-range days are refused here.
        if (day < 1 || day > getUnlockedDailyDay()) return false;
        PlayerStats s = stats(uuid.toString());
        // Rundenwechsel (neue startTime) setzt den Fortschritt zurueck.
        if (s.lastClaimedDailyRoundStart != startTime) return true;
        // Tests the day's bit; day 3 checks bit 2 (value 4).
        return (s.claimedDailyDaysMask & (1 << (day - 1))) == 0;
    }

    public static int getTempMultiplierBonus(UUID uuid) {
        PlayerStats s = stats(uuid.toString());
        // The stored total only counts during a running round and only for the round it was earned
        // in; after a round change it reads as 0 until the next claim resets it.
        if (!active || s.lastClaimedDailyRoundStart != startTime) return 0;
        return s.tempMultiplierBonusTotal;
    }

    // Vergibt die Daily-Belohnung des Tages (inkl. temporaerem Multiplikator-Bonus fuer den
    // Rest der Runde) und merkt den Anspruch. Rueckgabe: "OK" oder ein Fehlercode.
    public static String claimDailyReward(ServerPlayer player, int day) {
        if (!active) return "NO_EVENT";
        // canClaimDailyDay also fails for days not yet unlocked, and both cases report
        // ALREADY_CLAIMED.
        if (!canClaimDailyDay(player.getUUID(), day)) return "ALREADY_CLAIMED";
        DailyDayConfig cfg = dailyRewards.get(day);
        // A day without config still counts as claimed but grants nothing.
        if (cfg == null) cfg = new DailyDayConfig();
        // pruefen ob Spieler genug Erzsplitter hat (falls Mindestanforderung gesetzt)
        if (cfg.minOreShards > 0) {
            // Compares the player's points in the current round; for example with a minimum of 100
            // and 60 points this returns NOT_ENOUGH_SHARDS:40.
            RankEntry entry = participants.get(player.getUUID().toString());
            int playerShards = entry != null ? entry.points : 0;
            if (playerShards < cfg.minOreShards) {
                return "NOT_ENOUGH_SHARDS:" + (cfg.minOreShards - playerShards);
            }
        }
        String uuid = player.getUUID().toString();
        PlayerStats s = stats(uuid);
        // Rundenwechsel: Fortschritt zuruecksetzen.
        if (s.lastClaimedDailyRoundStart != startTime) {
            s.tempMultiplierBonusTotal = 0;
            s.claimedDailyDaysMask = 0;
            s.lastClaimedDailySlot = 0;
        }
        // Marks the claim before granting anything, so the day's bit and the bonus total are set
        // even when the player has no items to receive.
        s.lastClaimedDailyRoundStart = startTime;
        s.claimedDailyDaysMask |= (1 << (day - 1));
        s.lastClaimedDailySlot = Math.max(s.lastClaimedDailySlot, day);
        s.tempMultiplierBonusTotal += cfg.tempMultiplierBonus;
        for (RewardItem r : cfg.items) {
            ResourceLocation id = ResourceLocation.parse(r.item);
            // The item is looked up as stored; the shown code does not check the id here.
            Item item = BuiltInRegistries.ITEM.get(id);
            // One stack per reward item is offered to the inventory; what does not fit is dropped.
            ItemStack stack = new ItemStack(item, r.count);
            player.getInventory().add(stack);
            if (!stack.isEmpty()) player.drop(stack, false);
        }
        // Only positive values are added, though the config setters already keep it at 0 or more.
        if (cfg.multiPoints > 0) s.multiPoints += cfg.multiPoints;
        // Saved before addPoints, which saves again after adding the points.
        save();
        if (cfg.points > 0) {
            // addPoints already sees the bonus added above: at bought x1 a day with 50 points and
            // a bonus of 1 gives 50 × 2 = 100 points.
            addPoints(player, cfg.points);
        }
        if (cfg.tempMultiplierBonus > 0) {
            player.sendSystemMessage(Component.translatable("ranksystem.daily.temp_bonus", colored(cfg.tempMultiplierBonus, ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), colored(s.tempMultiplierBonusTotal, ChatFormatting.GRAY)));
        }
        player.sendSystemMessage(Component.translatable("ranksystem.daily.claimed"));
        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
        return "OK";
    }

    // =========================================================
    // Erzsplitter verdienen (Multiplikator + temporaerer Tag-Bonus)
    // =========================================================

    public static void addPoints(ServerPlayer player, int points) {
        // Points earned outside a round are dropped.
        if (!active) return;
        String uuid = player.getUUID().toString();
        // temporaerer Daily-Bonus ADDIERT sich obendrauf (z.B. x1 +1 -> x2).
        int baseMultiplier = multipliers.getOrDefault(uuid, 1);
        int tempBonus = getTempMultiplierBonus(player.getUUID());
        int multiplier = baseMultiplier + tempBonus;
        // Example: bought x3 plus a daily bonus of 2 makes 10 points worth 50.
        int finalPoints = points * multiplier;

        // The first points of a round create the entry, with the current profile name.
        RankEntry entry = participants.computeIfAbsent(uuid, u -> new RankEntry(uuid, player.getGameProfile().getName(), 0));
        // Zeitstempel bei JEDER Punkteaenderung aktualisieren, nicht nur beim ersten Eintrag.
        int oldPoints = entry.points;
        entry.points += finalPoints;
        // Refreshed on each gain so name changes show up in the lists.
        entry.name = player.getGameProfile().getName();
        // Only a real change moves the timestamp, so adding 0 keeps the earlier time used for
        // tie-breaking.
        if (entry.points != oldPoints) {
            entry.reachedAtMillis = System.currentTimeMillis();
        }
        PlayerStats s = stats(uuid);
        // Lifetime points include the multiplier, matching what was added to the round.
        s.lifetimePoints += finalPoints;

        save();

        if (s.actionbarEnabled) {
            // Uses a legacy section-sign color code for the grey multiplier hint.
            String hint = multiplier > 1 ? " §7(x" + multiplier + ")" : "";
            player.displayClientMessage(Component.translatable("ranksystem.points.gained", colored(finalPoints, ChatFormatting.GREEN), hint), true);
        }

        // Bonus-Schwelle ueberschritten? Dann Chat-Meldung + Sound.
        notifyIfThresholdCrossed(player, oldPoints, entry.points);
    }

    // Prueft ob mit den neuen Punkten gerade eine NEUE (höhere) Bonus-Stufe erreicht wurde.
    private static void notifyIfThresholdCrossed(ServerPlayer player, int oldPoints, int newPoints) {
        // Example with 10,000 -> x2 and 40,000 -> x3: going from 9,000 to 45,000 raises the bonus
        // from 1 to 3.
        int oldBonus = getPointsMultiplier(oldPoints);
        int newBonus = getPointsMultiplier(newPoints);
        if (newBonus <= oldBonus) return; // Kein Aufstieg -> nichts melden
        // Welche Schwelle wurde genau getroffen? (die mit dem Multiplikator der neuen Stufe)
        for (int[] tier : pointsMultiplierThresholds) {
            // Reports only the threshold that has the new multiplier, so in that jump only 40,000
            // is announced and the skipped x2 level is not.
            if (tier[1] == newBonus && oldPoints < tier[0] && newPoints >= tier[0]) {
                player.sendSystemMessage(Component.translatable("ranksystem.bonus.reached", colored(newBonus, ChatFormatting.GRAY), colored(tier[0],ChatFormatting.GRAY)));
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                return;
            }
        }
    }

    // =========================================================
    // Admin-Befehle - Ereignispunkte schenken/abziehen
    // =========================================================

    public static Component adminGivePoints(ServerPlayer target, int amount) {
        // Admin points bypass the multiplier and the daily bonus, unlike addPoints.
        if (!active) return Component.translatable("ranksystem.admin.no_event");
        if (amount <= 0) return Component.translatable("ranksystem.admin.invalid_amount");
        String uuid = target.getUUID().toString();
        RankEntry entry = participants.computeIfAbsent(uuid, u -> new RankEntry(uuid, target.getGameProfile().getName(), 0));
        int oldPoints = entry.points;
        entry.points += amount;
        entry.name = target.getGameProfile().getName();
        // Same tie-break rule as addPoints: the timestamp moves only when the score changes.
        if (entry.points != oldPoints) entry.reachedAtMillis = System.currentTimeMillis();
        stats(uuid).lifetimePoints += amount;
        save();
        target.displayClientMessage(Component.translatable("ranksystem.points.admin_give", colored(amount, ChatFormatting.GREEN)), true);
        // Shows the bonus-level message just as earned points would.
        notifyIfThresholdCrossed(target, oldPoints, entry.points);
        return Component.translatable("ranksystem.admin.give_success", colored(amount, ChatFormatting.GREEN), colored(target.getGameProfile().getName(), ChatFormatting.GREEN));
    }

    public static Component adminRemovePoints(ServerPlayer target, int amount) {
        if (!active) return Component.translatable("ranksystem.admin.no_event");
        if (amount <= 0) return Component.translatable("ranksystem.admin.invalid_amount");
        String uuid = target.getUUID().toString();
        // Removal needs an existing entry in the current round and never creates one.
        RankEntry entry = participants.get(uuid);
        if (entry == null) return Component.translatable("ranksystem.admin.no_shards", colored(target.getGameProfile().getName(), ChatFormatting.RED));
        int oldPoints = entry.points;
        // Floored at 0: removing 50 from 30 leaves 0.
        entry.points = Math.max(0, entry.points - amount);
        if (entry.points != oldPoints) entry.reachedAtMillis = System.currentTimeMillis();
        // lifetimePoints ebenfalls verringern, nicht unter 0.
        PlayerStats s = stats(uuid);
        // Lifetime points drop by the requested amount, floored at 0.
        s.lifetimePoints = Math.max(0L, s.lifetimePoints - amount);
        save();
        return Component.translatable("ranksystem.admin.remove_success", colored(amount, ChatFormatting.GREEN), colored(target.getGameProfile().getName(), ChatFormatting.GREEN), colored(entry.points, ChatFormatting.GREEN));
    }

    /**
     * Purchased level only; the daily bonus is added separately where the effective value is
     * needed.
     */
    public static int getMultiplier(UUID uuid) { return multipliers.getOrDefault(uuid.toString(), 1); }

    // ---------------------------------------------------------
    // Multiplikator-UPGRADE gegen Multi-Punkte
    // ---------------------------------------------------------

    // Kosten fuer die naechste Stufe; -1 heisst "schon Maximum".
    public static int getNextUpgradeCost(int currentMultiplier) {
        // Example: current 1 gives index 0 and cost 20; current 4 gives 40; current 5 and current
        // 0 or lower give -1.
        int stepIndex = currentMultiplier - 1;
        if (currentMultiplier < MULTIPLIER_CAP && stepIndex >= 0 && stepIndex < MULTIPLIER_UPGRADE_COSTS.length) {
            return MULTIPLIER_UPGRADE_COSTS[stepIndex];
        }
        return -1;
    }

    // Zieht die Kosten der naechsten Multiplikator-Stufe vom Multi-Punkte-Konto ab und erhoeht
    // die Stufe um 1. Rueckgabe: MAX_REACHED, NOT_ENOUGH_POINTS:kosten:stand oder OK:stufe.
    public static String spendMultiPointsForUpgrade(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        int current = multipliers.getOrDefault(uuid, 1);
        int cost = getNextUpgradeCost(current);
        if (cost < 0) return "MAX_REACHED";
        PlayerStats s = stats(uuid);
        // Example: x2 with 20 multi-points returns NOT_ENOUGH_POINTS:30:20 and changes nothing.
        if (s.multiPoints < cost) return "NOT_ENOUGH_POINTS:" + cost + ":" + s.multiPoints;
        s.multiPoints -= cost;
        int next = current + 1;
        // Upgrades raise the level by exactly one; with x2 and 35 multi-points this leaves 5 and
        // returns OK:3.
        multipliers.put(uuid, next);
        save();
        player.sendSystemMessage(Component.translatable("ranksystem.multi.upgraded", colored(next, ChatFormatting.GOLD, ChatFormatting.BOLD)));
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        return "OK:" + next;
    }

    // =========================================================
    // RUNDE PER BEFEHL
    // =========================================================

    public static boolean startRank() { return startRank(false, 0L); }

    /**
     * force lets callers start over a running round, as autoRestart and the schedule do; an
     * explicitStartTime above 0 sets the start, so the round ends at that time plus
     * getEventDuration. participants is cleared here, so endRank must copy the standings first.
     */
    public static boolean startRank(boolean force, long explicitStartTime) {
        if (active && !force) return false;
        startTime = (explicitStartTime > 0) ? explicitStartTime : System.currentTimeMillis();
        active = true;
        participants.clear();
        // Saved before the webhook post and the broadcasts.
        save();
        // The webhook post runs on its own thread and does not hold up the start.
        sendDiscordRankStartMessage();

        // Players only get the title and sound when the server has been cached.
        if (cachedServer != null) {
            for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.translatable("ranksystem.event.started"));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("ranksystem.event.title_start")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("ranksystem.event.subtitle_start")));
                p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
        return true;
    }

    /**
     * Without an argument the round restarts automatically, which is how the tick handler ends
     * rounds.
     */
    public static void endRank() { endRank(true); }

    // Beendet die Runde: Raenge festlegen, offene Belohnungen anhaengen, Historie und
    // Statistiken aktualisieren. Bei autoRestart startet sofort die naechste Runde.
    public static void endRank(boolean autoRestart) {
        // Kept before startRank can replace startTime; it becomes the id of the finished round.
        long oldStart = startTime;
        List<RankEntry> sorted = new ArrayList<>(participants.values());
        // bei GLEICHEN Punkten gewinnt, wer sie ZUERST erreicht hat (kleinerer reachedAtMillis).
        sorted.sort((a, b) -> {
            int cmp = Integer.compare(b.points, a.points);
            if (cmp != 0) return cmp;
            return Long.compare(a.reachedAtMillis, b.reachedAtMillis);
        });
        // Ranks are written into the same entries that become finalStandings.
        resolveRanks(sorted);

        // From here on, rewards, history and claims of this round all refer to oldStart.
        finalId = oldStart;
        finalStandings = sorted;
        active = false;

        // An end without restart also turns the schedule off and clears the pending start, so no
        // round follows on its own.
        if (!autoRestart) {
            scheduleEnabled = false;
            pendingStart = 0;
        }

        // Every participant gets a reward, including those ranked beyond 100, who fall into tier
        // 8.
        for (RankEntry e : sorted) {
            // The bonus uses the thresholds in force at round end; later changes do not touch
            // queued rewards.
            int multiplierForBonus = getPointsMultiplier(e.points);
            addPendingReward(e.uuid, new PendingReward(oldStart, System.currentTimeMillis(), e.rank, e.points, multiplierForBonus));
        }

        RankHistoryEntry histEntry = new RankHistoryEntry();
        histEntry.rankId = oldStart;
        histEntry.endTime = System.currentTimeMillis();
        // Copied out of subList so the history entry does not depend on the sorted list.
        histEntry.top10 = new ArrayList<>(sorted.subList(0, Math.min(10, sorted.size())));
        history.add(0, histEntry);
        while (history.size() > MAX_HISTORY) history.remove(history.size() - 1);

        // dauerhafte Statistiken aktualisieren
        for (RankEntry e : sorted) {
            PlayerStats s = stats(e.uuid);
            s.previousWeekPoints = e.points;
            s.roundsParticipated++;
            // Tier 1..8 maps to index 0..7; stats() keeps tierCounts at least TOP_COUNT long.
            s.tierCounts[getTierForRank(e.rank) - 1]++;
            // A lower rank number is better, so any smaller rank replaces the stored best.
            if (s.bestRank == -1 || e.rank < s.bestRank) {
                s.bestRank = e.rank;
                s.bestRankEndTime = histEntry.endTime;
            }
            // bestes Wochen-Punktergebnis, unabhaengig vom Rang
            if (e.points > s.bestWeekPoints) {
                s.bestWeekPoints = e.points;
                s.bestWeekPointsEndTime = histEntry.endTime;
            }
        }
        // Saved before the webhook post, the chat broadcast and a possible restart.
        save();
        sendDiscordRankEndMessage(sorted);

        if (cachedServer != null) {
            for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.translatable("ranksystem.event.ended_top3"));
                for (int i = 0; i < Math.min(3, sorted.size()); i++) {
                    RankEntry e = sorted.get(i);
                    p.sendSystemMessage(Component.translatable("ranksystem.event.ended_entry", colored(e.rank, ChatFormatting.YELLOW), e.name, colored(e.points, ChatFormatting.GREEN)));
                }
                p.sendSystemMessage(Component.translatable("ranksystem.event.ended_pickup"));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("ranksystem.event.title_end")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("ranksystem.event.subtitle_end")));
                p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
        // The next round starts at the planned end of this one unless the round ended early. A
        // tick one second late still starts on time, and an early manual end starts now. Rounds
        // missed while the server was offline are skipped, so the new round does not already lie
        // in the past.
        if (autoRestart) {
            // Example with 10-day rounds from day 0: a tick at day 10 plus one second gives
            // min(now, day 10) = day 10. After downtime until day 25 the loop moves day 10 to day
            // 20, because day 10 + 10 days is not after day 25; the new round runs from day 20 to
            // day 30. An end on day 3 starts the next round now.
            long nextStart = Math.min(System.currentTimeMillis(), oldStart + getEventDuration());
            while (nextStart + getEventDuration() <= System.currentTimeMillis()) nextStart += getEventDuration();
            // force is passed even though active is false by now, so the restart cannot be
            // refused.
            startRank(true, nextStart);
        }
    }

    private static long getEventDuration() {
        // Example: 7 days 12 hours is 180 hours, 648,000,000 ms. The value is read fresh on each
        // call, so changing the duration during a round also moves that round's end.
        return scheduleEnabled
                ? ((long) scheduleDurationDays * 24 + scheduleDurationHours) * 3_600_000L
                : DEFAULT_DURATION_MS;
    }

    // =========================================================
    // PLANUNG
    // =========================================================

    public static String setSchedule(String weekdayStr, int hour, int minute) {
        Map<String, Integer> weekdays = new HashMap<>();
        weekdays.put("sonntag", 0);
        weekdays.put("montag", 1);
        weekdays.put("dienstag", 2);
        weekdays.put("mittwoch", 3);
        weekdays.put("donnerstag", 4);
        weekdays.put("freitag", 5);
        weekdays.put("samstag", 6);
        // Keys are lower-case German weekday names and must match exactly; nothing here
        // lower-cases the input.
        if (!weekdays.containsKey(weekdayStr))
            return "FEHLER: Unbekannter Wochentag. Gültig: montag, dienstag, mittwoch, donnerstag, freitag, samstag, sonntag";
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
            return "FEHLER: Ungültige Uhrzeit.";
        scheduleWeekday = weekdays.get(weekdayStr);
        scheduleHour = hour;
        scheduleMinute = minute;
        scheduleEnabled = true;
        String result;
        // While a round runs, pendingStart stays as it is, and the new weekday and time take
        // effect when computeNextAnchor runs again.
        if (!active) {
            pendingStart = computeNextAnchor(scheduleWeekday, hour, minute, System.currentTimeMillis());
            // Date.toString prints the time in the server's default time zone.
            result = "Zeitplan gesetzt! Nächster Start: " + new Date(pendingStart);
        } else {
            result = "Zeitplan gesetzt! Greift ab der nächsten Rotation.";
        }
        save();
        return result;
    }

    /**
     * Same as setSchedule but with a numeric weekday (0 = Sunday) and the round length; each value
     * is range-checked before anything is changed.
     */
    public static String setScheduleFromGui(int weekday, int hour, int minute, int durationDays, int durationHours) {
        if (weekday < 0 || weekday > 6) return "FEHLER: Ungültiger Wochentag (0-6).";
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return "FEHLER: Ungültige Uhrzeit.";
        if (durationDays < 1 || durationDays > 365) return "FEHLER: Dauer muss 1-365 Tage sein.";
        if (durationHours < 0 || durationHours > 23) return "FEHLER: Zusatz-Stunden müssen 0-23 sein.";
        scheduleWeekday = weekday;
        scheduleHour = hour;
        scheduleMinute = minute;
        scheduleDurationDays = durationDays;
        scheduleDurationHours = durationHours;
        scheduleEnabled = true;
        if (!active) {
            pendingStart = computeNextAnchor(scheduleWeekday, hour, minute, System.currentTimeMillis());
        }
        save();
        return "OK";
    }

    /**
     * Replaces the day's whole item list with this single item; a count below 1 becomes 1.
     */
    public static String setDailyRewardItem(int day, String itemId, int count) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "FEHLER: Tag muss 1-5 sein.";
        DailyDayConfig cfg = dailyRewards.computeIfAbsent(day, k -> new DailyDayConfig());
        cfg.items.clear();
        cfg.items.add(new RewardItem(itemId, Math.max(1, count)));
        save();
        return "OK";
    }

    /**
     * Negative inputs are clamped to 0 rather than refused.
     */
    public static String saveDailyConfig(int day, int multiPoints, int points, int tempBonus, int minOreShards) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "FEHLER: Tag muss 1-5 sein.";
        DailyDayConfig cfg = dailyRewards.computeIfAbsent(day, k -> new DailyDayConfig());
        cfg.multiPoints = Math.max(0, multiPoints);
        cfg.points = Math.max(0, points);
        cfg.tempMultiplierBonus = Math.max(0, tempBonus);
        cfg.minOreShards = Math.max(0, minOreShards);
        save();
        return "OK";
    }

    public static String clearDailyDay(int day) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "FEHLER: Tag muss 1-5 sein.";
        // The day becomes empty; claiming it still marks the day as used but grants nothing.
        dailyRewards.put(day, new DailyDayConfig());
        save();
        return "OK";
    }

    // Naechster Zeitpunkt mit dem gegebenen Wochentag und der Uhrzeit, echt nach fromTime.
    private static long computeNextAnchor(int weekday, int hour, int minute, long fromTime) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(fromTime);
        cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
        cal.set(java.util.Calendar.MINUTE, minute);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        int targetCalDay = weekday + 1; // 0=Sonntag .. 6=Samstag -> Calendar.SUNDAY ist 1
        int currentCalDay = cal.get(java.util.Calendar.DAY_OF_WEEK);
        // Example: from a Wednesday 21:00 aiming at Monday (1) 20:00: targetCalDay 2,
        // currentCalDay 4, (2 - 4 + 7) % 7 = 5 days ahead.
        int dayDiff = (targetCalDay - currentCalDay + 7) % 7;
        cal.add(java.util.Calendar.DAY_OF_MONTH, dayDiff);
        // When today is the target weekday and the time is already past, or exactly fromTime, it
        // moves one week on; this makes the result strictly later than fromTime.
        if (cal.getTimeInMillis() <= fromTime) cal.add(java.util.Calendar.DAY_OF_MONTH, 7);
        return cal.getTimeInMillis();
    }

    // =========================================================
    // SPIELEREINSTELLUNGEN
    // =========================================================

    public static void setBoardEnabled(ServerPlayer player, boolean enabled) {
        String uuid = player.getUUID().toString();
        // Saved because the setting outlives restarts.
        if (enabled) boardEnabled.add(uuid); else boardEnabled.remove(uuid);
        save();
    }

    public static boolean isBoardEnabled(UUID uuid) { return boardEnabled.contains(uuid.toString()); }

    public static void setActionbarEnabled(ServerPlayer player, boolean enabled) {
        stats(player.getUUID().toString()).actionbarEnabled = enabled;
        save();
    }

    public static void setReminderEnabled(ServerPlayer player, boolean enabled) {
        stats(player.getUUID().toString()).reminderEnabled = enabled;
        save();
    }

    // Merkt, ob der Spieler die GUI gerade offen hat (nicht gespeichert).
    public static void setGuiOpen(ServerPlayer player, boolean open) {
        String uuid = player.getUUID().toString();
        if (open) guiOpenPlayers.add(uuid); else guiOpenPlayers.remove(uuid);
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the live set.
     */
    public static Set<String> getGuiOpenPlayerUuids() { return java.util.Set.copyOf(guiOpenPlayers); }

    public static void setColorPreference(ServerPlayer player, int frameIdx, int bgIdx) {
        // Indexes are clamped into the palette: 12 becomes 9 and -1 becomes 0.
        frameIdx = Math.max(0, Math.min(PALETTE_SIZE - 1, frameIdx));
        bgIdx = Math.max(0, Math.min(PALETTE_SIZE - 1, bgIdx));
        colorPrefs.put(player.getUUID().toString(), new int[]{frameIdx, bgIdx});
        save();
    }

    public static int[] getColorPreference(UUID uuid) {
        // Default is frame color 0 and background 8, as a new array on each call.
        return colorPrefs.getOrDefault(uuid.toString(), new int[]{0, 8});
    }

    public static void setSidebarPosition(ServerPlayer player, int x, int y) {
        // Negative coordinates become 0, so [-1, -1] only appears when nothing was stored.
        sidebarPositions.put(player.getUUID().toString(), new int[]{Math.max(0, x), Math.max(0, y)});
        save();
    }

    // [-1, -1] = noch keine Position gespeichert
    public static int[] getSidebarPosition(UUID uuid) {
        return sidebarPositions.getOrDefault(uuid.toString(), new int[]{-1, -1});
    }

    // =========================================================
    // Hub-Rangliste: Top 50 (live waehrend der Runde, sonst Endergebnis) plus
    // der eigene Eintrag, falls er nicht in den Top 50 liegt
    // =========================================================

    public static String buildHubTopJson(ServerPlayer player) {
        final int topLimit = 50;
        String uuid = player.getUUID().toString();
        // Live lists are re-ranked on each call; outside a round the final standings are used.
        List<RankEntry> source = active ? getLiveStandingsSorted() : getFinalStandingsSorted();
        JsonArray entries = new JsonArray();
        boolean selfIncluded = false;
        for (int i = 0; i < source.size(); i++) {
            RankEntry e = source.get(i);
            boolean isYou = e.uuid.equals(uuid);
            // The first 50 places are always listed, with the caller's own line flagged.
            if (i < topLimit) {
                entries.add(hubEntryJson(e, isYou));
                if (isYou) selfIncluded = true;
            } else if (isYou && !selfIncluded) {
                entries.add(hubEntryJson(e, true));
                break; // eigener Rang gefunden - mehr wird nicht noetig
            }
        }
        JsonObject root = new JsonObject();
        root.add("entries", entries);
        return root.toString();
    }

    private static JsonObject hubEntryJson(RankEntry e, boolean isYou) {
        JsonObject o = new JsonObject();
        o.addProperty("rank", e.rank);
        o.addProperty("name", e.name);
        // The score is sent as a formatted string, not a number.
        o.addProperty("value", formatGroupedNumber(e.points));
        o.addProperty("self", isYou);
        return o;
    }

    // "2287024" → "2.287.024" (deutsche Tausenderpunkte)
    private static String formatGroupedNumber(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Example: for 2287024 (7 digits) a dot goes before positions 1 and 4, giving
            // 2.287.024.
            if (i > 0 && (digits.length() - i) % 3 == 0) sb.append('.');
            sb.append(digits.charAt(i));
        }
        // The sign is re-added after grouping the absolute value.
        return (value < 0 ? "-" : "") + sb;
    }

    // =========================================================
    // JSON-SYNCHRONISATION ZUM CLIENT
    // =========================================================

    public static String buildSyncJson(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        boolean isLive = active;
        List<RankEntry> source = isLive ? getLiveStandingsSorted() : getFinalStandingsSorted();
        PlayerStats s = stats(uuid);

        JsonObject root = new JsonObject();
        root.addProperty("active", isLive);
        // Ende der laufenden Runde (startTime + Dauer), sonst 0
        root.addProperty("endTime", isLive ? startTime + getEventDuration() : 0L);
        // Geplanter Start, nur wenn keine Runde laeuft und der Zeitplan aktiv ist
        root.addProperty("pendingStart", (!isLive && scheduleEnabled) ? pendingStart : 0L);

        JsonArray leaderboard = new JsonArray();
        int ownRank = -1;
        int ownPoints = 0;
        // Every entry of the source is sent, not just the top places.
        for (RankEntry e : source) {
            int rank = e.rank;
            boolean isYou = e.uuid.equals(uuid);
            // ownRank stays -1 when the player is not in the list.
            if (isYou) { ownRank = rank; ownPoints = e.points; }
            // achievedTier is the tier the player would get at this rank.
            int achievedTier = getTierForRank(rank);
            JsonObject o = new JsonObject();
            o.addProperty("rank", rank);
            o.addProperty("name", e.name);
            o.addProperty("points", e.points);
            o.addProperty("isYou", isYou);
            o.addProperty("achievedTier", achievedTier);
            UUID entryUuid = UUID.fromString(e.uuid);
            // effektiver Multiplikator inkl. temporaerem Daily-Bonus
            o.addProperty("multiplier", getMultiplier(entryUuid) + getTempMultiplierBonus(entryUuid));
            leaderboard.add(o);
        }
        root.add("leaderboard", leaderboard);
        root.addProperty("ownRank", ownRank);
        root.addProperty("ownPoints", ownPoints);
        // Abstand zur Schwelle der naechstbesseren Stufe (nur live)
        if (isLive && ownRank > 0) {
            int achievedOwnTier = getTierForRank(ownRank);
            if (achievedOwnTier > 1) {
                int nextRungTier = achievedOwnTier - 1; // Tier 1 = beste Stufe (1.Platz)
                // Example: rank 7 is tier 4; with a tier-3 threshold of 500 and 320 points this
                // sends 180. With default thresholds of 0 it is always 0.
                int needed = Math.max(0, tierThresholds.getOrDefault(nextRungTier, 0) - ownPoints);
                root.addProperty("tierCandidateTier", nextRungTier);
                root.addProperty("pointsToNextTier", needed);
            } else {
                // in bester Stufe: keine Kandidatenstufe
                root.addProperty("tierCandidateTier", -1);
                root.addProperty("pointsToNextTier", 0);
            }
        } else {
            root.addProperty("tierCandidateTier", -1);
            root.addProperty("pointsToNextTier", 0);
        }
        // momentane Punktzahl nur waehrend der Runde, sonst 0
        RankEntry liveEntry = participants.get(uuid);
        int currentPoints = (isLive && liveEntry != null) ? liveEntry.points : 0;
        root.addProperty("currentPoints", currentPoints);
        // Purchased level only, unlike the leaderboard entries, which add the daily bonus.
        int pointMultiplier = getMultiplier(player.getUUID());
        root.addProperty("pointMultiplier", pointMultiplier);
        root.addProperty("multiPoints", s.multiPoints);

        // UPGRADE-DATEN
        root.addProperty("nextUpgradeCost", getNextUpgradeCost(pointMultiplier));
        root.addProperty("multiplierCap", MULTIPLIER_CAP);

        // Daily-Reward-Bereich
        int unlockedDay = getUnlockedDailyDay();
        boolean anyClaimable = false;
        for (int d = 1; d <= unlockedDay; d++) {
            if (canClaimDailyDay(player.getUUID(), d)) { anyClaimable = true; break; }
        }
        root.addProperty("dailyRewardAvailable", anyClaimable);
        root.addProperty("dailyCurrentDay", unlockedDay);
        root.addProperty("dailyMaxDays", MAX_DAILY_DAYS);
        root.addProperty("dailyTempMultiplierBonus", getTempMultiplierBonus(player.getUUID()));
        root.addProperty("dailyIntervalHours", dailyIntervalHours);
        root.addProperty("dailyIntervalMinutes", dailyIntervalMinutes);
        // Zeit bis zur naechsten Freischaltung, -1 wenn keine mehr kommt
        if (isLive && unlockedDay < MAX_DAILY_DAYS) {
            long intervalMs = ((long) dailyIntervalHours * 60 + dailyIntervalMinutes) * 60_000L;
            // Example with 24 hours and 2 days unlocked: day 3 unlocks at startTime + 72 hours.
            long nextDayTime = startTime + (unlockedDay + 1) * intervalMs;
            root.addProperty("dailyRewardNextInMillis", Math.max(0L, nextDayTime - System.currentTimeMillis()));
        } else {
            // -1 when no round runs or all five days are unlocked.
            root.addProperty("dailyRewardNextInMillis", -1L);
        }
        // Inhalte des zuletzt freigeschalteten Tages
        DailyDayConfig currentDayCfg = (unlockedDay > 0) ? dailyRewards.get(unlockedDay) : null;
        if (currentDayCfg == null) currentDayCfg = new DailyDayConfig();
        root.addProperty("dailyRewardMultiPoints", currentDayCfg.multiPoints);
        root.addProperty("dailyRewardPoints", currentDayCfg.points);
        root.addProperty("dailyRewardTempBonus", currentDayCfg.tempMultiplierBonus);
        root.addProperty("dailyRewardMinShards", currentDayCfg.minOreShards);
        JsonArray dailyItemsArr = new JsonArray();
        for (RewardItem r : currentDayCfg.items) {
            JsonObject o = new JsonObject();
            o.addProperty("item", r.item);
            o.addProperty("count", r.count);
            dailyItemsArr.add(o);
        }
        root.add("dailyRewardItems", dailyItemsArr);
        // ALLE Daily-Tage mit Inhalt und Claim-Status
        boolean sameEvent = (s.lastClaimedDailyRoundStart == startTime);
        JsonArray allDaysArr = new JsonArray();
        for (int day = 1; day <= MAX_DAILY_DAYS; day++) {
            DailyDayConfig cfg = dailyRewards.getOrDefault(day, new DailyDayConfig());
            JsonObject dayObj = new JsonObject();
            dayObj.addProperty("day", day);
            // Outside a round or for a stored older round, every day shows as unclaimed.
            dayObj.addProperty("claimed", isLive && sameEvent && ((s.claimedDailyDaysMask & (1 << (day - 1))) != 0));
            dayObj.addProperty("multiPoints", cfg.multiPoints);
            dayObj.addProperty("points", cfg.points);
            dayObj.addProperty("tempBonus", cfg.tempMultiplierBonus);
            dayObj.addProperty("minOreShards", cfg.minOreShards);
            JsonArray itemsArr = new JsonArray();
            for (RewardItem r : cfg.items) {
                JsonObject io = new JsonObject();
                io.addProperty("item", r.item);
                io.addProperty("count", r.count);
                itemsArr.add(io);
            }
            dayObj.add("items", itemsArr);
            // erstes Item des Tages separat, plus Anzahl aller Items
            if (!cfg.items.isEmpty()) {
                dayObj.addProperty("firstItem", cfg.items.get(0).item);
                dayObj.addProperty("firstItemCount", cfg.items.get(0).count);
                dayObj.addProperty("itemCount", cfg.items.size());
            }
            allDaysArr.add(dayObj);
        }
        root.add("dailyAllDays", allDaysArr);

        // aktueller Bonus + naechste Schwelle
        root.addProperty("rewardBonusMultiplier", getPointsMultiplier(ownPoints));
        root.addProperty("pointsToNextThreshold", getPointsToNextThreshold(currentPoints));
        root.addProperty("nextThresholdValue", getNextThresholdValue(currentPoints));
        root.addProperty("nextThresholdMultiplier", getNextThresholdMultiplier(currentPoints));
        // alle Bonusschwellen aufsteigend, jeweils mit "bereits erreicht"
        List<int[]> sortedThresholds = new ArrayList<>(pointsMultiplierThresholds);
        sortedThresholds.sort((a, b) -> Integer.compare(a[0], b[0]));
        JsonArray thresholdsArr = new JsonArray();
        for (int[] t : sortedThresholds) {
            JsonObject to = new JsonObject();
            to.addProperty("points", t[0]);
            to.addProperty("multiplier", t[1]);
            to.addProperty("reached", ownPoints >= t[0]);
            thresholdsArr.add(to);
        }
        root.add("bonusThresholds", thresholdsArr);

        JsonArray rewardsArr = new JsonArray();
        // Sends every tier up to TOP_COUNT, even when it has no items.
        for (int tier = 1; tier <= TOP_COUNT; tier++) {
            JsonObject t = new JsonObject();
            t.addProperty("tier", tier);
            StringBuilder sb = new StringBuilder();
            JsonArray itemsArr = new JsonArray();
            for (RewardItem r : eventRewards.getOrDefault(tier, List.of())) {
                if (sb.length() > 0) sb.append(" + ");
                // Readable text such as "16x Gold Ingot" next to the raw ids.
                sb.append(r.count).append("x ").append(formatItemName(r.item));
                JsonObject io = new JsonObject();
                io.addProperty("item", r.item); // rohe Item-ID
                io.addProperty("count", r.count);
                itemsArr.add(io);
            }
            t.addProperty("text", sb.toString());
            t.add("items", itemsArr);
            t.addProperty("multiPoints", tierMultiPoints.getOrDefault(tier, 0));
            rewardsArr.add(t);
        }
        root.add("rewards", rewardsArr);

        root.addProperty("boardEnabled", isBoardEnabled(player.getUUID()));
        root.addProperty("actionbarEnabled", s.actionbarEnabled);
        root.addProperty("reminderEnabled", s.reminderEnabled);
        int[] colors = getColorPreference(player.getUUID());
        root.addProperty("frameColorIndex", colors[0]);
        root.addProperty("bgColorIndex", colors[1]);

        // offene Belohnungen
        JsonArray pendingArr = new JsonArray();
        // An empty list when nothing is pending.
        for (PendingReward r : getPendingRewards(player.getUUID())) {
            JsonObject po = new JsonObject();
            po.addProperty("rankId", r.rankId);
            po.addProperty("endTime", r.endTime);
            po.addProperty("rank", r.rank);
            po.addProperty("points", r.points);
            po.addProperty("multiplier", r.multiplier);
            pendingArr.add(po);
        }
        root.add("pendingRewards", pendingArr);

        // dauerhafte Statistiken
        root.addProperty("lifetimePoints", s.lifetimePoints);
        root.addProperty("bestRank", s.bestRank);
        // Empty string until a best rank has been recorded.
        root.addProperty("bestRankDate", s.bestRankEndTime > 0 ? formatShortDate(s.bestRankEndTime) : "");
        root.addProperty("bestWeekPoints", s.bestWeekPoints);
        root.addProperty("bestWeekPointsDate", s.bestWeekPointsEndTime > 0 ? formatShortDate(s.bestWeekPointsEndTime) : "");
        root.addProperty("previousWeekPoints", s.previousWeekPoints);
        // positiv = mehr als beim letzten Endergebnis, negativ = weniger, 0 = gleich.
        root.addProperty("weekComparison", ownPoints - s.previousWeekPoints);
        root.addProperty("roundsParticipated", s.roundsParticipated);
        JsonArray tierCountsArr = new JsonArray();
        // Sends the whole array, which stats() keeps at least TOP_COUNT long.
        for (int tc : s.tierCounts) tierCountsArr.add(tc);
        root.add("tierCounts", tierCountsArr);

        root.addProperty("guiTheme", s.guiTheme);

        JsonArray historyArr = new JsonArray();
        // history is already capped at MAX_HISTORY; the limit here also bounds the output.
        for (RankHistoryEntry h : history.subList(0, Math.min(MAX_HISTORY, history.size()))) {
            JsonObject ho = new JsonObject();
            ho.addProperty("endTime", h.endTime);
            JsonArray top3 = new JsonArray();
            for (int i = 0; i < Math.min(3, h.top10.size()); i++) {
                RankEntry e = h.top10.get(i);
                JsonObject eo = new JsonObject();
                eo.addProperty("rank", e.rank);
                eo.addProperty("name", e.name);
                eo.addProperty("points", e.points);
                top3.add(eo);
            }
            ho.add("top3", top3);
            // The player's own rank is added only when it is in the stored top ten but not in the
            // three shown.
            boolean inListedTop = false;
            for (int i = 0; i < Math.min(3, h.top10.size()); i++) {
                if (h.top10.get(i).uuid.equals(uuid)) { inListedTop = true; break; }
            }
            RankEntry mine = h.top10.stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElse(null);
            if (mine != null && !inListedTop) {
                ho.addProperty("yourRank", mine.rank);
                ho.addProperty("yourPoints", mine.points);
            }
            historyArr.add(ho);
        }
        root.add("history", historyArr);

        // aktuelle Tier-Schwellen (Tier 1-7)
        JsonArray tierThresholdsArr = new JsonArray();
        // Missing tiers are sent as 0.
        for (int t = 1; t <= 7; t++) tierThresholdsArr.add(tierThresholds.getOrDefault(t, 0));
        root.add("tierThresholds", tierThresholdsArr);

        // Admin-Flag + Plandaten (nur fuer Admins)
        if (player.hasPermissions(2)) {
            root.addProperty("isAdmin", true);
            root.addProperty("scheduleEnabled", scheduleEnabled);
            root.addProperty("scheduleWeekday", scheduleWeekday);
            root.addProperty("scheduleHour", scheduleHour);
            root.addProperty("scheduleMinute", scheduleMinute);
            root.addProperty("scheduleDurationDays", scheduleDurationDays);
            root.addProperty("scheduleDurationHours", scheduleDurationHours);
            root.addProperty("tierThresholdWarning", tierThresholdWarning.getOrDefault(uuid, ""));
        }

        return GSON.toJson(root);
    }

    private static String formatShortDate(long millis) {
        // Day and month with a trailing dot, in the default time zone.
        return new SimpleDateFormat("dd.MM.", Locale.GERMAN).format(new Date(millis));
    }

    private static String formatItemName(String id) {
        // Example: "minecraft:gold_ingot" becomes "Gold Ingot"; an id without a colon is used
        // whole.
        String name = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        name = name.replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        boolean capitalize = true;
        for (char c : name.toCharArray()) {
            sb.append(capitalize ? Character.toUpperCase(c) : c);
            // Only the character after a space is upper-cased; the rest keep their case.
            capitalize = (c == ' ');
        }
        return sb.toString();
    }

    // =========================================================
    // OFFENE BELOHNUNGEN
    // =========================================================

    // Haengt eine offene Belohnung an; bei mehr als MAX_PENDING_REWARDS_PER_PLAYER
    // fliegt die aelteste raus.
    private static void addPendingReward(String uuid, PendingReward reward) {
        List<PendingReward> list = pendingRewards.computeIfAbsent(uuid, u -> new ArrayList<>());
        list.add(reward);
        while (list.size() > MAX_PENDING_REWARDS_PER_PLAYER) {
            list.remove(0);
        }
    }

    public static List<PendingReward> getPendingRewards(UUID uuid) {
        // Returns the stored list itself, or an unmodifiable empty list when there is none.
        return pendingRewards.getOrDefault(uuid.toString(), List.of());
    }

    // Holt GENAU EINE Belohnung (per rankId) ab.
    // Rueckgabe: "NOT_FOUND" oder "OK:rang:punkte:multiplikator".
    public static String claimSpecificReward(ServerPlayer player, long rankId) {
        String uuid = player.getUUID().toString();
        List<PendingReward> list = pendingRewards.get(uuid);
        if (list == null) return "NOT_FOUND";
        // Takes the first reward with this rankId.
        PendingReward target = list.stream().filter(r -> r.rankId == rankId).findFirst().orElse(null);
        if (target == null) return "NOT_FOUND";
        // Items are granted before the reward is removed and the state saved.
        grantRewardItems(player, target);
        list.remove(target);
        save();
        return "OK:" + target.rank + ":" + target.points + ":" + target.multiplier;
    }

    // Holt ALLE offenen Belohnungen eines Spielers ab - liefert die Anzahl, oder 0 falls
    // nichts offen stand.
    public static int claimAllRewards(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        List<PendingReward> list = pendingRewards.get(uuid);
        if (list == null || list.isEmpty()) return 0;
        int count = 0;
        // Iterates a copy, then clears the stored list once all are granted.
        for (PendingReward reward : new ArrayList<>(list)) {
            grantRewardItems(player, reward);
            count++;
        }
        list.clear();
        save();
        return count;
    }

    // Liefert Items (mal Bonus-Multiplikator) und Multi-Punkte der erreichten Stufe aus.
    private static void grantRewardItems(ServerPlayer player, PendingReward reward) {
        int tier = getTierForRank(reward.rank);
        List<RewardItem> rewards = eventRewards.getOrDefault(tier, List.of());
        for (RewardItem r : rewards) {
            ResourceLocation id = ResourceLocation.parse(r.item);
            Item item = BuiltInRegistries.ITEM.get(id);
            ItemStack stack = new ItemStack(item, r.count * reward.multiplier);
            player.getInventory().add(stack);
            // What does not fit into the inventory is dropped at the player's feet.
            if (!stack.isEmpty()) player.drop(stack, false);
        }
        int gainedMultiPoints = tierMultiPoints.getOrDefault(tier, 0);
        if (gainedMultiPoints > 0) {
            PlayerStats s = stats(player.getUUID().toString());
            s.multiPoints += gainedMultiPoints;
            player.sendSystemMessage(Component.translatable("ranksystem.multi.points_gained", colored(gainedMultiPoints, ChatFormatting.AQUA), colored(s.multiPoints, ChatFormatting.GRAY)));
        }
        // Feuerwerk beim Abholen
        spawnRankFireworks(player, tier);
        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    public static void setGuiTheme(ServerPlayer player, int theme) {
        // Values outside 0..7 are ignored without a message.
        if (theme < 0 || theme > 7) return; // erlaubt: 0-7
        stats(player.getUUID().toString()).guiTheme = theme;
        save();
    }

    public static void setSidebarSize(ServerPlayer player, int size) {
        // Values outside 0..2 are ignored without a message.
        if (size < 0 || size > 2) return;
        stats(player.getUUID().toString()).sidebarSize = size;
        save();
    }

    public static void setSidebarOpacity(ServerPlayer player, int opacity) {
        // Values outside 0..2 are ignored without a message.
        if (opacity < 0 || opacity > 2) return;
        stats(player.getUUID().toString()).sidebarOpacity = opacity;
        save();
    }

    /**
     * Bands are 1 / 2 / 3 / 4-10 / 11-25 / 26-50 / 51-100; rank 37 gives tier 6, and 101, 0 or
     * negative ranks give tier 8.
     */
    public static int getTierForRank(int rank) {
        if (rank == 1) return 1;
        if (rank == 2) return 2;
        if (rank == 3) return 3;
        if (rank >= 4 && rank <= 10) return 4;
        if (rank >= 11 && rank <= 25) return 5;
        if (rank >= 26 && rank <= 50) return 6;
        if (rank >= 51 && rank <= 100) return 7;
        return 8;
    }

    // Mindestpunktzahl je Basisrang (Index 1..100), aus den Tier-Schwellen interpoliert.
    private static int[] rankThresholds = new int[101];
    /**
     * Steps grow by this factor inside a band, so gaps get larger toward the better rank.
     */
    private static final double TIER_INTERPOLATION_BASE = 1.05;

    // Baut die Schwellen-Tabelle neu auf: feste Werte an den Tier-Grenzen (1, 2, 3, 10,
    // 25, 50, 100), dazwischen interpoliert.
    private static void rebuildRankThresholdTable() {
        try {
            int[] table = new int[101];
            table[1] = tierThresholds.getOrDefault(1, 0);
            table[2] = tierThresholds.getOrDefault(2, 0);
            table[3] = tierThresholds.getOrDefault(3, 0);
            table[10]  = tierThresholds.getOrDefault(4, 0);
            table[25]  = tierThresholds.getOrDefault(5, 0);
            table[50]  = tierThresholds.getOrDefault(6, 0);
            table[100] = tierThresholds.getOrDefault(7, 0);
            interpolateBand(table, 10, 3);
            interpolateBand(table, 25, 10);
            interpolateBand(table, 50, 25);
            interpolateBand(table, 100, 50);
            // The finished table replaces the old one in a single assignment.
            rankThresholds = table;
        } catch (Exception ex) {
            // Notfall: auf eine leere Tabelle zurueckfallen
            LOGGER.error("[RankBoard] FEHLER in rebuildRankThresholdTable() - falle auf leere 101er-Tabelle zurueck", ex);
            // A table of zeros makes every score reach rank 1, so ranks just follow the sorted
            // order.
            rankThresholds = new int[101];
        }
    }

    // Fuellt die Raenge strikt zwischen endRank und startRank mit geometrisch
    // (Basis TIER_INTERPOLATION_BASE) interpolierten Schwellen.
    private static void interpolateBand(int[] table, int startRank, int endRank) {
        double startVal = table[startRank];
        double endVal   = table[endRank];
        int    pMax     = startRank - endRank;
        double denom    = Math.pow(TIER_INTERPOLATION_BASE, pMax) - 1.0;
        for (int rank = endRank + 1; rank < startRank; rank++) {
            int p = startRank - rank; // 1 ... pMax
            // denom is 0 only when the band has no gap, and then the loop does not run.
            double frac = (denom == 0) ? 0.0 : (Math.pow(TIER_INTERPOLATION_BASE, p) - 1.0) / denom;
            table[rank] = (int) Math.round(startVal + (endVal - startVal) * frac);
        }
    }

    // Bester Rang, dessen Schwelle die Punktzahl erreicht; 101 = unter allen Schwellen.
    private static int computeBaseRank(int points) {
        if (rankThresholds.length < 101) {
            LOGGER.error("[RankBoard] computeBaseRank(): rankThresholds hat unerwartete Laenge {} (erwartet 101) - baue Tabelle neu auf.", rankThresholds.length);
            // Rebuilds a table that is shorter than expected before reading it.
            rebuildRankThresholdTable();
        }
        for (int r = 1; r <= 100; r++) {
            if (points >= rankThresholds[r]) return r;
        }
        return 101;
    }

    // Vergibt Raenge an die sortierte Liste: mindestens der Basisrang, jeder Rang nur einmal.
    private static void resolveRanks(List<RankEntry> sortedEntries) {
        int prevRank = 0;
        for (RankEntry e : sortedEntries) {
            int base = computeBaseRank(e.points);
            int rank = Math.max(base, prevRank + 1);
            e.rank = rank;
            prevRank = rank;
        }
    }

    /**
     * Linear search; null when the player was not in the last round.
     */
    public static RankEntry getFinalEntry(UUID uuid) {
        String key = uuid.toString();
        for (RankEntry e : finalStandings) {
            if (e.uuid.equals(key)) return e;
        }
        return null;
    }

    public static long getFinalId() { return finalId; }

    // Ob der Spieler die Belohnung der Runde id bereits abgeholt hat (altes Claim-System).
    public static boolean hasClaimed(UUID uuid, long id) {
        // Only the most recently claimed round is remembered per player.
        Long last = lastClaimed.get(uuid.toString());
        return last != null && last == id;
    }

    /**
     * Writes a record for the older claim system and saves it.
     */
    public static void markClaimed(UUID uuid, long id) {
        lastClaimed.put(uuid.toString(), id);
        save();
    }

    // =========================================================
    // BONUS-SCHWELLEN (Punkte -> Belohnungs-Multiplikator)
    // =========================================================

    public static String addThreshold(int multiplier, int points) {
        if (multiplier <= 1) return "Multiplikator muss groesser als 1 sein.";
        if (points <= 0) return "Punktzahl muss positiv sein.";
        // Each multiplier keeps one threshold: adding x2 at 12,000 replaces the x2 entry at
        // 10,000.
        pointsMultiplierThresholds.removeIf(t -> t[1] == multiplier);
        pointsMultiplierThresholds.add(new int[]{points, multiplier});
        save();
        return "Bonusschwelle gesetzt: ab " + points + " Punkten gibt's x" + multiplier + ".";
    }

    public static String removeThreshold(int multiplier) {
        // Removes every entry with this multiplier; nothing is saved when none matched.
        boolean removed = pointsMultiplierThresholds.removeIf(t -> t[1] == multiplier);
        if (!removed) return "Keine Bonusschwelle mit Multiplikator x" + multiplier + " gefunden.";
        save();
        return "Bonusschwelle x" + multiplier + " entfernt.";
    }

    public static String listThresholds() {
        if (pointsMultiplierThresholds.isEmpty()) return "Keine Bonusschwellen eingestellt.";
        // Sorted copy, lowest score first; the stored order is unchanged.
        List<int[]> sorted = new ArrayList<>(pointsMultiplierThresholds);
        sorted.sort((a, b) -> Integer.compare(a[0], b[0]));
        StringBuilder sb = new StringBuilder("Aktuelle Bonusschwellen:");
        for (int[] t : sorted) sb.append("\n  Ab ").append(t[0]).append(" Punkten: x").append(t[1]);
        return sb.toString();
    }

    // =========================================================
    // Admin-Befehle - Ereignis- und Daily-Belohnungen, Tier-Werte
    // =========================================================

    public static String addRewardItem(int tier, String itemId, int count) {
        if (tier < 1 || tier > 8) return "Stufe muss zwischen 1 und 8 liegen.";
        if (count <= 0) return "Menge muss positiv sein.";
        try {
            // Ids that do not parse or are not registered are refused before anything changes.
            ResourceLocation id = ResourceLocation.parse(itemId);
            if (!BuiltInRegistries.ITEM.containsKey(id)) return "Unbekannte Item-ID: " + itemId;
        } catch (Exception e) {
            return "Ungueltige Item-ID: " + itemId;
        }
        // Duplicates are allowed and are granted as separate stacks.
        eventRewards.computeIfAbsent(tier, t -> new ArrayList<>()).add(new RewardItem(itemId, count));
        save();
        return count + "x " + itemId + " zu Stufe " + tier + " hinzugefuegt.";
    }

    public static String removeRewardItem(int tier, String itemId) {
        if (tier < 1 || tier > 8) return "Stufe muss zwischen 1 und 8 liegen.";
        List<RewardItem> list = eventRewards.get(tier);
        if (list == null) return "Stufe " + tier + " hat keine Belohnungen.";
        // Removes every entry with this id, ignoring case.
        boolean removed = list.removeIf(r -> r.item.equalsIgnoreCase(itemId));
        if (!removed) return "Kein Item '" + itemId + "' in Stufe " + tier + " gefunden.";
        save();
        return itemId + " aus Stufe " + tier + " entfernt.";
    }

    public static String listRewardItems(int tier) {
        if (tier < 1 || tier > 8) return "Stufe muss zwischen 1 und 8 liegen.";
        // An empty list counts the same as a tier with no entry.
        List<RewardItem> list = eventRewards.getOrDefault(tier, List.of());
        if (list.isEmpty()) return "Stufe " + tier + " hat aktuell keine Belohnungen.";
        StringBuilder sb = new StringBuilder("Belohnungen für Stufe " + tier + ":");
        for (RewardItem r : list) sb.append("\n  ").append(r.count).append("x ").append(r.item);
        return sb.toString();
    }

    private static DailyDayConfig getOrCreateDailyConfig(int day) {
        // Creates an empty config for days that have none yet.
        return dailyRewards.computeIfAbsent(day, d -> new DailyDayConfig());
    }

    public static String addDailyRewardItem(int day, String itemId, int count) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        if (count <= 0) return "Menge muss positiv sein.";
        try {
            ResourceLocation id = ResourceLocation.parse(itemId);
            // Same id check as addRewardItem.
            if (!BuiltInRegistries.ITEM.containsKey(id)) return "Unbekannte Item-ID: " + itemId;
        } catch (Exception e) {
            return "Ungueltige Item-ID: " + itemId;
        }
        getOrCreateDailyConfig(day).items.add(new RewardItem(itemId, count));
        save();
        return count + "x " + itemId + " zur Daily-Belohnung von Tag " + day + " hinzugefuegt.";
    }

    public static String removeDailyRewardItem(int day, String itemId) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        DailyDayConfig cfg = dailyRewards.get(day);
        if (cfg == null) return "Tag " + day + " hat keine Belohnungen.";
        // Removes every entry with this id, ignoring case.
        boolean removed = cfg.items.removeIf(r -> r.item.equalsIgnoreCase(itemId));
        if (!removed) return "Kein Item '" + itemId + "' in der Daily-Belohnung von Tag " + day + " gefunden.";
        save();
        return itemId + " aus der Daily-Belohnung von Tag " + day + " entfernt.";
    }

    public static String listDailyRewardItems(int day) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        DailyDayConfig cfg = dailyRewards.get(day);
        // A day with only a minOreShards value still counts as not configured here.
        if (cfg == null || (cfg.items.isEmpty() && cfg.multiPoints == 0 && cfg.points == 0 && cfg.tempMultiplierBonus == 0))
            return "Tag " + day + " hat aktuell keine Belohnung konfiguriert.";
        StringBuilder sb = new StringBuilder("Daily-Belohnung Tag " + day + ":");
        for (RewardItem r : cfg.items) sb.append("\n  ").append(r.count).append("x ").append(r.item);
        sb.append("\n  Multi-Punkte: ").append(cfg.multiPoints);
        sb.append("\n  Erzsplitter-Punkte: ").append(cfg.points);
        sb.append("\n  Temporaerer Multiplikator-Bonus: +").append(cfg.tempMultiplierBonus);
        return sb.toString();
    }

    public static String setDailyRewardMultiPoints(int day, int value) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        if (value < 0) return "Multi-Punkte duerfen nicht negativ sein.";
        // Creates the day's config if it does not exist yet.
        getOrCreateDailyConfig(day).multiPoints = value;
        save();
        return "Daily-Belohnung Tag " + day + ": Multi-Punkte auf " + value + " gesetzt.";
    }

    public static String setDailyRewardPoints(int day, int value) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        if (value < 0) return "Punkte duerfen nicht negativ sein.";
        getOrCreateDailyConfig(day).points = value;
        save();
        return "Daily-Belohnung Tag " + day + ": Erzsplitter-Punkte auf " + value + " gesetzt.";
    }

    public static String setDailyTempMultiplierBonus(int day, int value) {
        if (day < 1 || day > MAX_DAILY_DAYS) return "Tag muss zwischen 1 und " + MAX_DAILY_DAYS + " liegen.";
        if (value < 0) return "Bonus darf nicht negativ sein.";
        getOrCreateDailyConfig(day).tempMultiplierBonus = value;
        save();
        return "Daily-Belohnung Tag " + day + ": Temporaerer Multiplikator-Bonus auf +" + value + " gesetzt.";
    }

    public static String setTierMultiPoints(int tier, int value) {
        if (tier < 1 || tier > 8) return "Stufe muss zwischen 1 und 8 liegen.";
        if (value < 0) return "Multi-Punkte duerfen nicht negativ sein.";
        // Applies to rewards claimed after this, including those already pending, since
        // grantRewardItems reads the map at claim time.
        tierMultiPoints.put(tier, value);
        save();
        return "Multi-Punkte für Stufe " + tier + " auf " + value + " gesetzt.";
    }

    public static int getTierMultiPoints(int tier) {
        return tierMultiPoints.getOrDefault(tier, 0);
    }

    public static String setTierThreshold(int tier, int points) {
        if (tier < 1 || tier > 7) return "Stufe muss zwischen 1 und 7 liegen.";
        if (points < 0) return "Schwellenwert darf nicht negativ sein.";
        // Erst auf einer Kopie pruefen, ob die Schwellen absteigend bleiben
        Map<Integer, Integer> test = new HashMap<>(tierThresholds);
        test.put(tier, points);
        for (int t = 1; t < 7; t++) {
            if (test.getOrDefault(t, 0) < test.getOrDefault(t + 1, 0)) {
                // Fehlertext zurueckgeben, nichts speichern
                return "WARNUNG: Schwellenwerte muessen absteigend sein (Stufe " + t + " muss >= Stufe " + (t + 1) + " sein) - Aenderung wurde NICHT gespeichert.";
            }
        }
        tierThresholds.put(tier, points);
        // Finished rounds keep their ranks; live ranks change on the next sort.
        rebuildRankThresholdTable();
        save();
        return "Schwellenwert fuer Stufe " + tier + " auf " + points + " gesetzt.";
    }

    public static int getTierThreshold(int tier) {
        return tierThresholds.getOrDefault(tier, 0);
    }

    // Setzt die Schwellen-Warnung fuer die GUI; null oder leer loescht sie.
    public static void setTierThresholdWarning(UUID uuid, String warning) {
        // A null or empty text removes the warning.
        if (warning != null && !warning.isEmpty()) {
            tierThresholdWarning.put(uuid.toString(), warning);
        } else {
            tierThresholdWarning.remove(uuid.toString());
        }
    }

    public static int getPointsMultiplier(int points) {
        int best = 1;
        for (int[] tier : pointsMultiplierThresholds) {
            // Takes the highest multiplier reached, whatever the list order.
            if (points >= tier[0] && tier[1] > best) best = tier[1];
        }
        return best;
    }

    /**
     * Returns the live list, so changes by the caller change the stored thresholds.
     */
    public static List<int[]> getPointsMultiplierThresholds() { return pointsMultiplierThresholds; }

    // Punkte bis zur naechsten Schwelle, 0 falls keine mehr uebrig ist.
    public static int getPointsToNextThreshold(int points) {
        int next = -1;
        for (int[] tier : pointsMultiplierThresholds) {
            // Example with 10,000 and 40,000: 12,000 points give 28,000, and 50,000 points give 0.
            if (tier[0] > points && (next == -1 || tier[0] < next)) next = tier[0];
        }
        return next == -1 ? 0 : next - points;
    }

    // Punktzahl der naechsten Schwelle, 0 falls keine mehr uebrig ist.
    public static int getNextThresholdValue(int points) {
        int next = -1;
        for (int[] tier : pointsMultiplierThresholds) {
            if (tier[0] > points && (next == -1 || tier[0] < next)) next = tier[0];
        }
        // Returns the nearest threshold above the score, or 0 when none is left.
        return Math.max(next, 0);
    }

    // Multiplikator der naechsten Schwelle, 0 falls keine mehr uebrig ist.
    public static int getNextThresholdMultiplier(int points) {
        int bestThreshold = -1;
        int bestMult = 0;
        for (int[] tier : pointsMultiplierThresholds) {
            // Keeps the multiplier of the nearest threshold above the score, or 0 when there is
            // none.
            if (tier[0] > points && (bestThreshold == -1 || tier[0] < bestThreshold)) {
                bestThreshold = tier[0];
                bestMult = tier[1];
            }
        }
        return bestMult;
    }

    public static boolean isActive() { return active; }

    public static long getStartTime() { return startTime; }
    public static long getPendingStart() { return pendingStart; }
    public static boolean isScheduleEnabled() { return scheduleEnabled; }
    public static int getScheduleWeekday() { return scheduleWeekday; }
    public static int getScheduleHour() { return scheduleHour; }
    public static int getScheduleMinute() { return scheduleMinute; }
    public static int getScheduleDurationDays() { return scheduleDurationDays; }
    public static int getScheduleDurationHours() { return scheduleDurationHours; }

    public static List<RankEntry> getLiveStandingsSorted() {
        // A new list each call, holding the same entry objects, whose ranks resolveRanks then
        // rewrites.
        List<RankEntry> list = new ArrayList<>(participants.values());
        // Tie-Break bei gleichen Punkten nach reachedAtMillis.
        list.sort(RankBoardManager::compareStandings);
        resolveRanks(list);
        return list;
    }
    public static List<RankEntry> getFinalStandingsSorted() {
        // Raenge wurden beim Rundenende bereits festgelegt.
        List<RankEntry> list = new ArrayList<>(finalStandings);
        // Ranks are not recomputed here; the order matches the one endRank used.
        list.sort(RankBoardManager::compareStandings);
        return list;
    }

    // Text-Component mit Formatierung
    private static Component colored(Object value, ChatFormatting... styles) {
        // The value is shown as a literal string with the given styles.
        return Component.literal(String.valueOf(value)).withStyle(styles);
    }

    // Mehr Punkte zuerst; bei Gleichstand, wer die Punktzahl frueher erreicht hat.
    private static int compareStandings(RankEntry a, RankEntry b) {
        // The same order endRank uses, so live and final lists sort alike.
        int cmp = Integer.compare(b.points, a.points);
        if (cmp != 0) return cmp;
        return Long.compare(a.reachedAtMillis, b.reachedAtMillis);
    }

    // =========================================================
    // SCHLEIFE
    // =========================================================

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With 20 ticks per second the work below runs about once per second.
        tickCounter++;
        // nur einmal pro Sekunde (20 Ticks) pruefen
        if (tickCounter % 20 != 0) return;

        if (active) {
            // Uses the current duration, so a changed schedule moves the end of a running round.
            long remaining = (startTime + getEventDuration()) - System.currentTimeMillis();
            // Erinnerung eine Stunde vor Ende, einmal pro Runde
            if (remaining <= 3_600_000L && remaining > 0 && lastReminderForRankId != startTime && cachedServer != null) {
                lastReminderForRankId = startTime;
                for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                    if (boardEnabled.contains(p.getUUID().toString()) && stats(p.getUUID().toString()).reminderEnabled) {
                        p.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("ranksystem.event.title_1h")));
                        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("ranksystem.event.subtitle_1h")));
                    }
                }
            }
            // Ends with an automatic restart.
            if (remaining <= 0) endRank();
        } else if (scheduleEnabled && pendingStart > 0 && System.currentTimeMillis() >= pendingStart) {
            // naechsten Start ab dem geplanten Start rechnen, nicht ab jetzt
            long thisStart = pendingStart;
            // computeNextAnchor returns a time strictly after thisStart, which is the next week's
            // slot.
            pendingStart = computeNextAnchor(scheduleWeekday, scheduleHour, scheduleMinute, thisStart);
            // The round starts at the planned time, not now, so after downtime it still ends at
            // plannedStart + duration.
            startRank(true, thisStart);
            // Persists the new pendingStart; startRank has already saved before it was set.
            save();
        }
    }

    // =========================================================
    // SIDEBAR
    // Top-Eintraege der laufenden Runde plus eigener Eintrag, falls er nicht
    // darin enthalten ist.
    // =========================================================

    public static String buildSidebarJson(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        boolean isLive = active;
        // Outside a round the sidebar gets no entries.
        List<RankEntry> source = isLive ? getLiveStandingsSorted() : List.of();

        JsonObject root = new JsonObject();
        root.addProperty("active", isLive);
        root.addProperty("endTime", isLive ? startTime + getEventDuration() : 0L);
        // geplanter Start, wenn keine Runde laeuft und der Zeitplan aktiv ist
        root.addProperty("pendingStartTime", (!isLive && scheduleEnabled) ? pendingStart : 0L);

        JsonArray entries = new JsonArray();
        int ownRank = -1;
        RankEntry ownEntry = null;
        boolean shownInList = false;
        // Lists at most TOP_COUNT entries.
        for (int i = 0; i < Math.min(TOP_COUNT, source.size()); i++) {
            RankEntry e = source.get(i);
            int rank = e.rank;
            if (e.uuid.equals(uuid)) { ownRank = rank; ownEntry = e; shownInList = true; }
            JsonObject o = new JsonObject();
            o.addProperty("rank", rank);
            o.addProperty("name", e.name);
            o.addProperty("points", e.points);
            UUID entryUuid = UUID.fromString(e.uuid);
            o.addProperty("multiplier", getMultiplier(entryUuid) + getTempMultiplierBonus(entryUuid));
            entries.add(o);
        }
        // eigenen Eintrag ausserhalb der Top-Liste suchen
        if (ownRank < 0) {
            for (RankEntry e : source) {
                if (e.uuid.equals(uuid)) { ownRank = e.rank; ownEntry = e; break; }
            }
        }
        root.add("entries", entries);
        // Sent as a separate object only when the player ranks below the shown entries.
        if (!shownInList && ownEntry != null) {
            JsonObject o = new JsonObject();
            o.addProperty("rank", ownRank);
            o.addProperty("name", ownEntry.name);
            o.addProperty("points", ownEntry.points);
            UUID selfUuid = UUID.fromString(ownEntry.uuid);
            o.addProperty("multiplier", getMultiplier(selfUuid) + getTempMultiplierBonus(selfUuid));
            root.add("ownEntrySeparate", o);
        }
        root.addProperty("guiTheme", stats(uuid).guiTheme);
        root.addProperty("sidebarSize", stats(uuid).sidebarSize);
        root.addProperty("sidebarOpacity", stats(uuid).sidebarOpacity);
        // gespeicherte Sidebar-Position
        int[] pos = getSidebarPosition(player.getUUID());
        root.addProperty("posX", pos[0]);
        root.addProperty("posY", pos[1]);

        return GSON.toJson(root);
    }

    // =========================================================
    // FEUERWERK BEIM ABHOLEN DER BELOHNUNG
    // =========================================================

    private static void spawnRankFireworks(ServerPlayer player, int tier) {
        // Returns early when the server has not been cached.
        if (cachedServer == null) return;
        ServerLevel level = player.serverLevel();
        // Je hoehere Stufe, desto mehr Raketen (1-5)
        int rockets;
        // Tier 1 gets 5 rockets, tier 2 gets 4, tier 3 gets 3, tiers 4 and 5 get 2, and others get
        // 1.
        switch (tier) {
            case 1:  rockets = 5; break;
            case 2:  rockets = 4; break;
            case 3:  rockets = 3; break;
            case 4:  rockets = 2; break;
            case 5:  rockets = 2; break;
            default: rockets = 1; break;
        }
        // Farben je Stufe
        int[] rawColors;
        switch (tier) {
            // Colors are 0xRRGGBB values.
            case 1:  rawColors = new int[]{0xFFD700, 0xFFFFFF}; break; // Gold + Weiss
            case 2:  rawColors = new int[]{0xFFFF55}; break;           // Gelb
            case 3:  rawColors = new int[]{0x55FF55}; break;           // Gruen
            case 4:  rawColors = new int[]{0xFFAA00}; break;           // Orange
            case 5:  rawColors = new int[]{0x55FFFF}; break;           // Aqua
            default: rawColors = new int[]{0xAAAAAA}; break;           // Grau
        }
        // Form: Top-Raenge = grosse Kugel, unten = kleinere
        FireworkExplosion.Shape shape = tier <= 2 ? FireworkExplosion.Shape.LARGE_BALL : FireworkExplosion.Shape.SMALL_BALL;
        boolean trail = (tier == 1);   // Schweif nur bei Stufe 1
        boolean twinkle = (tier <= 2); // Funkeln bis Stufe 2
        IntList colors = new IntArrayList(rawColors);
        FireworkExplosion explosion = new FireworkExplosion(shape, colors, IntList.of(), trail, twinkle);
        // Flight duration 1 for every rocket.
        Fireworks fireworks = new Fireworks(1, List.of(explosion));
        for (int rocketIndex = 0; rocketIndex < rockets; rocketIndex++) {
            ItemStack rocketStack = new ItemStack(Items.FIREWORK_ROCKET);
            rocketStack.set(DataComponents.FIREWORKS, fireworks);
            // Start-Position leicht zufaellig versetzen, 8 Bloecke ueber dem Spieler
            double offsetX = (Math.random() - 0.5) * 1.5;
            double offsetZ = (Math.random() - 0.5) * 1.5;
            // Rockets start 8 blocks above the player.
            FireworkRocketEntity rocket = new FireworkRocketEntity(level, player.getX() + offsetX, player.getY() + 8.0, player.getZ() + offsetZ, rocketStack);
            level.addFreshEntity(rocket);
        }
    }

    private static void sendDiscordRankEndMessage(List<RankEntry> sorted) {
        StringBuilder description = new StringBuilder();
        // Lists every participant in rank order until the length limit.
        if (!sorted.isEmpty()) {
            for (RankEntry e : sorted) {
                String line = "**#" + e.rank + "** " + e.name + " - " + e.points + " Erzsplitter\n";
                // Beschreibung kappen, falls viele Teilnehmer
                if (description.length() + line.length() > 3800) {
                    description.append("*... und weitere Spieler*");
                    break;
                }
                description.append(line);
            }
        } else {
            // Sent when the round had no participants.
            description.append("*Niemand hat diesmal teilgenommen.*");
        }
        String desc = description.toString();
        // Posting on a virtual thread keeps the webhook call off the server thread; desc is built
        // beforehand.
        Thread.ofVirtual().start(() ->
                WebhookAPI.send("ranksystem", "🏆 Erzsplitter-Meisterschaft beendet!", desc, 0xFFD700));
    }

    private static void sendDiscordRankStartMessage() {
        // The end time comes from startTime plus the current duration, formatted with formatDate.
        String desc = "Eine neue Erzsplitter-Woche hat begonnen!\nEndet am: " + formatDate(startTime + getEventDuration());
        Thread.ofVirtual().start(() ->
                WebhookAPI.send("ranksystem", "⛏ Neue Erzsplitter-Meisterschaft gestartet!", desc, 0x57F287));
    }

    private static String formatDate(long millis) {
        // German short weekday plus 24-hour time, in the default time zone.
        return new SimpleDateFormat("EEE HH:mm 'Uhr'", Locale.GERMAN).format(new Date(millis));
    }

    private static String formatRemaining(long millis) {
        if (millis < 0) millis = 0;
        long days = millis / 86_400_000L;
        long hours = (millis / 3_600_000L) % 24;
        return days + " Tage " + hours + " Std";
    }

}
