/*
 * Applies rank data synced from the server on the client thread, which is needed because screens
 * may only be read or swapped there. An open RankGuiScreen is refreshed in place; otherwise a new
 * one opens only when forceOpen is set, and the data is dropped.
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class RankGuiClientHandler {
    public static void handleSync(RankNetworking.SyncDataPayload payload) {
        Minecraft.getInstance().execute(() -> {
            RankGuiData data = RankGuiData.fromJson(payload.json());
            Screen currentScreen = Minecraft.getInstance().screen;
            
            if (currentScreen instanceof RankGuiScreen) {
                // If the screen is already open, just update the data.
                ((RankGuiScreen) currentScreen).updateData(data);
            } else if (payload.forceOpen()) {
                Minecraft.getInstance().setScreen(new RankGuiScreen(data));
            }
        });
    }
}
