/*
 * Keeps the newest sidebar data parsed from sync packets in a volatile field, read by
 * getLatestData and reset to null by clear.
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.Minecraft;

/** Speichert eingehende Sync-Pakete für den HUD-Overlay-Renderer. */
public class RankSidebarClientHandler {

    private static volatile RankSidebarData latestData;

    public static void handleSync(RankNetworking.SidebarSyncPayload payload) {
        // Parsing runs in the task given to the client's execute queue; if fromJson throws, the
        // previous data stays.
        Minecraft.getInstance().execute(() -> latestData = RankSidebarData.fromJson(payload.json()));
    }

    public static RankSidebarData getLatestData() {
        return latestData;
    }

    /** Daten löschen. */
    public static void clear() {
        latestData = null;
    }
}
