/*
 * Runs the rankgui, eventgui, rankadmin and eventadmin commands as the local player, as a joined
 * level-0 player and as the server console. Each test checks the replies those sources got and the
 * points and settings the managers hold afterwards. Points are read back through the sync JSON the
 * screens would get. Several tests first start a round, since giving points needs one.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

class CommandsTest extends HostTest {

    /** The local player types a command; returns what the player got back, without § codes. */
    String typed(String command) {
        command(command);
        return text(player);
    }

    /** Another player types a command. */
    String as(ServerPlayer who, String command) {
        host.server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(who), command);
        return text(who);
    }

    /** The server console runs a command; returns what the console was sent. */
    String console(String command) {
        // The console keeps every line it was sent, so recording the size first returns only the
        // lines this command produced.
        int from = host.server.consoleLines().size();
        host.server.getCommands().performPrefixedCommand(CommandSourceStack.forConsole(host.server), command);
        List<String> lines = host.server.consoleLines();
        return String.join("\n", lines.subList(from, lines.size()));
    }

    static int rankPoints(ServerPlayer who) {
        // Reads points through the same sync JSON the screen gets, built for that player.
        return RankGuiData.fromJson(RankBoardManager.buildSyncJson(who)).ownPoints;
    }

    static int eventPoints(ServerPlayer who) {
        return EventGuiData.fromJson(EventBoardManager.buildSyncJson(who)).ownPoints;
    }

    @Test
    void rankguiOpensTheScreenForAPlayerAndRefusesTheConsole() {
        command("rankgui");
        assertInstanceOf(RankGuiScreen.class, Minecraft.getInstance().screen);
        assertEquals("Nur Spieler können das GUI öffnen.", console("rankgui"));
    }

    @Test
    void eventguiOpensTheScreenForAPlayerAndRefusesTheConsole() {
        command("eventgui");
        assertInstanceOf(EventGuiScreen.class, Minecraft.getInstance().screen);
        assertEquals("Nur Spieler können das GUI öffnen.", console("eventgui"));
    }

    @Test
    void rankadminGiveAddsPoints() {
        ServerPlayer alex = host.join("Alex");
        PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload());
        text(player);
        assertTrue(typed("/rankadmin give Alex 30").contains("30 Erzsplitter an Alex vergeben."));
        assertTrue(text(alex).contains("[actionbar] +30 Erzsplitter! (von einem Admin vergeben)"));
        assertEquals(30, rankPoints(alex));
    }

    @Test
    void rankadminRemoveTakesPointsNotBelowZero() {
        PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload());
        command("rankadmin give Dev 30");
        text(player);
        // Removing 50 from 30 stops at zero rather than going to −20.
        assertTrue(typed("rankadmin remove Dev 50").contains("50 Erzsplitter von Dev abgezogen (jetzt 0)."));
        assertEquals(0, rankPoints(player));
    }

    @Test
    void eventadminStartStopInfo() {
        assertTrue(typed("eventadmin start").contains("Event-Rotation gestartet!"));
        assertTrue(EventBoardManager.isActive());
        assertTrue(typed("eventadmin start").contains("Es läuft bereits ein Event"));
        String info = typed("eventadmin info");
        assertTrue(info.contains("Event aktiv: true") && info.contains("Startzeit: "), info);
        command("eventadmin give Dev 10");
        assertTrue(typed("eventadmin stop").contains("Event beendet und Zyklus gestoppt"));
        assertFalse(EventBoardManager.isActive());
        assertTrue(typed("eventadmin info").endsWith("Event aktiv: false"));
        command("eventadmin schedule freitag 20 0");
        // The schedule set just before is the only thing left to stop here. The pending reward
        // counted afterwards comes from the first stop, which ended the event with the local
        // player's 10 points.
        assertFalse(typed("eventadmin stop").contains("Event beendet! Top 3"), "without an event a stop ends only the schedule");
        assertFalse(EventBoardManager.isScheduleEnabled());
        assertEquals(1, EventBoardManager.getPendingRewards(player.getUUID()).size());
    }

    @Test
    void eventadminGiveAndRemove() {
        ServerPlayer alex = host.join("Alex");
        command("eventadmin start");
        text(player);
        assertTrue(typed("eventadmin give Alex 50").contains("50 Erzsplitter an Alex vergeben."));
        assertTrue(text(alex).contains("[actionbar] +50 Erzsplitter! (von einem Admin vergeben)"));
        // 50 given minus 20 removed leaves 30.
        assertTrue(typed("eventadmin remove Alex 20").contains("20 Erzsplitter von Alex abgezogen (jetzt 30)."));
        assertEquals(30, eventPoints(alex));
    }

    @Test
    void eventadminPlatzEditsTheTierRewards() {
        assertTrue(typed("eventadmin platz 2 add \"minecraft:gold_ingot\" 3").contains("3x minecraft:gold_ingot zu Stufe 2 hinzugefuegt."));
        assertTrue(typed("eventadmin platz 2 list").contains("\n  3x minecraft:gold_ingot"));
        assertTrue(typed("eventadmin platz 2 multipunkte 7").contains("Multi-Punkte für Stufe 2 auf 7 gesetzt."));
        assertEquals(7, EventBoardManager.getTierMultiPoints(2));
        assertTrue(typed("eventadmin platz 2 remove \"minecraft:gold_ingot\"").contains("minecraft:gold_ingot aus Stufe 2 entfernt."));
        assertFalse(typed("eventadmin platz 2 list").contains("gold_ingot"));
        // An unknown item id is refused, and nothing is added to the tier.
        assertTrue(typed("eventadmin platz 2 add \"minecraft:no_such_item\" 1").contains("Unbekannte Item-ID: minecraft:no_such_item"));
        assertFalse(typed("eventadmin platz 2 list").contains("no_such_item"));
    }

    @Test
    void eventadminBonusschwelleAddListRemove() {
        assertTrue(typed("eventadmin bonusschwelle add 4 777").contains("Bonusschwelle gesetzt: ab 777 Punkten gibt's x4."));
        assertTrue(typed("eventadmin bonusschwelle list").contains("Ab 777 Punkten: x4"));
        // Thresholds are removed by their multiplier, not by their points.
        assertTrue(typed("eventadmin bonusschwelle remove 4").contains("Bonusschwelle x4 entfernt."));
        assertFalse(typed("eventadmin bonusschwelle list").contains("x4"));
    }

    @Test
    void eventadminScheduleSetsTheNextStart() {
        assertTrue(typed("eventadmin schedule freitag 20 0").contains("Zeitplan gesetzt! Nächster Start: "));
        assertTrue(EventBoardManager.isScheduleEnabled());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(EventBoardManager.getPendingStart());
        // The schedule is stored as the next matching weekday and time, so the pending start lands
        // on a Friday at 20:00 and lies in the future.
        assertEquals(List.of(Calendar.FRIDAY, 20, 0), List.of(next.get(Calendar.DAY_OF_WEEK), next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    void playersBelowLevelTwoCannotRunTheAdminCommands() {
        ServerPlayer alex = host.join("Alex");
        PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload());
        text(alex);
        // A level-0 player cannot see the admin commands at all, so the dispatcher answers as for
        // an unknown command and nothing changes.
        assertTrue(as(alex, "rankadmin give Alex 5").startsWith("[chat] Unknown or incomplete command"));
        assertEquals(0, rankPoints(alex));
        assertTrue(as(alex, "eventadmin start").startsWith("[chat] Unknown or incomplete command"));
        assertFalse(EventBoardManager.isActive());
    }

    @Test
    void badArgumentsAndUnknownPlayersAreRefusedBeforeTheManager() {
        // The argument types bound the tier to at most 6 and the hour to at most 23, so these
        // lines fail before any manager code runs.
        assertTrue(typed("eventadmin platz 7 list").contains("Integer must not be more than 6, found 7"));
        assertTrue(typed("eventadmin schedule freitag 24 0").contains("Integer must not be more than 23, found 24"));
        // An unknown weekday name is refused by its argument, and no schedule is switched on.
        assertTrue(typed("eventadmin schedule funday 1 1").contains("Incorrect argument for command"));
        assertFalse(EventBoardManager.isScheduleEnabled());
        command("eventadmin start");
        text(player);
        // Player names are resolved before the manager, so a name nobody uses is refused even
        // while an event runs.
        assertTrue(typed("eventadmin give Nobody 5").contains("No player was found"));
        assertTrue(typed("rankadmin remove Nobody 5").contains("No player was found"));
    }

    @Test
    void givingNeedsARunningRoundAndAPositiveAmount() {
        assertTrue(typed("rankadmin give Dev 5").contains("Keine Meisterschaft aktiv"));
        assertTrue(typed("eventadmin give Dev 5").contains("Kein Event aktiv"));
        PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload());
        command("eventadmin start");
        text(player);
        // Even with rounds running, zero or negative amounts are refused, and the final check
        // shows that neither board gained points.
        assertTrue(typed("rankadmin give Dev 0").contains("Menge muss positiv sein."));
        assertTrue(typed("rankadmin remove Dev -3").contains("Menge muss positiv sein."));
        assertTrue(typed("eventadmin give Dev 0").contains("Menge muss positiv sein."));
        assertEquals(List.of(0, 0), List.of(rankPoints(player), eventPoints(player)));
    }
}
