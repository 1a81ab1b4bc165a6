package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft's buffer source: hands out vertex sinks by render type; nothing is drawn. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps the render types asked for (so a run can read which textures were drawn) until cleared. */
    class BufferSource implements MultiBufferSource {
        private final List<RenderType> requested = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            requested.add(type);
            return new VertexConsumer() {
            };
        }

        public void endBatch() {
        }

        public List<RenderType> requested() {
            return requested;
        }

        public void clear() {
            requested.clear();
        }
    }
}
