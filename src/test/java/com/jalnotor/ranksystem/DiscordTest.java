/*
 * Checks that event start and end notices go out through the Discord webhook or through the bot
 * API, depending on the config. Before each test, a local HTTP server on a free port records every
 * request in a queue and answers with a JSON id. A system property points the mod's API base at
 * this server, and then the host starts. Each test rewrites the common config, reloads every mod
 * container's configs, drives the event board, and waits on the queue with a timeout. After each
 * test, both paths are switched off before the host and server stop.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ExampleHost;
import net.neoforged.fml.ModLoader;

class DiscordTest {
    /**
     * One recorded request. auth is null when the request carries no Authorization header, as
     * webhook posts do. json() only works for bodies that hold a JSON object.
     */
    record Request(String path, String auth, String body) {
        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /**
     * The server's handler thread adds to this queue and the test thread polls it, so a blocking
     * queue both hands requests over and lets a test wait up to a timeout.
     */
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private HttpServer discord;
    private ExampleHost host;

    @BeforeEach
    void startLocalDiscord(@TempDir Path world) throws IOException {
        // Port 0 lets the system choose a free port, which base() then reads back. A backlog of 0
        // means the system default.
        discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"), body));
            // Every request gets status 200 and the id 4711. The bot test expects that id in the
            // crosspost path that follows the first message.
            byte[] answer = "{\"id\":\"4711\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        discord.start();
        // Set before the host starts. The bot test expects its requests under /api on this server.
        System.setProperty("ranksystem.discordApiBase", base() + "/api");
        host = ExampleHost.start(PersistenceTest.CONFIG, world);
    }

    @AfterEach
    void stop() throws IOException {
        // The config directory is shared with other tests, so both Discord paths are turned off
        // again before the host stops.
        writeConfig(false, false);
        host.stop();
        discord.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + discord.getAddress().getPort();
    }

    /**
     * The placeholders take the webhook flag, the server base and the bot flag in that order, so
     * the webhook URL becomes base() plus /hook. Reloading every container's configs applies the
     * file without restarting the host.
     */
    private void writeConfig(boolean webhook, boolean bot) throws IOException {
        Files.writeString(PersistenceTest.CONFIG.resolve("ranksystem-common.toml"), """
                [discord]
                webhookEnabled = %s
                webhookUrl = "%s/hook"
                [discordBot]
                botEnabled = %s
                botToken = "geheim"
                botChannelId = "123"
                """.formatted(webhook, base(), bot));
        ModLoader.getContainers().forEach(c -> c.reloadConfigs());
    }

    @Test
    void webhookGetsStartAndEndEmbedsWithEveryone() throws Exception {
        writeConfig(true, false);
        EventBoardManager.startEvent();
        // Waiting for the start post before ending the event keeps the two posts in order in the
        // queue.
        Request start = requests.poll(10, TimeUnit.SECONDS);
        EventBoardManager.endEvent(false);
        Request end = requests.poll(10, TimeUnit.SECONDS);

        assertNotNull(start);
        assertEquals("/hook", start.path());
        assertEquals("@everyone", start.json().get("content").getAsString());
        assertEquals("⛏ Neues Event gestartet!", start.json().getAsJsonArray("embeds").get(0).getAsJsonObject().get("title").getAsString());
        assertNotNull(end);
        assertEquals("🏆 Event beendet!", end.json().getAsJsonArray("embeds").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    void botPostsTheMessageThenCrosspostsIt() throws Exception {
        writeConfig(false, true);
        EventBoardManager.startEvent();
        // With the bot on, one start produces two requests: the message, then its crosspost under
        // the id that the server returned.
        Request message = requests.poll(10, TimeUnit.SECONDS);
        Request crosspost = requests.poll(10, TimeUnit.SECONDS);

        assertNotNull(message);
        assertEquals("/api/channels/123/messages", message.path());
        assertEquals("Bot geheim", message.auth());
        assertTrue(message.body().contains("Neues Event gestartet"));
        assertNotNull(crosspost);
        assertEquals("/api/channels/123/messages/4711/crosspost", crosspost.path());
        assertEquals("Bot geheim", crosspost.auth());
    }

    @Test
    void nothingIsSentWithWebhookAndBotOff() throws Exception {
        writeConfig(false, false);
        EventBoardManager.startEvent();
        EventBoardManager.endEvent(false);
        // A one-second window with no request counts as nothing sent.
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }
}
