package com.mojang.blaze3d.systems;

/** Stand-in for Minecraft's render state calls: the stand-in renderer draws nothing, so they change nothing. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
