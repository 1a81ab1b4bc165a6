/*
 * Checks round (RankBoardManager) and event (EventBoardManager) timing on the server. Each test
 * writes times into the saved JSON, restarts the host on that world with restartWith, ticks it and
 * compares what players received. texts strips § codes and shows what arrived since the previous
 * call, so each check sees only new lines. The cases are ending a round or event saved past its
 * end, the last-hour reminder, starting from a passed planned start, a schedule set during an
 * event, and event points with multipliers.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.ExampleHost;
import net.minecraft.server.level.ServerPlayer;

/** R6, E7, E11: round and event timing on server ticks, from a save file written before the start. */
class RoundTimingTest extends HostTest {
    static final long DAY = 24 * 3_600_000L;

    @Test
    void roundSavedPastItsEndIsRankedAndRestartsAtTheOldEnd() throws Exception {
        RankBoardManager.startRank();
        UUID alex = host.join("Alex").getUUID();
        command("rankadmin give Alex 12000");
        command("rankadmin give Dev 500");
        // Ten days and a minute ago; the new round is expected to start at oldStart + 10 days, the
        // old round's end, not at the current time.
        long oldStart = System.currentTimeMillis() - 10 * DAY - 60_000;
        restartWith("rankboard_data.json", d -> d.addProperty("startTime", oldStart));
        // Bo joins only after the restart and has no points, yet gets the same announcements.
        ServerPlayer bo = host.join("Bo");

        host.tick(20);
        List<String> expected = List.of(
                "[chat] === Meisterschaft beendet! Top 3 ===",
                "[chat] #1 Alex - 12000 Erzsplitter",
                "[chat] #2 Dev - 500 Erzsplitter",
                "[chat] Belohnungen können jetzt im GUI unter Belohnungen abgeholt werden!",
                "[title] Meisterschaft beendet!",
                "[subtitle] Hol dir deine Belohnungen im GUI ab!",
                "[sound] minecraft:ui.toast.challenge_complete",
                "[chat] Eine neue Meisterschaft hat begonnen! Viel Erfolg beim Sammeln von Erzsplittern!",
                "[title] Neue Meisterschaft!",
                "[subtitle] Die Erzsplitter-Sammlung läuft wieder!",
                "[sound] minecraft:entity.player.levelup");
        assertEquals(expected, texts(player));
        assertEquals(expected, texts(bo));
        assertTrue(RankBoardManager.isActive());
        assertEquals(oldStart + 10 * DAY, RankBoardManager.getStartTime());
        // The ended round is identified by its start time.
        assertEquals(oldStart, RankBoardManager.getFinalId());
        assertEquals(List.of("1 Alex 12000", "2 Dev 500"), RankBoardManager.getFinalStandingsSorted().stream()
                .map(e -> e.rank + " " + e.name + " " + e.points).toList());
        RankBoardManager.PendingReward mine = RankBoardManager.getPendingRewards(player.getUUID()).get(0);
        // Dev's reward: round id oldStart, place 2, multiplier 1; Alex's 12000 points are expected
        // to give multiplier 2, and Bo, without points, gets none.
        assertEquals(List.of(oldStart, 2L, 1L), List.of(mine.rankId, (long) mine.rank, (long) mine.multiplier));
        assertEquals(2, RankBoardManager.getPendingRewards(alex).get(0).multiplier);
        assertTrue(RankBoardManager.getPendingRewards(bo.getUUID()).isEmpty());
        JsonObject history = load("rankboard_data.json").getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals(oldStart, history.get("rankId").getAsLong());
        // Only the two players with points are in the saved top 10.
        assertEquals(2, history.getAsJsonArray("top10").size());

        // Forty more ticks send nothing, so the end is handled once and the new round goes on.
        host.tick(40);
        assertEquals(List.of(), texts(player), "the new round runs on");
    }

    @Test
    void lastHourRemindsOnceAndAPassedScheduleStartsARound() throws Exception {
        UUID alex = host.join("Alex").getUUID();
        // Ten days minus 30 minutes (1,800,000 ms) ago, so the round ends in half an hour, inside
        // its last hour.
        long start = System.currentTimeMillis() - 10 * DAY + 1_800_000;
        restartWith("rankboard_data.json", d -> {
            d.addProperty("active", true);
            d.addProperty("startTime", start);
            // Dev and Alex have the board on, but Alex turns reminders off and Bo is in neither
            // list, so only Dev is reminded.
            d.add("boardEnabled", array(player.getUUID().toString(), alex.toString()));
            JsonObject noReminder = new JsonObject();
            noReminder.addProperty("reminderEnabled", false);
            // Expects the saved file to already hold a playerStats object.
            d.getAsJsonObject("playerStats").add(alex.toString(), noReminder);
        });
        ServerPlayer alexNow = host.join("Alex");
        ServerPlayer bo = host.join("Bo");
        host.tick(20);
        assertEquals(List.of("[title] Noch 1 Stunde!", "[subtitle] Letzte Chance, Erzsplitter zu sammeln!"), texts(player));
        assertEquals(List.of(), texts(alexNow), "reminders off");
        assertEquals(List.of(), texts(bo), "board off");
        host.tick(40);
        assertEquals(List.of(), texts(player), "once per round");
        // The start time is unchanged, so the round has not ended.
        assertEquals(start, RankBoardManager.getStartTime());

        long planned = System.currentTimeMillis() - 60_000;
        restartWith("rankboard_data.json", d -> {
            d.addProperty("active", false);
            d.addProperty("scheduleEnabled", true);
            d.addProperty("pendingStart", planned);
        });
        host.tick(20);
        assertTrue(RankBoardManager.isActive());
        // The round starts at the planned time, not when the tick ran; the next planned start is
        // set within a week after it and written to the save file.
        assertEquals(planned, RankBoardManager.getStartTime());
        long next = RankBoardManager.getPendingStart();
        assertTrue(next > planned && next <= planned + 7 * DAY, "next planned start within a week: " + next);
        assertEquals(List.of("[chat] Eine neue Meisterschaft hat begonnen! Viel Erfolg beim Sammeln von Erzsplittern!",
                "[title] Neue Meisterschaft!", "[subtitle] Die Erzsplitter-Sammlung läuft wieder!",
                "[sound] minecraft:entity.player.levelup"), texts(player));
        assertEquals(next, load("rankboard_data.json").get("pendingStart").getAsLong());
    }

    @Test
    void eventSavedPastItsEndIsRankedAndRestartsAtTheOldEnd() throws Exception {
        command("eventadmin start");
        host.join("Alex");
        command("eventadmin give Alex 12000");
        command("eventadmin give Dev 500");
        long oldStart = System.currentTimeMillis() - 10 * DAY - 60_000;
        restartWith("eventboard_data.json", d -> d.addProperty("startTime", oldStart));
        ServerPlayer bo = host.join("Bo");

        host.tick(20);
        // Unlike the round, only five lines are shared: after the title each player gets one
        // personal subtitle, and no start announcement follows although the event runs again from
        // oldStart + 10 days.
        List<String> shared = List.of("[chat] === Event beendet! Top 3 ===", "[chat] #1 Alex - 12000 Erzsplitter",
                "[chat] #2 Dev - 500 Erzsplitter",
                "[chat] Belohnungen können jetzt im GUI unter Belohnungen abgeholt werden!", "[title] Event beendet!");
        List<String> dev = texts(player);
        assertEquals(shared, dev.subList(0, 5));
        assertEquals(List.of("[subtitle] Du bist Platz #2 mit 500 Punkten!"), dev.subList(5, dev.size()));
        List<String> other = texts(bo);
        assertEquals(shared, other.subList(0, 5));
        assertEquals(List.of("[subtitle] Du hast diesmal nicht teilgenommen."), other.subList(5, other.size()));
        assertTrue(EventBoardManager.isActive());
        assertEquals(oldStart + 10 * DAY, EventBoardManager.getStartTime());
        EventBoardManager.PendingReward mine = EventBoardManager.getPendingRewards(player.getUUID()).get(0);
        assertEquals(List.of(oldStart, 2L), List.of(mine.eventId, (long) mine.rank));
        assertEquals(oldStart, load("eventboard_data.json").getAsJsonArray("history").get(0).getAsJsonObject().get("eventId").getAsLong());
        host.tick(40);
        assertEquals(List.of(), texts(player));
    }

    @Test
    void eventLastHourRemindsOnceAndAPassedScheduleStartsAnEvent() throws Exception {
        long start = System.currentTimeMillis() - 10 * DAY + 1_800_000;
        restartWith("eventboard_data.json", d -> {
            d.addProperty("active", true);
            d.addProperty("startTime", start);
            d.add("boardEnabled", array(player.getUUID().toString()));
        });
        ServerPlayer bo = host.join("Bo");
        host.tick(60);
        // After sixty ticks Dev, with the board on, gets the reminder; Bo gets nothing.
        assertEquals(List.of("[title] Noch 1 Stunde!", "[subtitle] Letzte Chance, Erzsplitter zu sammeln!"), texts(player));
        assertEquals(List.of(), texts(bo));

        long planned = System.currentTimeMillis() - 60_000;
        restartWith("eventboard_data.json", d -> {
            d.addProperty("active", false);
            d.addProperty("scheduleEnabled", true);
            d.addProperty("pendingStart", planned);
        });
        host.tick(20);
        assertTrue(EventBoardManager.isActive());
        assertEquals(planned, EventBoardManager.getStartTime());
        assertTrue(EventBoardManager.getPendingStart() > planned && EventBoardManager.getPendingStart() <= planned + 7 * DAY);
        // Unlike the round start, no sound line follows.
        assertEquals(List.of("[chat] Ein neues Event hat begonnen! Viel Erfolg beim Sammeln von Erzsplittern!",
                "[title] Neues Event!", "[subtitle] Die Erzsplitter-Sammlung läuft wieder!"), texts(player));
    }

    @Test
    void aScheduleSetDuringAnEventStartsTheNextEventAtItsTimeAfterTheEnd() throws Exception {
        command("eventadmin start");
        command("eventadmin schedule mittwoch 18 30");
        // The end is 7 days after the start; the planned Wednesday 18:30, in the JVM's default
        // time zone, must fall in the week from that end on.
        long end = EventBoardManager.getStartTime() + 7 * DAY;
        long planned = EventBoardManager.getPendingStart();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(planned);
        assertEquals(List.of(Calendar.WEDNESDAY, 18, 30), List.of(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertTrue(planned >= end && planned < end + 7 * DAY, "first planned time from the end on");
        // Moves the saved start back 7 days and a minute, so the event ended a minute ago.
        restartWith("eventboard_data.json", d -> d.addProperty("startTime", d.get("startTime").getAsLong() - 7 * DAY - 60_000));
        host.tick(20);
        // With a schedule set, the ended event does not restart at once but waits, and the planned
        // time stays as it was.
        assertFalse(EventBoardManager.isActive(), "the next event waits for the planned time");
        assertEquals(planned, EventBoardManager.getPendingStart());
    }

    @Test
    void eventAddPointsCountsOnlyDuringAnEventTimesTheMultiplier() throws Exception {
        // With no event running, points give no message and no standings.
        EventBoardManager.addPoints(player, 7);
        assertEquals(List.of(), texts(player));
        assertTrue(EventBoardManager.getLiveStandingsSorted().isEmpty());

        restartWith("eventboard_data.json", d -> {
            d.addProperty("active", true);
            d.addProperty("startTime", System.currentTimeMillis());
            JsonObject multipliers = new JsonObject();
            multipliers.addProperty(player.getUUID().toString(), 3);
            // Dev gets multiplier 3 in the save; Alex has no entry.
            d.add("multipliers", multipliers);
        });
        ServerPlayer alex = host.join("Alex");
        EventBoardManager.addPoints(player, 7);
        EventBoardManager.addPoints(alex, 5);
        // 7 × 3 = 21, shown with "(x3)"; Alex's 5 count once and show no suffix.
        assertEquals(List.of("[actionbar] +21 Erzsplitter! (x3)"), texts(player));
        assertEquals(List.of("[actionbar] +5 Erzsplitter!"), texts(alex));
        // 3400 × 3 = 10200 lifts Dev to 10221, past the 10000 threshold, so the bonus message and
        // a sound follow the action bar line.
        EventBoardManager.addPoints(player, 3400);
        assertEquals(List.of("[actionbar] +10200 Erzsplitter! (x3)", "[chat] ⬆ Bonusschwelle erreicht! Ab jetzt x2 "
                + "auf deine Belohnung (ab 10000 Erzsplittern).", "[sound] minecraft:entity.player.levelup"), texts(player));
        assertEquals(List.of("Dev 10221", "Alex 5"), EventBoardManager.getLiveStandingsSorted().stream()
                .map(e -> e.name + " " + e.points).toList());
    }

    /** Stops the host, changes its save file, and starts it again in the same world. */
    void restartWith(String file, Consumer<JsonObject> edit) throws IOException {
        // The host stops before the file is read, so the edit works on what is on disk after the
        // stop and the next start reads it.
        host.stop();
        JsonObject data = load(file);
        edit.accept(data);
        Files.writeString(world.resolve(file), data.toString());
        // player is reread from the new host's localPlayer, so later calls use the restarted
        // host's player.
        host = ExampleHost.start(PersistenceTest.CONFIG, world);
        player = host.localPlayer;
    }

    JsonObject load(String file) throws IOException {
        return JsonParser.parseString(Files.readString(world.resolve(file))).getAsJsonObject();
    }

    static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) array.add(v);
        return array;
    }

    /** What the player received since the last call, as read on screen: formatting codes removed. */
    List<String> texts(ServerPlayer who) {
        // "§." removes each § together with the character after it.
        return received(who).stream().map(line -> line.replaceAll("§.", "")).toList();
    }
}
