/*
 * Adds a client-only key binding, J by default, and checks it once per client tick; each press it
 * reports becomes the chat command "eventgui" sent to the server. In EventCommands that command
 * hands the player to EventNetworking for the event GUI.
 */
package com.jalnotor.ranksystem;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(value = Dist.CLIENT)
public class EventClientHotkey {

    /**
     * The mapping only reports presses after registerKeyMapping has passed it to the game; the two
     * strings are translation keys for the controls screen.
     */
    public static final KeyMapping OPEN_EVENT_GUI = new KeyMapping(
            "key.ranksystem.open_event_gui",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.ranksystem"
    );

    @SubscribeEvent
    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(OPEN_EVENT_GUI);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick takes one queued press per call, so several presses within one tick are
        // used up over the following ticks, one command each.
        if (OPEN_EVENT_GUI.consumeClick()) {
            sendCommand("eventgui");
        }
    }

    private static void sendCommand(String command) {
        // The player is null outside a world, for example on the title screen, so a press there is
        // dropped.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand(command);
        }
    }
}
