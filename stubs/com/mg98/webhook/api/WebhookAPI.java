/** Stand-in for the Webhook mod's API: posts a Discord embed to the webhook URL set for a mod. */
package com.mg98.webhook.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mg98.webhook.registry.WebhookRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class WebhookAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("webhook");
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Sends on the calling thread. The URL comes from the system property webhook.url.&lt;modId&gt;;
     * without it, or for a mod that never registered, nothing is sent. Errors are logged.
     */
    public static void send(String modId, String title, String description, int color) {
        if (!WebhookRegistry.isRegistered(modId)) {
            LOGGER.warn("Webhook for unregistered mod {} dropped", modId);
            return;
        }
        String url = System.getProperty("webhook.url." + modId);
        if (url == null || url.isBlank()) {
            LOGGER.debug("No webhook URL set for mod {}", modId);
            return;
        }

        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject payload = new JsonObject();
        payload.add("embeds", embeds);

        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                    .build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                LOGGER.error("Webhook for mod {} answered {}: {}", modId, response.statusCode(), response.body());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.error("Webhook for mod {} interrupted", modId);
        } catch (Exception e) {
            LOGGER.error("Webhook for mod {} failed", modId, e);
        }
    }
}
