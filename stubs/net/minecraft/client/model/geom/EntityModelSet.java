package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's entity model set: bakes a fresh part tree of the layers the stand-in
 * knows, and keeps the last one baked per layer so a run can read the pose a caller gave it.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, ModelPart> lastBaked = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.CHEST)) {
            ModelPart root = new ModelPart(Map.of(
                    "bottom", new ModelPart(Map.of()),
                    "lid", new ModelPart(Map.of()),
                    "lock", new ModelPart(Map.of())));
            lastBaked.put(layer, root);
            return root;
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** The part tree last handed out for this layer, or null if it was never baked. */
    public ModelPart lastBaked(ModelLayerLocation layer) {
        return lastBaked.get(layer);
    }
}
