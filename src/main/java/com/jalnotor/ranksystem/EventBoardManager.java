/*
 * Runs a recurring points event on the server: players collect points during a timed event, the
 * end ranks them, records history and per-player statistics, and queues rewards that are claimed
 * later through a GUI. All state lives in static fields that load() fills from a JSON file in the
 * world folder when the server starts. Nearly every mutating method calls save() right away, and
 * the stopping hook saves once more. A check every 20 ticks in onServerTick sends a last-hour
 * reminder, ends expired events (endEvent then starts the next one unless a scheduled start lies
 * ahead) and starts scheduled events. buildSyncJson and buildSidebarJson turn the state into JSON
 * strings for client views, while the admin methods edit reward items, tier multi-points and bonus
 * thresholds.
 */
package com.jalnotor.ranksystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
public class EventBoardManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing applies both to the save file and to the JSON strings returned by the
     * payload builders.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Number of rows sent in the leaderboard and sidebar payloads; players ranked lower appear
     * only through the own-rank fields.
     */
    private static final int TOP_COUNT = 8;
    private static final long DEFAULT_DURATION_MS = 864000000L; // 10 Tage
    /**
     * 7 × 86400000 ms; getEventDuration uses it instead of the 10-day default whenever a schedule
     * is enabled.
     */
    private static final long WEEK_MS = 604800000L;
    /**
     * Highest permanent multiplier that can be bought; getNextUpgradeCost answers -1 at or above
     * it.
     */
    private static final int MULTIPLIER_CAP = 5;
    /**
     * endEvent trims history to this many entries, dropping the oldest from the end.
     */
    private static final int MAX_HISTORY = 20;

    // === Wochen-Bonus-Schwellen: Einträge [benötigte Punkte, Multiplikator] ===
    private static List<int[]> pointsMultiplierThresholds = defaultPointsMultiplierThresholds();

    /**
     * Returns a mutable ArrayList because addThreshold and removeThreshold change the list in
     * place. Entry order does not matter, since getPointsMultiplier picks the highest threshold
     * reached.
     */
    private static List<int[]> defaultPointsMultiplierThresholds() {
        return new ArrayList<>(List.of(
                new int[]{40000, 3},
                new int[]{10000, 2}
        ));
    }

    // === Konfigurierbare Belohnungen pro Event-Rang-Stufe ===
    // Key: Stufe 1 (Platz 1) bis 6 (Platz 13+)
    private static Map<Integer, List<RewardItem>> eventRewards = defaultEventRewards();

    /**
     * Lists are wrapped in ArrayList so addRewardItem and removeRewardItem can change them in
     * place; load() calls this again to reset to a fresh copy.
     */
    private static Map<Integer, List<RewardItem>> defaultEventRewards() {
        Map<Integer, List<RewardItem>> map = new HashMap<>();
        map.put(1, new ArrayList<>(List.of(new RewardItem("minecraft:diamond_block", 3))));
        map.put(2, new ArrayList<>(List.of(new RewardItem("minecraft:diamond", 10))));
        map.put(3, new ArrayList<>(List.of(new RewardItem("minecraft:diamond", 5))));
        map.put(4, new ArrayList<>(List.of(new RewardItem("minecraft:gold_ingot", 16))));
        map.put(5, new ArrayList<>(List.of(new RewardItem("minecraft:iron_ingot", 16))));
        map.put(6, new ArrayList<>(List.of(new RewardItem("minecraft:bread", 8))));
        return map;
    }

    // Multi-Punkte pro Stufe (Standard): 1=Platz 1(8), 2=Platz 2(6), 3=Platz 3(5), 4=Plätze 4-7(3), 5=Plätze 8-12(2), 6=Platz 13+(1)
    private static final Map<Integer, Integer> tierMultiPoints = new HashMap<>();

    static {
        // The field is final, so load() resets it with clear() and putAll() of these defaults
        // rather than by reassignment.
        tierMultiPoints.putAll(defaultTierMultiPoints());
    }

    /**
     * Multi-points credited per tier when a reward of that tier is claimed in grantRewardItems.
     */
    private static Map<Integer, Integer> defaultTierMultiPoints() {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(1, 8);
        map.put(2, 6);
        map.put(3, 5);
        map.put(4, 3);
        map.put(5, 2);
        map.put(6, 1);
        return map;
    }

    // Kosten der nächsten Upgrade-Stufe (Index = aktueller Multiplikator - 1: x1->x2, x2->x3, x3->x4, x4->x5)
    private static final int[] MULTIPLIER_UPGRADE_COSTS = {20, 30, 35, 40};

    // 10 Farboptionen: Index 0-9 wird sowohl für Rahmen- als auch Hintergrundfarbe verwendet
    public static final int PALETTE_SIZE = 10;

    /**
     * One player's standing in an event, keyed by its uuid string in participants and serialized
     * as is by GSON.
     */
    public static class EventEntry {
        public String uuid;
        public String name;
        public int points;
        /**
         * Set only by endEvent; live entries keep 0, and the payload builders derive a live rank
         * from the sorted position instead.
         */
        public int rank;

        public EventEntry(String uuid, String name, int points) {
            this.uuid = uuid;
            this.name = name;
            this.points = points;
        }
    }

    /**
     * item is a registry id string parsed only when granted; count is per unit and gets multiplied
     * by the reward's bonus multiplier.
     */
    public static class RewardItem {
        public String item;
        public int count;

        public RewardItem(String item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    /**
     * eventId holds the event's start time; top10 is a new list, but its entries are the same
     * objects as in finalStandings.
     */
    public static class EventHistoryEntry {
        public long eventId;
        public long endTime;
        public List<EventEntry> top10;
    }

    /**
     * Snapshot taken at event end; multiplier is the threshold bonus fixed at that moment, so
     * later threshold edits do not change what is paid out. Claims look the reward up by eventId.
     */
    public static class PendingReward {
        public long eventId;
        public long endTime;
        public int rank;
        public int points;
        public int multiplier;

        public PendingReward(long eventId, long endTime, int rank, int points, int multiplier) {
            this.eventId = eventId;
            this.endTime = endTime;
            this.rank = rank;
            this.points = points;
            this.multiplier = multiplier;
        }
    }

    // Statistiken und Einstellungen pro Spieler (inkl. GUI-Theme und Seitenleiste)
    public static class PlayerStats {
        /**
         * Sum of the multiplied points from addPoints plus admin grants, lowered by admin removals
         * and never below 0.
         */
        public long lifetimePoints = 0;
        /**
         * -1 means the player has never been ranked; endEvent replaces it whenever a lower
         * (better) rank is reached.
         */
        public int bestRank = -1;
        public long bestRankEndTime = 0;
        public int bestWeekPoints = 0;
        public long bestWeekPointsEndTime = 0;
        /**
         * Points of the last ended event the player was ranked in; it stays unchanged for events
         * the player skips, and buildSyncJson compares against it.
         */
        public int previousWeekPoints = 0;
        public int eventsParticipated = 0;
        /**
         * Index is tier minus 1, with six slots matching the range 1 to 6 of getTierForRank.
         */
        public int[] tierCounts = new int[6];

        public boolean actionbarEnabled = true;
        public boolean reminderEnabled = true;
        /**
         * setGuiTheme ignores values outside this range.
         */
        public int guiTheme = 0; // 0-7

        // === Multi-Punkte & permanenter Multiplikator ===
        public int multiPoints = 0;

        // === Seitenleiste ===
        public int sidebarSize = 1;     // 0-2
        public int sidebarOpacity = 2;  // 0-2
    }

    /**
     * Creates and stores default stats on first access, so even read paths such as buildSyncJson
     * add an entry that the next save() writes out.
     */
    private static PlayerStats stats(String uuid) {
        return playerStats.computeIfAbsent(uuid, u -> new PlayerStats());
    }

    /**
     * The shape of the save file. Collections missing from a file come back null, which load()
     * checks; missing primitives come back as 0 or false.
     */
    private static class SaveData {
        boolean active;
        long startTime;
        long finalId;
        boolean scheduleEnabled;
        int scheduleWeekday;
        int scheduleHour;
        int scheduleMinute;
        long pendingStart;
        List<EventEntry> participants;
        List<EventEntry> finalStandings;
        List<String> boardEnabled;
        Map<String, Integer> multipliers;
        List<EventHistoryEntry> history;
        Map<String, int[]> colorPrefs;
        Map<String, int[]> sidebarPositions;
        Map<String, PlayerStats> playerStats;
        Map<String, Long> lastClaimed;
        Map<String, List<PendingReward>> pendingRewards;
        /**
         * A file without this field reads as false, which makes load() run the migration once.
         */
        boolean legacyMigrationDone;
        // Konfigurierbare Belohnungen & Schwellen
        Map<Integer, List<RewardItem>> eventRewards;
        Map<Integer, Integer> tierMultiPoints;
        List<int[]> pointsMultiplierThresholds;
    }

    /**
     * Uuid strings of players who opted into the board; the one-hour reminder goes only to them.
     */
    private static final Set<String> boardEnabled = ConcurrentHashMap.newKeySet();
    /**
     * Not persisted; load() clears it, and setGuiOpen changes it without saving.
     */
    private static final Set<String> guiOpenPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Per-player event id recorded by markClaimed; hasClaimed compares against it, and the
     * migration skips players whose value equals finalId.
     */
    private static final Map<String, Long> lastClaimed = new ConcurrentHashMap<>();
    /**
     * Per-player list of unclaimed rewards, capped by addPendingReward; the claim methods modify
     * these lists in place.
     */
    private static final Map<String, List<PendingReward>> pendingRewards = new ConcurrentHashMap<>();
    private static final int MAX_PENDING_REWARDS_PER_PLAYER = 5;
    private static boolean legacyMigrationDone = false;
    /**
     * Permanent bought multiplier per player; a missing key means x1.
     */
    private static final Map<String, Integer> multipliers = new ConcurrentHashMap<>();
    /**
     * Pairs of frame and background palette indexes, each clamped to 0..9 by setColorPreference.
     */
    private static final Map<String, int[]> colorPrefs = new ConcurrentHashMap<>();
    /**
     * Stored x,y pairs are clamped to at least 0, so the getter's -1 default only ever means that
     * nothing is stored.
     */
    private static final Map<String, int[]> sidebarPositions = new ConcurrentHashMap<>();

    /**
     * Live standings of the running event; startEvent clears it.
     */
    private static final Map<String, EventEntry> participants = new ConcurrentHashMap<>();
    /**
     * Ranked list of the last ended event; endEvent replaces it with the sorted participant
     * entries.
     */
    private static List<EventEntry> finalStandings = new ArrayList<>();
    /**
     * Newest first; endEvent inserts at index 0.
     */
    private static final List<EventHistoryEntry> history = new ArrayList<>();

    private static boolean active = false;
    /**
     * The end is always computed as startTime + getEventDuration(), so enabling or disabling the
     * schedule moves the end of a running event.
     */
    private static long startTime = 0;
    /**
     * Start time of the last ended event, which serves as that event's id for claims and the
     * migration.
     */
    private static long finalId = 0;
    /**
     * Start time of the event whose one-hour reminder was already sent. It is not saved, so a
     * restart within the last hour sends the reminder again.
     */
    private static long lastReminderForEventId = -1;

    private static boolean scheduleEnabled = false;
    /**
     * computeNextAnchor adds 1 to turn this into Calendar.DAY_OF_WEEK, where Sunday is 1.
     */
    private static int scheduleWeekday = 1; // 0 = Sonntag ... 6 = Samstag
    private static int scheduleHour = 20;
    private static int scheduleMinute = 0;
    /**
     * Epoch ms of the next scheduled start, 0 when none; the tick only reads it while no event is
     * active.
     */
    private static long pendingStart = 0;

    /**
     * Counts server ticks so the tick handler does its work only on every 20th call.
     */
    private static int tickCounter = 0;
    /**
     * Null until the server starts; broadcasts and fireworks check it before use.
     */
    private static MinecraftServer cachedServer;
    private static Path saveFile;

    private static final Map<String, PlayerStats> playerStats = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The server and the save path must be set before load(), which reads saveFile.
        cachedServer = event.getServer();
        // The file sits in the world's root folder, so each world keeps its own event data.
        saveFile = event.getServer().getWorldPath(LevelResource.ROOT).resolve("eventboard_data.json");
        load();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        save();
    }

    /**
     * Resets every field to its default first, then overlays what the file holds; an empty
     * collection in the file keeps the default for the reward configuration but empties everything
     * else.
     */
    private static void load() {
        // Zuerst alles auf Standardwerte zurücksetzen, damit keine alten Werte im Speicher bleiben.
        active = false;
        startTime = 0;
        finalId = 0;
        lastReminderForEventId = -1;
        scheduleEnabled = false;
        scheduleWeekday = 1;
        scheduleHour = 20;
        scheduleMinute = 0;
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
        pointsMultiplierThresholds = defaultPointsMultiplierThresholds();

        try {
            // Without a file the defaults set above remain, and the migration is marked done in
            // the else branch.
            if (Files.exists(saveFile)) {
                String json = Files.readString(saveFile);
                // Gson yields null for empty file content, in which case all defaults stay.
                SaveData data = GSON.fromJson(json, SaveData.class);
                if (data != null) {
                    active = data.active;
                    startTime = data.startTime;
                    finalId = data.finalId;
                    scheduleEnabled = data.scheduleEnabled;
                    // A file that lacks the schedule fields yields weekday 0, hour 0 and minute 0
                    // here, not the defaults set above.
                    scheduleWeekday = data.scheduleWeekday;
                    scheduleHour = data.scheduleHour;
                    scheduleMinute = data.scheduleMinute;
                    pendingStart = data.pendingStart;
                    participants.clear();
                    if (data.participants != null) {
                        for (EventEntry e : data.participants) {
                            // Entries are keyed by their stored uuid; if two entries share a uuid,
                            // the later one wins.
                            participants.put(e.uuid, e);
                        }
                    }
                    // The deserialized list is used directly as the new standings.
                    finalStandings = data.finalStandings != null ? data.finalStandings : new ArrayList<>();
                    boardEnabled.clear();
                    if (data.boardEnabled != null) {
                        boardEnabled.addAll(data.boardEnabled);
                    }
                    multipliers.clear();
                    if (data.multipliers != null) {
                        multipliers.putAll(data.multipliers);
                    }
                    history.clear();
                    if (data.history != null) {
                        history.addAll(data.history);
                    }
                    colorPrefs.clear();
                    if (data.colorPrefs != null) {
                        colorPrefs.putAll(data.colorPrefs);
                    }
                    sidebarPositions.clear();
                    if (data.sidebarPositions != null) {
                        sidebarPositions.putAll(data.sidebarPositions);
                    }
                    playerStats.clear();
                    if (data.playerStats != null) {
                        playerStats.putAll(data.playerStats);
                    }
                    lastClaimed.clear();
                    if (data.lastClaimed != null) {
                        lastClaimed.putAll(data.lastClaimed);
                    }
                    pendingRewards.clear();
                    if (data.pendingRewards != null) {
                        pendingRewards.putAll(data.pendingRewards);
                    }
                    legacyMigrationDone = data.legacyMigrationDone;
                    // Konfigurierbare Belohnungen & Schwellen laden (falls vorhanden)
                    if (data.eventRewards != null && !data.eventRewards.isEmpty()) {
                        eventRewards.clear();
                        eventRewards.putAll(data.eventRewards);
                    }
                    if (data.tierMultiPoints != null && !data.tierMultiPoints.isEmpty()) {
                        tierMultiPoints.clear();
                        tierMultiPoints.putAll(data.tierMultiPoints);
                    }
                    if (data.pointsMultiplierThresholds != null && !data.pointsMultiplierThresholds.isEmpty()) {
                        // Copied into a new ArrayList so addThreshold and removeThreshold can
                        // modify it.
                        pointsMultiplierThresholds = new ArrayList<>(data.pointsMultiplierThresholds);
                    }
                    if (!legacyMigrationDone) {
                        // Runs after the saved thresholds are applied, so getPointsMultiplier and
                        // the save below see the stored settings.
                        migrateLegacyUnclaimedReward();
                        // The flag is set before save() so the written file records the migration
                        // and it runs only once.
                        legacyMigrationDone = true;
                        save();
                    }
                }
            } else {
                // Keine Speicherdatei vorhanden: nichts zu migrieren.
                legacyMigrationDone = true;
            }
        } catch (IOException e) {
            // On a read error the reset defaults stay in memory, and the next save() writes them
            // to the file.
            LOGGER.error("[EventBoard] Konnte Speicherdatei nicht laden", e);
        }
    }

    /**
     * Einmalige Übernahme der unabgeholten Belohnungen des letzten beendeten Events
     * in das pendingRewards-System.
     */
    private static void migrateLegacyUnclaimedReward() {
        // Nothing is moved when no event has ended yet.
        if (finalStandings == null || finalStandings.isEmpty()) {
            return;
        }
        for (EventEntry e : finalStandings) {
            // UUID.fromString throws on a malformed uuid string stored in the standings.
            boolean alreadyClaimed = hasClaimed(UUID.fromString(e.uuid), finalId);
            if (alreadyClaimed) continue;
            List<PendingReward> list = pendingRewards.get(e.uuid);
            // Players who already have pending rewards are skipped, so the last event is not
            // queued twice.
            if (list != null && !list.isEmpty()) continue;
            int multiplier = getPointsMultiplier(e.points);
            // finalId stands in for both the event id and the end time, because the real end time
            // of that event is only kept in history.
            addPendingReward(e.uuid, new PendingReward(finalId, finalId, e.rank, e.points, multiplier));
        }
    }

    /**
     * Writes a full snapshot on every call. The concurrent collections are copied into plain maps
     * and lists, but the inner lists, arrays and stats objects are shared, not copied.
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
            // Konfigurierbare Belohnungen & Schwellen mitsichern
            data.eventRewards = new HashMap<>(eventRewards);
            data.tierMultiPoints = new HashMap<>(tierMultiPoints);
            data.pointsMultiplierThresholds = new ArrayList<>(pointsMultiplierThresholds);
            // Makes sure the parent folder exists before the write.
            Files.createDirectories(saveFile.getParent());
            // Replaces the whole file with the new JSON each time.
            Files.writeString(saveFile, GSON.toJson(data));
        } catch (IOException e) {
            LOGGER.error("[EventBoard] Konnte Speicherdatei nicht schreiben", e);
        }
    }

    // =========================================================
    //  PUNKTE & MULTIPLIER
    // =========================================================

    public static void addPoints(ServerPlayer player, int points) {
        // Outside an event the points are dropped without a message.
        if (!active) return;
        String uuid = player.getUUID().toString();
        // The permanent multiplier scales the award; for example, 5 points at x3 add 15.
        int multiplier = multipliers.getOrDefault(uuid, 1);
        int finalPoints = points * multiplier;
        // The first award creates the entry with the current profile name and 0 points.
        EventEntry entry = participants.computeIfAbsent(uuid, u -> new EventEntry(uuid, player.getGameProfile().getName(), 0));
        int oldPoints = entry.points;
        entry.points += finalPoints;
        // The name is refreshed on every award, so a renamed player shows the new name.
        entry.name = player.getGameProfile().getName();
        PlayerStats s = stats(uuid);
        s.lifetimePoints += finalPoints;
        // The whole file is rewritten on every point award.
        save();
        if (s.actionbarEnabled) {
            // The multiplier hint is appended only above x1.
            String hint = multiplier > 1 ? " §7(x" + multiplier + ")" : "";
            player.displayClientMessage(Component.literal("§a+" + finalPoints + " Erzsplitter!" + hint), true);
        }

        // Info: Punktzahl-Schwelle gerade überschritten?
        notifyIfThresholdCrossed(player, oldPoints, entry.points);
    }

    /**
     * Benachrichtigt den Spieler, wenn er durch das Sammeln eine Punktzahlen-Schwelle
     * überschritten hat und dadurch einen höheren Wochen-Bonus bekommt.
     */
    private static void notifyIfThresholdCrossed(ServerPlayer player, int oldPoints, int newPoints) {
        // Compares the bonus before and after the gain. With the defaults (10000 gives x2, 40000
        // gives x3), going from 9990 to 10005 moves the bonus from 1 to 2.
        int oldBonus = getPointsMultiplier(oldPoints);
        int newBonus = getPointsMultiplier(newPoints);
        // Nothing is announced when the bonus stays the same or falls.
        if (newBonus <= oldBonus) return;
        // Welche Schwelle wurde genau überquert? (derjenige Eintrag, der den neuen Bonus bestimmt)
        for (int[] tier : pointsMultiplierThresholds) {
            // Matches the threshold that grants the new bonus and lies between old and new points;
            // a jump across two thresholds announces only the higher one, and the loop stops at
            // the first match.
            if (tier[1] == newBonus && oldPoints < tier[0] && newPoints >= tier[0]) {
                player.sendSystemMessage(Component.literal("§6§l⬆ Bonusschwelle erreicht! §7Ab jetzt x" + newBonus
                        + " auf deine Belohnung (ab " + tier[0] + " Erzsplittern)."));
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                break;
            }
        }
    }

    /** Admin-Befehl: Punkte an einen Spieler krediten.
     * @return Erfolgsmeldung oder Fehlermeldung. */
    public static String adminGivePoints(ServerPlayer target, int amount) {
        // Like addPoints, grants are only accepted during a running event, but the reason comes
        // back as the return text.
        if (!active) {
            return "Kein Event aktiv - Erzsplitter koennen nur waehrend eines laufenden Events vergeben werden.";
        }
        if (amount <= 0) {
            return "Menge muss positiv sein.";
        }
        String uuid = target.getUUID().toString();
        // Unlike addPoints, the amount is not scaled by the player's permanent multiplier.
        EventEntry entry = participants.computeIfAbsent(uuid, u -> new EventEntry(uuid, target.getGameProfile().getName(), 0));
        int oldPoints = entry.points;
        entry.points += amount;
        entry.name = target.getGameProfile().getName();
        stats(uuid).lifetimePoints += amount;
        save();
        target.displayClientMessage(Component.literal("§a+" + amount + " Erzsplitter! §7(von einem Admin vergeben)"), true);
        // Admin grants can cross a bonus threshold too, so the same notification runs.
        notifyIfThresholdCrossed(target, oldPoints, entry.points);
        return amount + " Erzsplitter an " + target.getGameProfile().getName() + " vergeben.";
    }

    /** Admin-Befehl: Punkte von einem Spieler abziehen.
     * @return Erfolgsmeldung oder Fehlermeldung. */
    public static String adminRemovePoints(ServerPlayer target, int amount) {
        if (!active) {
            return "Kein Event aktiv - Erzsplitter koennen nur waehrend eines laufenden Events abgezogen werden.";
        }
        if (amount <= 0) {
            return "Menge muss positiv sein.";
        }
        String uuid = target.getUUID().toString();
        // Removal never creates an entry; a player without points this event gets an explanatory
        // message.
        EventEntry entry = participants.get(uuid);
        if (entry == null) {
            return target.getGameProfile().getName() + " hat in diesem Event noch keine Erzsplitter gesammelt.";
        }
        // Clamped at 0; removing 50 from 30 leaves 0.
        entry.points = Math.max(0, entry.points - amount);
        PlayerStats s = stats(uuid);
        // Lifetime points drop by the raw amount, also floored at 0, so they can fall by more than
        // was actually taken from the event total.
        s.lifetimePoints = Math.max(0, s.lifetimePoints - amount);
        save();
        return amount + " Erzsplitter von " + target.getGameProfile().getName() + " abgezogen (jetzt " + entry.points + ").";
    }

    public static int getMultiplier(UUID uuid) {
        // Players who never bought an upgrade count as x1.
        return multipliers.getOrDefault(uuid.toString(), 1);
    }

    /** Kosten für die nächste Stufe von {@code currentMultiplier}, -1 wenn schon Cap erreicht. */
    public static int getNextUpgradeCost(int currentMultiplier) {
        // Examples: x1 gives index 0 and cost 20, x4 gives index 3 and cost 40, x5 hits the cap
        // and gives -1; a multiplier of 0 or less gives a negative index and also -1.
        int stepIndex = currentMultiplier - 1; // x1->x2 = 0, ..., x4->x5 = 3
        if (currentMultiplier >= MULTIPLIER_CAP || stepIndex < 0 || stepIndex >= MULTIPLIER_UPGRADE_COSTS.length) {
            return -1;
        }
        return MULTIPLIER_UPGRADE_COSTS[stepIndex];
    }

    /**
     * Versucht, Multiplikator +1 gegen den entsprechenden Multi-Punkte-Preis dauerhaft zu kaufen.
     * @return "OK:<neuer Multi>" bei Erfolg, "MAX_REACHED" wenn das Cap erreicht ist,
     *         "NOT_ENOUGH_POINTS:<benötigt>:<vorhanden>" wenn zu wenig Multi-Punkte da sind.
     */
    public static String spendMultiPointsForUpgrade(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        int current = multipliers.getOrDefault(uuid, 1);
        // A negative cost means no further upgrade exists.
        int cost = getNextUpgradeCost(current);
        if (cost < 0) {
            return "MAX_REACHED";
        }
        PlayerStats s = stats(uuid);
        // The failure text carries the cost and the current balance, separated by colons.
        if (s.multiPoints < cost) {
            return "NOT_ENOUGH_POINTS:" + cost + ":" + s.multiPoints;
        }
        // The cost is deducted and the multiplier raised together, and save() persists both.
        s.multiPoints -= cost;
        int next = current + 1;
        multipliers.put(uuid, next);
        save();
        player.sendSystemMessage(Component.literal("§6§l⬆ Erzsplitter-Multiplikator erhöht auf x" + next + "!"));
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        return "OK:" + next;
    }

    // =========================================================
    //  EVENT START / ENDE / SCHEDULE
    // =========================================================

    public static boolean startEvent() {
        // Starts now and refuses when an event is already running.
        return startEvent(false, 0);
    }

    public static boolean startEvent(boolean force, long explicitStartTime) {
        // With force, a running event is replaced without ranking or paying out its participants.
        if (active && !force) return false;
        // An explicit start lets endEvent and the scheduler keep the rotation anchored instead of
        // starting at the moment of the call.
        startTime = explicitStartTime > 0 ? explicitStartTime : System.currentTimeMillis();
        active = true;
        // The new event begins with empty standings.
        participants.clear();
        save();
        // Sent after startTime is set, because the message text includes the computed end.
        sendDiscordEventStartMessage();
        return true;
    }

    public static void endEvent() {
        // The no-argument form restarts automatically, which is how the tick uses it.
        endEvent(true);
    }

    public static void endEvent(boolean autoRestart) {
        // Ohne automatischen Neustart wird auch der Zeitplan abgeschaltet.
        if (!autoRestart) {
            scheduleEnabled = false;
            pendingStart = 0;
        }
        // Without a running event only the schedule is turned off; the last event was already
        // ranked and paid out.
        if (!active) {
            save();
            return;
        }
        long oldStart = startTime;
        // Sorted by points, highest first; List.sort is stable, so ties keep the iteration order
        // of the participant map, which does not depend on points.
        List<EventEntry> sorted = new ArrayList<>(participants.values());
        sorted.sort((a, b) -> Integer.compare(b.points, a.points));
        // Ranks 1..n are written into the live entry objects, which then become finalStandings and
        // the history entries.
        for (int i = 0; i < sorted.size(); i++) {
            sorted.get(i).rank = i + 1;
        }
        // The old start time becomes the id of the ended event.
        finalId = oldStart;
        finalStandings = sorted;
        active = false;

        // Für jeden Teilnehmer eine offene Belohnung anlegen; der Bonus-Multiplikator
        // wird dabei zum Eventende festgehalten.
        for (EventEntry e : sorted) {
            // The bonus comes from the final points; with the defaults, 12000 points give x2.
            int multiplierForBonus = getPointsMultiplier(e.points);
            // Each reward stores the event start as its id and the current time as its end;
            // addPendingReward drops the oldest once a player has more than five.
            addPendingReward(e.uuid, new PendingReward(oldStart, System.currentTimeMillis(), e.rank, e.points, multiplierForBonus));
        }

        // In History mit den Top 10 speichern
        EventHistoryEntry histEntry = new EventHistoryEntry();
        histEntry.eventId = oldStart;
        histEntry.endTime = System.currentTimeMillis();
        // Keeps at most 10 entries; fewer participants give a shorter list.
        histEntry.top10 = new ArrayList<>(sorted.subList(0, Math.min(10, sorted.size())));
        history.add(0, histEntry);
        while (history.size() > MAX_HISTORY) history.remove(history.size() - 1);

        // Statistics are updated only for players who have an entry in this event.
        for (EventEntry e : sorted) {
            PlayerStats s = stats(e.uuid);
            s.previousWeekPoints = e.points;
            s.eventsParticipated++;
            // The tier is 1 to 6, so tier - 1 always indexes the six-slot array.
            int achievedTier = getTierForRank(e.rank);
            s.tierCounts[achievedTier - 1]++;
            // A smaller rank is better; the first ranked event replaces the -1 marker.
            if (s.bestRank == -1 || e.rank < s.bestRank) {
                s.bestRank = e.rank;
                s.bestRankEndTime = histEntry.endTime;
            }
            if (e.points > s.bestWeekPoints) {
                s.bestWeekPoints = e.points;
                s.bestWeekPointsEndTime = histEntry.endTime;
            }
        }
        // State is saved before any messages go out.
        save();
        sendDiscordEventEndMessage(sorted);

        // Every online player gets the top 3 and a title, including players who did not take part.
        if (cachedServer != null) {
            for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.literal("§6§l=== Event beendet! Top 3 ==="));
                for (int i = 0; i < Math.min(3, sorted.size()); i++) {
                    EventEntry e = sorted.get(i);
                    p.sendSystemMessage(Component.literal("§e#" + e.rank + " §f" + e.name + " §7- §a" + e.points + " Erzsplitter"));
                }
                p.sendSystemMessage(Component.literal("§7Belohnungen können jetzt im GUI unter §fBelohnungen §7abgeholt werden!"));

                String pUuid = p.getUUID().toString();
                // Looks up the player's own entry by uuid in the sorted list.
                EventEntry own = sorted.stream().filter(e -> e.uuid.equals(pUuid)).findFirst().orElse(null);
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§6§lEvent beendet!")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(own != null
                        ? Component.literal("§fDu bist Platz §e#" + own.rank + " §fmit §a" + own.points + " §fPunkten!")
                        : Component.literal("§7Du hast diesmal nicht teilgenommen.")));
            }
        }

        // A planned start that still lies ahead (a schedule set during this event) is left to the
        // tick, which starts the next event at the chosen weekday and time.
        if (autoRestart && !(scheduleEnabled && pendingStart > System.currentTimeMillis())) {
            // The new event starts at the old event's nominal end rather than at the moment the
            // tick noticed it, so the rotation does not drift. Example: start 0 with a one-week
            // duration, noticed 1 s late, gives a new start of exactly 604800000. An early manual
            // end picks "now" through min. Rotations missed while the server was offline are
            // skipped, so the new event does not already lie in the past.
            long nextStart = Math.min(System.currentTimeMillis(), oldStart + getEventDuration());
            while (nextStart + getEventDuration() <= System.currentTimeMillis()) nextStart += getEventDuration();
            // Force is needed only formally, since active is already false here; startEvent clears
            // participants, saves and sends the start notification.
            startEvent(true, nextStart);
        }
    }

    /** Mit Zeitplan dauert ein Event eine Woche, sonst 10 Tage. */
    private static long getEventDuration() {
        // Evaluated on every call, so enabling a schedule during a 10-day event shortens it to a
        // week from its start.
        return scheduleEnabled ? WEEK_MS : DEFAULT_DURATION_MS;
    }

    public static String setSchedule(String weekdayStr, int hour, int minute) {
        // Only the exact lowercase weekday names listed here are accepted; matching is
        // case-sensitive.
        Map<String, Integer> weekdays = new HashMap<>();
        weekdays.put("sonntag", 0);
        weekdays.put("montag", 1);
        weekdays.put("dienstag", 2);
        weekdays.put("mittwoch", 3);
        weekdays.put("donnerstag", 4);
        weekdays.put("freitag", 5);
        weekdays.put("samstag", 6);

        if (!weekdays.containsKey(weekdayStr)) {
            return "FEHLER: Unbekannter Wochentag. Gültig: montag, dienstag, mittwoch, donnerstag, freitag, samstag, sonntag";
        }
        // The hour must lie in 0..23 and the minute in 0..59.
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return "FEHLER: Ungültige Uhrzeit.";
        }
        scheduleWeekday = weekdays.get(weekdayStr);
        scheduleHour = hour;
        scheduleMinute = minute;
        scheduleEnabled = true;

        String result;
        // While an event is running, it keeps its end (one week from its start through
        // getEventDuration), and the next event is planned for the first chosen time from that end.
        if (!active) {
            // With no event running, the next start is the first matching time after now.
            pendingStart = computeNextAnchor(scheduleWeekday, hour, minute, System.currentTimeMillis());
            result = "Zeitplan gesetzt! Nächster Start: " + new Date(pendingStart);
        } else {
            // The -1 ms lets an anchor that falls exactly on the running event's end count. For
            // example, an end at Monday 20:00 with a Monday 20:00 schedule gives that same moment,
            // not the Monday a week later.
            pendingStart = computeNextAnchor(scheduleWeekday, hour, minute, startTime + getEventDuration() - 1);
            result = "Zeitplan gesetzt! Greift ab der nächsten Rotation.";
        }
        save();
        return result;
    }

    /**
     * Works in the JVM's default time zone through Calendar.getInstance() and always returns a
     * time strictly after fromTime.
     */
    private static long computeNextAnchor(int weekday, int hour, int minute, long fromTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fromTime);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday as 1, so weekday 0 (Sunday) becomes 1 and weekday 6 (Saturday)
        // becomes 7.
        int targetCalDay = weekday + 1;
        int currentCalDay = cal.get(Calendar.DAY_OF_WEEK);
        // Days forward in the range 0..6; from a Wednesday (4) to a Monday (2) gives (2 - 4 + 7) %
        // 7 = 5.
        int dayDiff = (targetCalDay - currentCalDay + 7) % 7;
        cal.add(Calendar.DAY_OF_MONTH, dayDiff);
        // When the target is today but not later than fromTime, it moves one week ahead; equality
        // also moves it, which the scheduler relies on to get the following week.
        if (cal.getTimeInMillis() <= fromTime) {
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return cal.getTimeInMillis();
    }

    // =========================================================
    //  EINSTELLUNGEN
    // =========================================================

    public static void setBoardEnabled(ServerPlayer player, boolean enabled) {
        String uuid = player.getUUID().toString();
        if (enabled) {
            boardEnabled.add(uuid);
        } else {
            boardEnabled.remove(uuid);
        }
        save();
    }

    public static boolean isBoardEnabled(UUID uuid) {
        return boardEnabled.contains(uuid.toString());
    }

    public static void setActionbarEnabled(ServerPlayer player, boolean enabled) {
        stats(player.getUUID().toString()).actionbarEnabled = enabled;
        save();
    }

    public static void setReminderEnabled(ServerPlayer player, boolean enabled) {
        stats(player.getUUID().toString()).reminderEnabled = enabled;
        save();
    }

    /** Merkt sich, ob der Spieler die GUI gerade offen hat. */
    public static void setGuiOpen(ServerPlayer player, boolean open) {
        String uuid = player.getUUID().toString();
        if (open) {
            guiOpenPlayers.add(uuid);
        } else {
            guiOpenPlayers.remove(uuid);
        }
    }

    public static Set<String> getGuiOpenPlayerUuids() {
        // Returns an immutable snapshot, so later open or close calls do not change it.
        return Set.copyOf(guiOpenPlayers);
    }

    public static void setColorPreference(ServerPlayer player, int frameIdx, int bgIdx) {
        // Out-of-range indexes are clamped rather than rejected; 12 becomes 9 and -3 becomes 0.
        frameIdx = Math.max(0, Math.min(PALETTE_SIZE - 1, frameIdx));
        bgIdx = Math.max(0, Math.min(PALETTE_SIZE - 1, bgIdx));
        colorPrefs.put(player.getUUID().toString(), new int[]{frameIdx, bgIdx});
        save();
    }

    public static int[] getColorPreference(UUID uuid) {
        // Without a stored choice a new array with frame 0 and background 8 comes back; otherwise
        // the stored array itself is returned.
        return colorPrefs.getOrDefault(uuid.toString(), new int[]{0, 8});
    }

    public static void setSidebarPosition(ServerPlayer player, int x, int y) {
        // Negative coordinates are clamped to 0, so only the getter's default yields -1.
        sidebarPositions.put(player.getUUID().toString(), new int[]{Math.max(0, x), Math.max(0, y)});
        save();
    }

    public static int[] getSidebarPosition(UUID uuid) {
        // -1,-1 means no position is stored.
        return sidebarPositions.getOrDefault(uuid.toString(), new int[]{-1, -1});
    }

    // =========================================================
    //  SYNC-PAYLOAD
    // =========================================================

    public static String buildSyncJson(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        boolean isLive = active;
        // Shows the live standings while an event runs, otherwise the last final standings.
        List<EventEntry> source = isLive ? getLiveStandingsSorted() : getFinalStandingsSorted();

        PlayerStats s = stats(uuid);
        JsonObject root = new JsonObject();
        root.addProperty("active", isLive);
        // The end time is 0 when no event is running.
        root.addProperty("endTime", isLive ? startTime + getEventDuration() : 0L);
        // The next scheduled start is sent only when idle with a schedule on, otherwise 0.
        root.addProperty("pendingStart", (!isLive && scheduleEnabled) ? pendingStart : 0L);

        JsonArray leaderboard = new JsonArray();
        int ownRank = -1;
        int ownPoints = 0;
        // Walks the whole list to find the viewer's rank but serializes only the first TOP_COUNT
        // rows.
        for (int i = 0; i < source.size(); i++) {
            EventEntry e = source.get(i);
            boolean isYou = e.uuid.equals(uuid);
            if (isYou) {
                // ownRank stays -1 and ownPoints 0 when the viewer has no entry.
                ownRank = i + 1;
                ownPoints = e.points;
            }
            if (i < TOP_COUNT) {
                JsonObject o = new JsonObject();
                o.addProperty("rank", i + 1);
                o.addProperty("name", e.name);
                o.addProperty("points", e.points);
                o.addProperty("isYou", isYou);
                // Shows each player's current permanent multiplier, also for final standings, not
                // the value they had during the event.
                o.addProperty("multiplier", getMultiplier(UUID.fromString(e.uuid)));
                leaderboard.add(o);
            }
        }
        root.add("leaderboard", leaderboard);
        root.addProperty("ownRank", ownRank);
        root.addProperty("ownPoints", ownPoints);
        EventEntry liveEntry = participants.get(uuid);
        // currentPoints is 0 when idle, while ownPoints then comes from the final standings.
        int currentPoints = (isLive && liveEntry != null) ? liveEntry.points : 0;
        root.addProperty("currentPoints", currentPoints);

        // === Multiplier: Kauf-Kostenleiste (Erzsplitter-Multiplikator) ===
        int pointMultiplier = getMultiplier(player.getUUID());
        root.addProperty("pointMultiplier", pointMultiplier);
        root.addProperty("multiPoints", s.multiPoints);
        root.addProperty("nextUpgradeCost", getNextUpgradeCost(pointMultiplier));
        root.addProperty("multiplierCap", MULTIPLIER_CAP);

        // === Wochen-Bonus-Schwellen ===
        int rewardBonus = getPointsMultiplier(ownPoints);
        root.addProperty("rewardBonusMultiplier", rewardBonus);
        // The next-threshold fields use currentPoints, so when idle they point at the lowest
        // threshold; with the defaults and 0 points they give 10000 to go, value 10000 and x2.
        root.addProperty("pointsToNextThreshold", getPointsToNextThreshold(currentPoints));
        root.addProperty("nextThresholdValue", getNextThresholdValue(currentPoints));
        root.addProperty("nextThresholdMultiplier", getNextThresholdMultiplier(currentPoints));

        // Alle konfigurierten Schwellen aufsteigend sortiert
        List<int[]> sortedThresholds = new ArrayList<>(pointsMultiplierThresholds);
        // Sorts a copy, so the stored threshold order stays untouched.
        sortedThresholds.sort((a, b) -> Integer.compare(a[0], b[0]));
        JsonArray thresholdsArr = new JsonArray();
        for (int[] t : sortedThresholds) {
            JsonObject to = new JsonObject();
            to.addProperty("points", t[0]);
            to.addProperty("multiplier", t[1]);
            // reached is measured against ownPoints, the same basis as the bonus above.
            to.addProperty("reached", ownPoints >= t[0]);
            thresholdsArr.add(to);
        }
        root.add("bonusThresholds", thresholdsArr);

        // Belohnungen-Vorschau für alle 6 Stufen (inkl. aller Items)
        JsonArray rewardsArr = new JsonArray();
        // All six tiers are sent even without configured items, giving an empty text and items
        // array.
        for (int tier = 1; tier <= 6; tier++) {
            JsonObject t = new JsonObject();
            t.addProperty("tier", tier);
            StringBuilder sb = new StringBuilder();
            JsonArray itemsArr = new JsonArray();
            for (RewardItem r : eventRewards.getOrDefault(tier, List.of())) {
                if (sb.length() > 0) sb.append(" + ");
                sb.append(r.count).append("x ").append(formatItemName(r.item));
                JsonObject io = new JsonObject();
                io.addProperty("item", r.item);
                io.addProperty("count", r.count);
                itemsArr.add(io);
            }
            t.addProperty("text", sb.toString());
            t.add("items", itemsArr);
            // Shows 0 for a tier missing from the map.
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

        // === Offene Belohnungen (pendingRewards) ===
        JsonArray pendingArr = new JsonArray();
        // Sends every unclaimed reward, at most five per player through addPendingReward.
        for (PendingReward r : getPendingRewards(player.getUUID())) {
            JsonObject po = new JsonObject();
            po.addProperty("eventId", r.eventId);
            po.addProperty("endTime", r.endTime);
            po.addProperty("rank", r.rank);
            po.addProperty("points", r.points);
            po.addProperty("multiplier", r.multiplier);
            pendingArr.add(po);
        }
        root.add("pendingRewards", pendingArr);

        root.addProperty("lifetimePoints", s.lifetimePoints);
        root.addProperty("bestRank", s.bestRank);
        // An empty string stands for "never set", since endEvent only stores end times above 0.
        root.addProperty("bestRankDate", s.bestRankEndTime > 0 ? formatShortDate(s.bestRankEndTime) : "");
        root.addProperty("bestWeekPoints", s.bestWeekPoints);
        root.addProperty("bestWeekPointsDate", s.bestWeekPointsEndTime > 0 ? formatShortDate(s.bestWeekPointsEndTime) : "");
        root.addProperty("previousWeekPoints", s.previousWeekPoints);
        // Right after an event ends, previousWeekPoints equals that event's points, so
        // participants see 0 until the values diverge.
        root.addProperty("weekComparison", ownPoints - s.previousWeekPoints);
        root.addProperty("eventsParticipated", s.eventsParticipated);
        JsonArray tierCountsArr = new JsonArray();
        for (int tc : s.tierCounts) tierCountsArr.add(tc);
        root.add("tierCounts", tierCountsArr);
        root.addProperty("guiTheme", s.guiTheme);

        // History: vergangene Events mit den Top 3 (für GUI-Anzeige)
        JsonArray historyArr = new JsonArray();
        // History is already capped at MAX_HISTORY by endEvent; subList applies the cap again.
        for (EventHistoryEntry h : history.subList(0, Math.min(MAX_HISTORY, history.size()))) {
            JsonObject ho = new JsonObject();
            ho.addProperty("endTime", h.endTime);
            JsonArray top3 = new JsonArray();
            // Sends up to three entries; an event with fewer participants sends fewer.
            for (int i = 0; i < Math.min(3, h.top10.size()); i++) {
                EventEntry e = h.top10.get(i);
                JsonObject eo = new JsonObject();
                eo.addProperty("rank", e.rank);
                eo.addProperty("name", e.name);
                eo.addProperty("points", e.points);
                top3.add(eo);
            }
            ho.add("top3", top3);

            // Falls der Spieler nicht in den Top 3 war, zusätzlich seinen eigenen Rang anhängen
            EventEntry mine = h.top10.stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElse(null);
            // Players within the top 3 already appear in top3, so the extra fields are only added
            // for ranks 4 to 10.
            if (mine != null && mine.rank > 3) {
                ho.addProperty("yourRank", mine.rank);
                ho.addProperty("yourPoints", mine.points);
            }
            historyArr.add(ho);
        }
        root.add("history", historyArr);

        return GSON.toJson(root);
    }

    private static String formatShortDate(long millis) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe; the
        // output shows day and month only.
        return new SimpleDateFormat("dd.MM.", Locale.GERMAN).format(new Date(millis));
    }

    /** Wandelt z.B. "minecraft:iron_ingot" in eine lesbare Form "Iron Ingot" um. */
    private static String formatItemName(String id) {
        // Drops the namespace before the first colon; for example, "minecraft:gold_ingot" becomes
        // "gold_ingot" and finally "Gold Ingot".
        String name = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        name = name.replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        boolean capitalize = true;
        for (char c : name.toCharArray()) {
            sb.append(capitalize ? Character.toUpperCase(c) : c);
            // Capitalizes the first character and every character after a space.
            capitalize = (c == ' ');
        }
        return sb.toString();
    }

    private static void addPendingReward(String uuid, PendingReward reward) {
        List<PendingReward> list = pendingRewards.computeIfAbsent(uuid, u -> new ArrayList<>());
        list.add(reward);
        // Keeps the newest five; a sixth reward removes the oldest one at index 0.
        while (list.size() > MAX_PENDING_REWARDS_PER_PLAYER) {
            list.remove(0);
        }
    }

    public static List<PendingReward> getPendingRewards(UUID uuid) {
        // Returns the stored list itself, so later claims change what the caller sees; players
        // without rewards get an immutable empty list.
        return pendingRewards.getOrDefault(uuid.toString(), List.of());
    }

    /** Holt eine bestimmte offene Belohnung vollständig ab (alle Item-Stapel der Stufe). */
    public static String claimSpecificReward(ServerPlayer player, long eventId) {
        String uuid = player.getUUID().toString();
        List<PendingReward> list = pendingRewards.get(uuid);
        if (list == null) return "NOT_FOUND";
        // Takes the first reward with this event id.
        PendingReward target = list.stream().filter(r -> r.eventId == eventId).findFirst().orElse(null);
        if (target == null) return "NOT_FOUND";
        // Items are granted before the reward is removed and saved.
        grantRewardItems(player, target);
        list.remove(target);
        save();
        // The success text carries rank, points and multiplier, separated by colons.
        return "OK:" + target.rank + ":" + target.points + ":" + target.multiplier;
    }

    /** Holt alle offenen Belohnungen auf einmal ab; Rückgabe: Anzahl abgeholter Belohnungen. */
    public static int claimAllRewards(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        List<PendingReward> list = pendingRewards.get(uuid);
        if (list == null || list.isEmpty()) return 0;
        int count = 0;
        // Iterates over a copy and clears the list only after every reward has been granted.
        for (PendingReward r : new ArrayList<>(list)) {
            grantRewardItems(player, r);
            count++;
        }
        list.clear();
        save();
        return count;
    }

    private static void grantRewardItems(ServerPlayer player, PendingReward reward) {
        // The reward tier is recomputed from the stored rank with the current tier map and
        // configuration, not fixed at event end.
        int tier = getTierForRank(reward.rank);
        List<RewardItem> rewards = eventRewards.getOrDefault(tier, List.of());
        for (RewardItem r : rewards) {
            ResourceLocation id = ResourceLocation.parse(r.item);
            Item item = BuiltInRegistries.ITEM.get(id);
            // The item count is scaled by the stored bonus; 10 diamonds at x2 give a stack of 20.
            ItemStack stack = new ItemStack(item, r.count * reward.multiplier);
            // Inventory.add shrinks the stack by what it stored, so any remainder stays in stack
            // for the drop below.
            player.getInventory().add(stack);
            // What does not fit into the inventory is dropped at the player's feet.
            if (!stack.isEmpty()) player.drop(stack, false);
        }
        // Multi-points are credited per claimed reward and are not scaled by the bonus; a value of
        // 0 skips the credit and the message.
        int gainedMultiPoints = tierMultiPoints.getOrDefault(tier, 0);
        if (gainedMultiPoints > 0) {
            PlayerStats s = stats(player.getUUID().toString());
            s.multiPoints += gainedMultiPoints;
            player.sendSystemMessage(Component.literal("§b+" + gainedMultiPoints + " Multi-Punkte §7(Gesamt: "
                    + s.multiPoints + ")"));
        }
        // Each reward spawns its own volley, so claiming five rewards at once spawns five volleys.
        spawnRankFireworks(player, tier);
        player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    public static void setGuiTheme(ServerPlayer player, int theme) {
        // Out-of-range themes are ignored without saving.
        if (theme < 0 || theme > 7) return;
        stats(player.getUUID().toString()).guiTheme = theme;
        save();
    }

    public static void setSidebarSize(ServerPlayer player, int size) {
        // Only sizes 0 to 2 are stored.
        if (size < 0 || size > 2) return;
        stats(player.getUUID().toString()).sidebarSize = size;
        save();
    }

    public static void setSidebarOpacity(ServerPlayer player, int opacity) {
        // Only opacities 0 to 2 are stored.
        if (opacity < 0 || opacity > 2) return;
        stats(player.getUUID().toString()).sidebarOpacity = opacity;
        save();
    }

    // =========================================================
    //  HELPER
    // =========================================================

    /**
     * 1=Platz 1, 2=Platz 2, 3=Platz 3, 4=Plätze 4-7, 5=Plätze 8-12, 6=Plätze 13+
     */
    public static int getTierForRank(int rank) {
        if (rank == 1) return 1;
        if (rank == 2) return 2;
        if (rank == 3) return 3;
        if (rank >= 4 && rank <= 7) return 4;
        if (rank >= 8 && rank <= 12) return 5;
        // Ranks 13 and above land here, and so do 0 and negative ranks.
        return 6;
    }

    public static EventEntry getFinalEntry(UUID uuid) {
        String key = uuid.toString();
        // Linear search by uuid string; null when the player was not in the last event.
        for (EventEntry e : finalStandings) {
            if (e.uuid.equals(key)) return e;
        }
        return null;
    }

    public static long getFinalId() {
        return finalId;
    }

    public static boolean hasClaimed(UUID uuid, long id) {
        Long last = lastClaimed.get(uuid.toString());
        // Only the last recorded id per player is kept, so this matches only the most recently
        // marked event.
        return last != null && last == id;
    }

    public static void markClaimed(UUID uuid, long id) {
        // Overwrites any earlier id for the player and saves immediately.
        lastClaimed.put(uuid.toString(), id);
        save();
    }

    // =========================================================
    //  BELOHNUNGEN / SCHWELLEN KONFIGURIEREN (Admin-/Config-System)
    // =========================================================

    /**
     * Fügt eine neue Punktzahlen-Schwelle hinzu (wenn es für diesen Multiplikator bereits
     * einen Eintrag gibt, wird er ersetzt).
     */
    public static String addThreshold(int multiplier, int points) {
        // x1 is the implicit base, so thresholds need a multiplier above 1.
        if (multiplier <= 1) {
            return "Multiplikator muss groesser als 1 sein.";
        }
        if (points <= 0) {
            return "Punktzahl muss positiv sein.";
        }
        // Keeps one threshold per multiplier; addThreshold(2, 15000) replaces the default 10000
        // entry for x2. Different multipliers may still share the same point value.
        pointsMultiplierThresholds.removeIf(t -> t[1] == multiplier);
        pointsMultiplierThresholds.add(new int[]{points, multiplier});
        save();
        return "Bonusschwelle gesetzt: ab " + points + " Punkten gibt's x" + multiplier + ".";
    }

    public static String removeThreshold(int multiplier) {
        // Removes every entry with this multiplier; saving happens only when something was
        // removed.
        boolean removed = pointsMultiplierThresholds.removeIf(t -> t[1] == multiplier);
        if (!removed) {
            return "Keine Bonusschwelle mit Multiplikator x" + multiplier + " gefunden.";
        }
        save();
        return "Bonusschwelle x" + multiplier + " entfernt.";
    }

    public static String listThresholds() {
        if (pointsMultiplierThresholds.isEmpty()) {
            return "Keine Bonusschwellen eingestellt.";
        }
        // Lists a sorted copy in ascending point order.
        List<int[]> sorted = new ArrayList<>(pointsMultiplierThresholds);
        sorted.sort((a, b) -> Integer.compare(a[0], b[0]));
        StringBuilder sb = new StringBuilder("Aktuelle Bonusschwellen:");
        for (int[] t : sorted) {
            sb.append("\n  Ab ").append(t[0]).append(" Punkten: x").append(t[1]);
        }
        return sb.toString();
    }

    public static String addRewardItem(int tier, String itemId, int count) {
        if (tier < 1 || tier > 6) {
            return "Stufe muss zwischen 1 und 6 liegen.";
        }
        if (count <= 0) {
            return "Menge muss positiv sein.";
        }
        // ResourceLocation.parse throws on invalid characters, which the catch turns into an error
        // message.
        try {
            ResourceLocation id = ResourceLocation.parse(itemId);
            // Ids that parse but are not registered items are rejected.
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                return "Unbekannte Item-ID: " + itemId;
            }
        } catch (Exception e) {
            return "Ungueltige Item-ID: " + itemId;
        }
        // The same item may be added twice and then yields two separate entries in the tier.
        eventRewards.computeIfAbsent(tier, t -> new ArrayList<>()).add(new RewardItem(itemId, count));
        save();
        return count + "x " + itemId + " zu Stufe " + tier + " hinzugefuegt.";
    }

    public static String removeRewardItem(int tier, String itemId) {
        if (tier < 1 || tier > 6) {
            return "Stufe muss zwischen 1 und 6 liegen.";
        }
        List<RewardItem> list = eventRewards.get(tier);
        if (list == null) {
            return "Stufe " + tier + " hat keine Belohnungen.";
        }
        // Matching ignores case and removes every entry with that id.
        boolean removed = list.removeIf(r -> r.item.equalsIgnoreCase(itemId));
        if (!removed) {
            return "Kein Item '" + itemId + "' in Stufe " + tier + " gefunden.";
        }
        save();
        return itemId + " aus Stufe " + tier + " entfernt.";
    }

    public static String listRewardItems(int tier) {
        if (tier < 1 || tier > 6) {
            return "Stufe muss zwischen 1 und 6 liegen.";
        }
        List<RewardItem> list = eventRewards.getOrDefault(tier, List.of());
        if (list.isEmpty()) {
            return "Stufe " + tier + " hat aktuell keine Belohnungen.";
        }
        StringBuilder sb = new StringBuilder("Belohnungen für Stufe " + tier + ":");
        for (RewardItem r : list) {
            sb.append("\n  ").append(r.count).append("x ").append(r.item);
        }
        return sb.toString();
    }

    public static String setTierMultiPoints(int tier, int value) {
        if (tier < 1 || tier > 6) {
            return "Stufe muss zwischen 1 und 6 liegen.";
        }
        if (value < 0) {
            return "Multi-Punkte duerfen nicht negativ sein.";
        }
        // Setting 0 makes grantRewardItems skip the multi-point credit for that tier.
        tierMultiPoints.put(tier, value);
        save();
        return "Multi-Punkte für Stufe " + tier + " auf " + value + " gesetzt.";
    }

    public static int getTierMultiPoints(int tier) {
        // Tiers missing from the map give 0.
        return tierMultiPoints.getOrDefault(tier, 0);
    }

    /** Multiplikator der höchsten erreichten Schwelle; 1 wenn keine erreicht ist. */
    public static int getPointsMultiplier(int points) {
        // Die Liste ist nicht zwingend sortiert (addThreshold hängt hinten an)
        int bestThreshold = -1;
        // Example with the defaults: 45000 reaches both thresholds, the higher one (40000) wins
        // and gives x3, while 9999 reaches none and keeps 1.
        int bestMult = 1;
        for (int[] tier : pointsMultiplierThresholds) {
            // The strict comparison means that when two entries share a point value, the one
            // listed first wins.
            if (points >= tier[0] && tier[0] > bestThreshold) {
                bestThreshold = tier[0];
                bestMult = tier[1];
            }
        }
        return bestMult;
    }

    public static List<int[]> getPointsMultiplierThresholds() {
        // Returns the live list, so changes made through it bypass save().
        return pointsMultiplierThresholds;
    }

    /** Punkte bis zur nächsten (höheren) Schwelle; 0 wenn schon ganz oben. */
    public static int getPointsToNextThreshold(int points) {
        // Finds the lowest threshold strictly above points; 12000 with the defaults gives 40000,
        // so 28000 is returned.
        int next = -1;
        for (int[] tier : pointsMultiplierThresholds) {
            if (tier[0] > points && (next == -1 || tier[0] < next)) {
                next = tier[0];
            }
        }
        // 0 when no higher threshold exists.
        return next == -1 ? 0 : next - points;
    }

    public static int getNextThresholdValue(int points) {
        int next = -1;
        for (int[] tier : pointsMultiplierThresholds) {
            if (tier[0] > points && (next == -1 || tier[0] < next)) {
                next = tier[0];
            }
        }
        // -1 from the search becomes 0, meaning no higher threshold.
        return Math.max(next, 0);
    }

    public static int getNextThresholdMultiplier(int points) {
        int bestThreshold = -1;
        // 0 here (not 1) signals that no higher threshold exists.
        int bestMult = 0;
        for (int[] tier : pointsMultiplierThresholds) {
            if (tier[0] > points && (bestThreshold == -1 || tier[0] < bestThreshold)) {
                bestThreshold = tier[0];
                bestMult = tier[1];
            }
        }
        return bestMult;
    }

    // =========================================================
    //  SCHEDULER, SEITENLEISTE, FEUERWERK
    // =========================================================

    public static boolean isActive() { return active; }
    public static long getStartTime() { return startTime; }
    public static long getPendingStart() { return pendingStart; }
    public static boolean isScheduleEnabled() { return scheduleEnabled; }

    public static List<EventEntry> getLiveStandingsSorted() {
        // A sorted snapshot; the ranking is by position only, and ties have no defined order.
        List<EventEntry> list = new ArrayList<>(participants.values());
        list.sort((a, b) -> Integer.compare(b.points, a.points));
        return list;
    }

    public static List<EventEntry> getFinalStandingsSorted() {
        // Sorts a copy, so the stored standings stay as endEvent left them.
        List<EventEntry> list = new ArrayList<>(finalStandings);
        list.sort((a, b) -> Integer.compare(b.points, a.points));
        return list;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // Work runs only on every 20th tick.
        if (tickCounter % 20 != 0) return;

        if (active) {
            // Milliseconds until the computed end; the value is negative once the end has passed.
            long remaining = (startTime + getEventDuration()) - System.currentTimeMillis();
            // The window is the last 3600000 ms (one hour); the id check lets the reminder fire
            // only once per event.
            if (remaining <= 3600000 && remaining > 0 && lastReminderForEventId != startTime && cachedServer != null) {
                lastReminderForEventId = startTime;
                for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                    // Only players who turned on the board and kept reminders enabled get the
                    // titles.
                    if (boardEnabled.contains(p.getUUID().toString()) && stats(p.getUUID().toString()).reminderEnabled) {
                        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§e§lNoch 1 Stunde!")));
                        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7Letzte Chance, Erzsplitter zu sammeln!")));
                    }
                }
            }
            // endEvent() uses autoRestart = true, so an expired event is immediately followed by a
            // new one unless a planned start lies ahead. pendingStart is only consulted while no
            // event is active.
            if (remaining <= 0) {
                // Event ist abgelaufen: beenden und, ohne anstehenden geplanten Start, direkt ein neues starten.
                endEvent();
            }
        } else if (scheduleEnabled && pendingStart > 0 && System.currentTimeMillis() >= pendingStart) {
            // Keeps the start that is due before moving the anchor forward.
            long thisStart = pendingStart;
            // Computed from thisStart, so the equality rule in computeNextAnchor yields the same
            // weekday and time one week later, not thisStart itself.
            pendingStart = computeNextAnchor(scheduleWeekday, scheduleHour, scheduleMinute, thisStart);
            // Starts at the planned time rather than now; startEvent clears the standings and
            // saves.
            startEvent(true, thisStart);
            save();
            if (cachedServer != null) {
                for (ServerPlayer p : cachedServer.getPlayerList().getPlayers()) {
                    p.sendSystemMessage(Component.literal("§a§lEin neues Event hat begonnen! §7Viel Erfolg beim Sammeln von Erzsplittern!"));
                    p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§a§lNeues Event!")));
                    p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7Die Erzsplitter-Sammlung läuft wieder!")));
                }
            }
        }
    }

    public static String buildSidebarJson(ServerPlayer player) {
        String uuid = player.getUUID().toString();
        boolean isLive = active;
        // When idle the sidebar shows no entries at all, unlike buildSyncJson, which falls back to
        // final standings.
        List<EventEntry> source = isLive ? getLiveStandingsSorted() : List.of();

        JsonObject root = new JsonObject();
        root.addProperty("active", isLive);
        root.addProperty("timeLine", isLive
                ? "§6Endet am: §f" + formatDate(startTime + getEventDuration())
                : "§6Event beendet");
        root.addProperty("remainingLine", isLive
                ? "§6Verbleibend: §f" + formatRemaining((startTime + getEventDuration()) - System.currentTimeMillis())
                : "§7Nächstes Event kommt bald");

        JsonArray entries = new JsonArray();
        int ownRank = -1;
        // Serializes up to TOP_COUNT rows and notes the viewer's rank if it falls among them.
        for (int i = 0; i < Math.min(TOP_COUNT, source.size()); i++) {
            EventEntry e = source.get(i);
            int rank = i + 1;
            if (e.uuid.equals(uuid)) ownRank = rank;
            JsonObject o = new JsonObject();
            o.addProperty("rank", rank);
            o.addProperty("name", e.name);
            o.addProperty("points", e.points);
            o.addProperty("multiplier", getMultiplier(UUID.fromString(e.uuid)));
            entries.add(o);
        }
        // Searches the rest of the list when the viewer was not among the top rows.
        if (ownRank < 0) {
            for (int i = 0; i < source.size(); i++) {
                if (source.get(i).uuid.equals(uuid)) { ownRank = i + 1; break; }
            }
        }
        root.add("entries", entries);

        // A viewer below the top rows gets a separate entry; -1 (no entry) never passes this test.
        if (ownRank > TOP_COUNT) {
            // The rank is 1-based, so the viewer's entry sits at index ownRank - 1.
            EventEntry self = source.get(ownRank - 1);
            JsonObject o = new JsonObject();
            o.addProperty("rank", ownRank);
            o.addProperty("name", self.name);
            o.addProperty("points", self.points);
            o.addProperty("multiplier", getMultiplier(UUID.fromString(self.uuid)));
            root.add("ownEntrySeparate", o);
        }
        // stats() creates default settings for a viewer without stored ones.
        root.addProperty("guiTheme", stats(uuid).guiTheme);
        root.addProperty("sidebarSize", stats(uuid).sidebarSize);
        root.addProperty("sidebarOpacity", stats(uuid).sidebarOpacity);
        int[] pos = getSidebarPosition(player.getUUID());
        root.addProperty("posX", pos[0]);
        root.addProperty("posY", pos[1]);
        return GSON.toJson(root);
    }

    private static void spawnRankFireworks(ServerPlayer player, int tier) {
        // Returns early when the server has not been cached yet.
        if (cachedServer == null) return;
        ServerLevel level = player.serverLevel();
        // Tier 1 fires 5 rockets, tiers 4 and 5 fire 2, and tier 6 or any other value fires 1.
        int rocketCount = switch (tier) {
            case 1 -> 5;
            case 2 -> 4;
            case 3 -> 3;
            case 4 -> 2;
            case 5 -> 2;
            default -> 1;
        };
        int[] rawColors = switch (tier) {
            case 1 -> new int[]{0xFFD700, 0xFFFFFF};
            case 2 -> new int[]{0xFFFF55};
            case 3 -> new int[]{0x55FF55};
            case 4 -> new int[]{0xFFAA00};
            case 5 -> new int[]{0x55FFFF};
            default -> new int[]{0xAAAAAA};
        };
        // Tiers 1 and 2 get the large ball; every other tier gets the small ball.
        FireworkExplosion.Shape shape =
                tier <= 2 ? FireworkExplosion.Shape.LARGE_BALL
                        : FireworkExplosion.Shape.SMALL_BALL;
        // Only tier 1 gets a trail; tiers 1 and 2 twinkle.
        boolean trail = (tier == 1);
        boolean twinkle = (tier <= 2);
        IntList colors = new IntArrayList(rawColors);
        FireworkExplosion explosion =
                new FireworkExplosion(
                        shape, colors, IntList.of(), trail, twinkle);
        Fireworks fireworks =
                new Fireworks(1, List.of(explosion));
        for (int rocketIndex = 0; rocketIndex < rocketCount; rocketIndex++) {
            ItemStack rocketStack = new ItemStack(Items.FIREWORK_ROCKET);
            rocketStack.set(DataComponents.FIREWORKS, fireworks);
            // Random horizontal offset of up to ±0.75 blocks, so the rockets do not overlap.
            double offsetX = (Math.random() - 0.5) * 1.5;
            double offsetZ = (Math.random() - 0.5) * 1.5;
            FireworkRocketEntity rocket = new FireworkRocketEntity(
                    level, player.getX() + offsetX, player.getY() + 8.0, player.getZ() + offsetZ, rocketStack);
            level.addFreshEntity(rocket);
        }
    }

    private static void sendDiscordEventEndMessage(List<EventEntry> sorted) {
        // Nur senden, wenn überhaupt ein Discord-Weg konfiguriert ist (Webhook oder Bot)
        if (EventConfig.getWebhookUrlOrNull() == null && !EventConfig.isBotEnabled()) return;

        // Lists every participant in rank order until the length limit is reached.
        StringBuilder description = new StringBuilder();
        if (!sorted.isEmpty()) {
            for (EventEntry e : sorted) {
                String line = "**#" + e.rank + "** " + e.name + " - " + e.points + " Erzsplitter\n";
                // Beschreibung auf 3800 Zeichen begrenzen
                if (description.length() + line.length() > 3800) {
                    description.append("*... und weitere Spieler*");
                    break;
                }
                description.append(line);
            }
        } else {
            // An event with no participants still gets a message.
            description.append("*Niemand hat diesmal teilgenommen.*");
        }

        JsonObject embed = new JsonObject();
        embed.addProperty("title", "🏆 Event beendet!");
        embed.addProperty("description", description.toString());
        embed.addProperty("color", 0xFF_D7_00); // gold

        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject payload = new JsonObject();
        payload.add("embeds", embeds);

        dispatchDiscordMessage(payload);
    }

    private static void sendDiscordEventStartMessage() {
        // Nur senden, wenn überhaupt ein Discord-Weg konfiguriert ist (Webhook oder Bot)
        if (EventConfig.getWebhookUrlOrNull() == null && !EventConfig.isBotEnabled()) return;

        // Reads startTime, so it must run after startEvent has set it.
        String description = "Eine neue Erzsplitter-Woche hat begonnen!\n"
                + "Endet am: " + formatDate(startTime + getEventDuration());

        JsonObject embed = new JsonObject();
        embed.addProperty("title", "⛏ Neues Event gestartet!");
        embed.addProperty("description", description);
        embed.addProperty("color", 0x57_F2_87); // gruen

        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject payload = new JsonObject();
        payload.add("embeds", embeds);

        dispatchDiscordMessage(payload);
    }

    /** Gemeinsamer Versand für alle Discord-Benachrichtigungen: setzt "@everyone" als content
     * und sendet unabhängig voneinander an jeden konfigurierten Weg (Webhook und/oder Bot). */
    private static void dispatchDiscordMessage(JsonObject payload) {
        // "@everyone" als content mitschicken und per allowed_mentions erlauben
        payload.addProperty("content", "@everyone");
        // allowed_mentions with parse "everyone" lets the "@everyone" content actually mention.
        JsonObject allowedMentions = new JsonObject();
        JsonArray parse = new JsonArray();
        parse.add("everyone");
        allowedMentions.add("parse", parse);
        payload.add("allowed_mentions", allowedMentions);

        // The webhook and the bot are tried independently; either, both or neither may run.
        String webhookUrl = EventConfig.getWebhookUrlOrNull();
        if (webhookUrl != null) {
            // Each send runs on its own virtual thread, so the server thread does not wait;
            // failures are only logged. Both threads share the same payload object.
            Thread.ofVirtual().start(() -> {
                try {
                    new WebhookSender().send(webhookUrl, payload);
                } catch (Exception e) {
                    LOGGER.error("[EventBoard] Discord-Webhook konnte nicht gesendet werden", e);
                }
            });
        }

        if (EventConfig.isBotEnabled()) {
            // Token and channel are read on the calling thread before the send starts.
            String botToken = EventConfig.getBotToken();
            String channelId = EventConfig.getBotChannelId();
            Thread.ofVirtual().start(() -> {
                try {
                    new DiscordBotSender().sendAndPublish(botToken, channelId, payload);
                } catch (Exception e) {
                    LOGGER.error("[EventBoard] Discord-Bot-Nachricht/Veroeffentlichen fehlgeschlagen", e);
                }
            });
        }
    }

    private static String formatDate(long millis) {
        // Shows only the weekday abbreviation and the time, not the date.
        return new SimpleDateFormat("EEE HH:mm 'Uhr'", Locale.GERMAN).format(new Date(millis));
    }

    private static String formatRemaining(long millis) {
        // A negative remainder shows as 0; 90000000 ms gives 1 day and (25 % 24) = 1 hour.
        if (millis < 0) millis = 0;
        long days = millis / 86400000;
        long hours = (millis / 3600000) % 24;
        return days + " Tage " + hours + " Std";
    }
}
