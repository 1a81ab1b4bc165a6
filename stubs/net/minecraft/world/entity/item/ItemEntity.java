package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's item lying in the world: where it lies and the stack it holds. */
public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this.stack = stack.copy();
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return stack;
    }
}
