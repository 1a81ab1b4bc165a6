/*
 * Adds the event sidebar to the client's in-game HUD by registering one EventSidebarOverlay
 * instance under a fixed layer id.
 */
package com.jalnotor.ranksystem;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public class EventClientOverlay {

    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("ranksystem", "event_sidebar");

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        // Registered above all layers, so the sidebar draws after every other HUD element.
        event.registerAboveAll(LAYER_ID, new EventSidebarOverlay());
    }
}
