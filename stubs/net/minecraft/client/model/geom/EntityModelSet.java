package net.minecraft.client.model.geom;

import java.util.Map;

/** Stand-in for Minecraft's entity model set: bakes the part tree of the layers the stand-in knows. */
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.CHEST)) {
            return new ModelPart(Map.of(
                    "bottom", new ModelPart(Map.of()),
                    "lid", new ModelPart(Map.of()),
                    "lock", new ModelPart(Map.of())));
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }
}
