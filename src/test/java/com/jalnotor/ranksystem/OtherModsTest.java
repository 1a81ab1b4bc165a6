/*
 * Checks the rank system's ties to other mods: points from FTB Quests custom rewards, the webhook
 * embeds sent at round start and end, and the BuddelGUI hub tab's standings. Rounds are started
 * and stopped with admin payloads, as the client sends them. quest() claims a custom reward with
 * the given tags for the local player. plain() returns the player's new messages without § codes
 * and marks them as seen, so a bare call discards earlier output.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mg98.buddelgui.api.BuddelGuiApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

import dev.ftb.mods.ftbquests.reward.CustomReward;
import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** FTB Quests rewards (R4), the Webhook mod's notices (R14) and the BuddelGUI hub tab (R15). */
class OtherModsTest extends HostTest {

    /**
     * Only the tags decide whether and how many points the reward gives.
     */
    private void quest(String... tags) {
        new CustomReward(Set.of(tags)).claim(player);
    }

    private List<String> plain() {
        return received(player).stream().map(line -> line.replaceAll("§.", "")).toList();
    }

    private void startRound() {
        PacketDistributor.sendToServer(new RankNetworking.AdminStartPayload());
    }

    @Test
    void questRewardAddsPointsTimesBoughtMultiplierPlusDailyBonus() throws Exception {
        startRound();
        // Sets the daily reward that day 1 unlocks below.
        PacketDistributor.sendToServer(new RankNetworking.AdminSaveDailyConfigPayload(1, 20, 0, 1, 0));
        // A day passes: the round started 25 hours ago, so day 1 of the daily reward is unlocked.
        host.stop();
        Path save = world.resolve("rankboard_data.json");
        JsonObject data = JsonParser.parseString(Files.readString(save)).getAsJsonObject();
        // Moves the round's start back 25 × 3,600,000 = 90,000,000 ms, which is 25 hours.
        data.addProperty("startTime", data.get("startTime").getAsLong() - 25 * 3_600_000L);
        Files.writeString(save, data.toString());
        // The restart loads the edited file. The new host has its own local player, so the field
        // is refreshed.
        host = ExampleHost.start(PersistenceTest.CONFIG, world);
        player = host.localPlayer;

        PacketDistributor.sendToServer(new RankNetworking.ClaimDailyRewardPayload(1));
        PacketDistributor.sendToServer(new RankNetworking.UpgradeMultiplierPayload());
        plain();
        // The tag asks for 50 points, and the message shows x3, so 150 points are added.
        quest("erz_splitter", "erz_punkte_50");

        assertEquals(List.of("[actionbar] +150 Erzsplitter! (x3)"), plain());
    }

    @Test
    void onlyTaggedRewardsDuringARoundCountAndBadAmountsGiveOne() {
        quest("erz_splitter");
        // With no round running, a tagged reward gives nothing.
        assertEquals(List.of(), plain());

        startRound();
        plain();
        quest("erz_punkte_50");
        // Without the erz_splitter tag, the amount tag alone gives nothing.
        assertEquals(List.of(), plain());
        quest("erz_splitter", "erz_punkte_0");
        quest("erz_splitter", "erz_punkte_viele");
        // An amount of 0 and a non-numeric amount each give 1 point.
        assertEquals(List.of("[actionbar] +1 Erzsplitter!", "[actionbar] +1 Erzsplitter!"), plain());

        // 1 + 1 + 9998 = 10000, which crosses the bonus threshold. That adds the chat notice and
        // the level-up sound.
        quest("erz_splitter", "erz_punkte_9998");
        assertEquals(List.of("[actionbar] +9998 Erzsplitter!",
                "[chat] ⬆ Bonusschwelle erreicht! Ab jetzt x2 auf deine Belohnung (ab 10000 Erzsplittern).",
                "[sound] minecraft:entity.player.levelup"), plain());
        assertEquals(10000, RankBoardManager.getLiveStandingsSorted().get(0).points);
    }

    @Test
    void roundStartAndEndPostEmbedsToTheWebhook() throws Exception {
        BlockingQueue<JsonObject> posts = new LinkedBlockingQueue<>();
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(JsonParser.parseString(body).getAsJsonObject()
                    .getAsJsonArray("embeds").get(0).getAsJsonObject());
            // Answers 204 with a length of −1, which sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        // Points the webhook at this server. The finally block clears the property again so that
        // later tests do not post here.
        System.setProperty("webhook.url.ranksystem", "http://127.0.0.1:" + discord.getAddress().getPort() + "/hook");
        try {
            startRound();
            JsonObject start = posts.poll(10, TimeUnit.SECONDS);
            host.join("Alex");
            command("rankadmin give Alex 2287024");
            command("rankadmin give Dev 7");
            PacketDistributor.sendToServer(new RankNetworking.AdminStopPayload());
            JsonObject end = posts.poll(10, TimeUnit.SECONDS);

            assertNotNull(start);
            assertEquals("⛏ Neue Erzsplitter-Meisterschaft gestartet!", start.get("title").getAsString());
            assertTrue(start.get("description").getAsString().startsWith("Eine neue Erzsplitter-Woche hat begonnen!\nEndet am: "));
            assertEquals(0x57F287, start.get("color").getAsInt());
            assertNotNull(end);
            assertEquals("🏆 Erzsplitter-Meisterschaft beendet!", end.get("title").getAsString());
            // The end embed lists each rank in bold with its name and points, each on its own
            // line.
            assertEquals("**#1** Alex - 2287024 Erzsplitter\n**#2** Dev - 7 Erzsplitter\n", end.get("description").getAsString());
        } finally {
            System.clearProperty("webhook.url.ranksystem");
            discord.stop(0);
        }
    }

    @Test
    void hubShowsTheFinalStandingsAndMarksTheOwnEntry() {
        host.join("Alex");
        host.join("Bea");
        startRound();
        command("rankadmin give Alex 2287024");
        command("rankadmin give Bea 1200");
        command("rankadmin give Dev 950");
        PacketDistributor.sendToServer(new RankNetworking.AdminStopPayload());

        // Points in the hub are grouped with dots, and the local player's line is marked.
        assertEquals(List.of("[hub] Erzsplitter-Meisterschaft (ranksystem:erzsplitter)",
                "[hub]   #1 Alex - 2.287.024",
                "[hub]   #2 Bea - 1.200",
                "[hub]   #3 Dev - 950  <- you"), BuddelGuiApi.openHub());
    }

    @Test
    void hubAddsTheOwnEntryBelowTheTop50AndIsEmptyWithoutTheChannel() {
        startRound();
        // Spieler1 to Spieler51 get 101 to 151 points, and Dev, with 5, ranks 52nd. The hub shows
        // a header, the top 50 and then Dev's own line: 52 lines in all.
        for (int i = 1; i <= 51; i++) {
            host.join("Spieler" + i);
            command("rankadmin give Spieler" + i + " " + (100 + i));
        }
        command("rankadmin give Dev 5");

        List<String> hub = BuddelGuiApi.openHub();
        assertEquals(52, hub.size());
        assertEquals("[hub]   #1 Spieler51 - 151", hub.get(1));
        assertEquals("[hub]   #50 Spieler2 - 102", hub.get(50));
        assertEquals("[hub]   #52 Dev - 5  <- you", hub.get(51));

        // A server without the mod announces none of its channels: no request, no entries.
        Minecraft.getInstance().player = new LocalPlayer(new ClientPacketListener(player, type -> false));
        assertEquals("[hub]   (no entries)", BuddelGuiApi.openHub().get(1));
        Minecraft.getInstance().player = null;
        // With no client player at all, the hub also shows no entries.
        assertEquals("[hub]   (no entries)", BuddelGuiApi.openHub().get(1));
    }
}
