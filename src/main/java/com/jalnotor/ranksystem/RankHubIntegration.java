/*
 * Registers a leaderboard provider with the BuddelGUI hub and fills it with data from the server.
 * requestData resets the shared volatile cache to null and sends a request packet; acceptData,
 * given the server's reply, stores the parsed list. entries returns whatever the cache holds at
 * that moment. null means the request is pending; an empty list means the server lacks the channel
 * or the reply could not be read.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mg98.buddelgui.api.BuddelGuiApi;
import com.mg98.buddelgui.api.LeaderboardEntry;
import com.mg98.buddelgui.api.LeaderboardProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Meldet die Erzsplitter-Rangliste als Leaderboard-Tab beim BuddelGUI-Hub an.
 *
 * Daten kommen serverseitig: ein Hub-Request wird an den Server geschickt,
 * dessen Antwort über {@link #acceptData(String)} eintrifft.
 */
public final class RankHubIntegration {

    /**
     * Three states: null while waiting, an empty list for unavailable, otherwise the parsed
     * entries.
     */
    private static volatile List<LeaderboardEntry> cached;

    private RankHubIntegration() {}

    public static void register() {
        BuddelGuiApi.registerLeaderboard(new LeaderboardProvider() {
            @Override
            public ResourceLocation id() {
                return ResourceLocation.fromNamespaceAndPath("ranksystem", "erzsplitter");
            }

            @Override
            public Component title() {
                return Component.translatable("ranksystem.gui.hub.leaderboard");
            }

            @Override
            public ResourceLocation iconTexture() {
                return null;
            }

            @Override
            public int priority() {
                return 10;
            }

            @Override
            public void requestData() {
                // Clearing first makes entries report pending until acceptData runs.
                cached = null; // pending, bis die Serverantwort kommt
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                // The connection is null when not connected; the hasChannel check avoids sending
                // to a server that does not know the request payload.
                if (connection != null
                        && connection.hasChannel(RankNetworking.HubTopRequestPayload.TYPE)) {
                    PacketDistributor.sendToServer(new RankNetworking.HubTopRequestPayload());
                } else {
                    // Serverseite kann die Anfrage nicht beantworten –
                    // leere Liste dokumentiert den "nicht verfügbar"-Zustand.
                    cached = List.of();
                }
            }

            @Override
            public List<LeaderboardEntry> entries() {
                return cached; // null = noch keine Antwort
            }
        });
        RankSystemMod.LOGGER.info("[RankSystem] Erzsplitter-Rangliste beim BuddelGUI-Hub registriert.");
    }

    /** Antwortdaten des Servers. */
    public static void acceptData(String json) {
        // Malformed JSON, a missing key or a wrong type all land in the catch, which leaves an
        // empty list so the cache does not stay at null.
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray entries = root.getAsJsonArray("entries");
            List<LeaderboardEntry> parsed = new ArrayList<>(entries.size());
            for (JsonElement element : entries) {
                JsonObject obj = element.getAsJsonObject();
                // value is read as a string; self is false when absent.
                parsed.add(new LeaderboardEntry(
                        obj.get("rank").getAsInt(),
                        obj.get("name").getAsString(),
                        obj.get("value").getAsString(),
                        obj.has("self") && obj.get("self").getAsBoolean()));
            }
            // An unmodifiable copy, published in a single volatile write.
            cached = List.copyOf(parsed);
        } catch (Exception e) {
            RankSystemMod.LOGGER.warn("[RankSystem] Hub-Ranglisten-Antwort nicht lesbar", e);
            cached = List.of();
        }
    }
}
