/*
 * Posts a JSON payload to a webhook URL and returns only when the reply has a 2xx status. Any
 * other status becomes an IOException that carries the status and the reply body.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Schickt eine Nachricht (JSON-Payload) an eine Discord-Webhook-URL.
 * Fehler werden geworfen, der Aufrufer loggt sie.
 */
public class WebhookSender {
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public void send(String url, JsonObject payload) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                .build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 301 or 429
        // give 3 or 4 and throw.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Discord-Webhook antwortete mit HTTP " + response.statusCode() + ": " + response.body());
        }
    }
}
