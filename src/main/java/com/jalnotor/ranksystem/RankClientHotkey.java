/*
 * Adds a client-side hotkey that asks the server to open the rank GUI. The key starts unbound
 * (UNKNOWN key code), so the player has to assign it in the controls menu. Each client tick drains
 * one queued press and sends the "rankgui" command, which the server answers by syncing data and
 * opening the screen. At setup, the hub integration is registered only when the "buddelgui" mod is
 * present.
 */
package com.jalnotor.ranksystem;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(Dist.CLIENT)
public class RankClientHotkey {
    public static final KeyMapping OPEN_RANK_GUI = new KeyMapping(
            "key.ranksystem.open_rank_gui",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.ranksystem"
    );

    @SubscribeEvent
    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(OPEN_RANK_GUI);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        if (ModList.get().isLoaded("buddelgui")) {
            // enqueueWork defers the registration to the main thread instead of the parallel
            // mod-setup threads.
            event.enqueueWork(RankHubIntegration::register);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick removes one press per call, so each press sends the command only once.
        if (OPEN_RANK_GUI.consumeClick()) {
            sendCommand("rankgui");
        }
    }

    private static void sendCommand(String command) {
        // The player is null outside a world, for example on the title screen, so presses there
        // are dropped.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand(command);
        }
    }
}
