package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's model layer ids. */
public class ModelLayers {
    public static final ModelLayerLocation CHEST =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "chest"), "main");
}
