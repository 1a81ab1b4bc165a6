/*
 * Receives the event data sent by the server and applies it on the client thread, refreshing an
 * already open event screen or opening a new one only when the payload asks for it.
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class EventGuiClientHandler {

    public static void handleSync(EventNetworking.SyncDataPayload payload) {
        // Packet handling can run off the main client thread, and screens may only be read or
        // changed on it, so the work is queued with execute.
        Minecraft.getInstance().execute(() -> {
            EventGuiData data = EventGuiData.fromJson(payload.json());
            Screen currentScreen = Minecraft.getInstance().screen;
            // An open event screen is updated in place; without forceOpen, other screens are left
            // alone and the data is dropped.
            if (currentScreen instanceof EventGuiScreen screen) {
                screen.updateData(data);
            } else if (payload.forceOpen()) {
                Minecraft.getInstance().setScreen(new EventGuiScreen(data));
            }
        });
    }
}
