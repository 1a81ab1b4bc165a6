package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's vertex sink: the stand-in renderer draws nothing, so it takes no vertices. */
public interface VertexConsumer {
}
