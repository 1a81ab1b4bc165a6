/*
 * Registers the rank sidebar as a HUD layer on the client, drawn above every other GUI layer under
 * the "ranksystem:rank_sidebar" id.
 */
package com.jalnotor.ranksystem;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(Dist.CLIENT)
public class RankClientOverlay {
    private static final ResourceLocation LAYER_ID =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "rank_sidebar");

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER_ID, new RankSidebarOverlay());
    }
}
