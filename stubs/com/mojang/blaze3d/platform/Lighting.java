package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's lighting setup: the stand-in renderer lights nothing, so these change nothing. */
public class Lighting {
    public static void setupForEntityInInventory() {
    }

    public static void setupFor3DItems() {
    }
}
