/*
 * Keeps the newest parsed sidebar state, replaced on each sync and null before the first sync or
 * after clear().
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.Minecraft;

/**
 * Client-side holder for the latest sidebar data received from the server.
 */
public class EventSidebarClientHandler {

    private static volatile EventSidebarData latestData;

    public static void handleSync(EventNetworking.SidebarSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Parsing and storing run on the client thread via execute; volatile makes the new
        // reference visible to other threads.
        mc.execute(() -> latestData = EventSidebarData.fromJson(payload.json()));
    }

    public static EventSidebarData getLatestData() {
        return latestData;
    }

    public static void clear() {
        latestData = null;
    }
}
