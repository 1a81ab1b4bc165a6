package com.jalnotor.ranksystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Sendet eine Nachricht über einen Discord-Bot in einen Kanal und veröffentlicht sie danach
 * (Crosspost an Follower-Server). Fehler werden geworfen, der Aufrufer loggt sie.
 *
 * Die API-Adresse lässt sich mit der System-Property "ranksystem.discordApiBase" umstellen.
 */
public class DiscordBotSender {
    private static final String DEFAULT_API_BASE = "https://discord.com/api/v10";
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public void sendAndPublish(String token, String channelId, JsonObject payload) throws IOException, InterruptedException {
        String channelUrl = apiBase() + "/channels/" + channelId + "/messages";

        // Nachricht senden; die Antwort ist die erstellte Nachricht mit ihrer ID
        String answer = post(token, channelUrl, payload.toString());
        JsonElement id;
        try {
            id = JsonParser.parseString(answer).getAsJsonObject().get("id");
        } catch (RuntimeException e) {
            throw new IOException("Discord-Antwort ohne lesbare Nachricht: " + answer, e);
        }
        if (id == null || !id.isJsonPrimitive()) {
            throw new IOException("Discord-Antwort ohne Nachrichten-ID: " + answer);
        }

        // Veröffentlichen (Crosspost)
        post(token, channelUrl + "/" + id.getAsString() + "/crosspost", null);
    }

    /** POST mit Bot-Token; ohne JSON-Text (null) geht die Anfrage ohne Body raus. */
    private static String post(String token, String url, String json) throws IOException, InterruptedException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Authorization", "Bot " + token);
        if (json != null) {
            builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        } else {
            builder.POST(HttpRequest.BodyPublishers.noBody());
        }
        HttpRequest request = builder.build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Discord antwortete mit HTTP " + response.statusCode() + " auf " + url + ": " + response.body());
        }
        return response.body();
    }

    private static String apiBase() {
        String base = System.getProperty("ranksystem.discordApiBase");
        if (base == null || base.isBlank()) return DEFAULT_API_BASE;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
