package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

/** Stand-in for Minecraft's firework star burst: shape, colours, fade colours, trail, twinkle. */
public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST
    }
}
