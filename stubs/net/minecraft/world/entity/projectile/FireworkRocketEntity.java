package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's flying firework rocket: where it starts and the rocket item it carries. */
public class FireworkRocketEntity extends Entity {
    private final ItemStack stack;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this.stack = stack.copy();
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return stack;
    }
}
