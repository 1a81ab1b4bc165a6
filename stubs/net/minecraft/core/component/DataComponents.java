package net.minecraft.core.component;

import net.minecraft.world.item.component.Fireworks;

/** Stand-in for Minecraft's item data component kinds. */
public class DataComponents {
    public static final DataComponentType<Fireworks> FIREWORKS = new DataComponentType<>("minecraft:fireworks");
}
