package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player inventory: 36 slots, slot 0 the selected hotbar slot; add merges like stacks first. */
public class Inventory {
    private final ItemStack[] slots = new ItemStack[36];
    public int selected;

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Puts the stack in (its count drops to what did not fit); false when nothing fitted. */
    public synchronized boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (ItemStack slot : slots) {
            if (stack.isEmpty()) break;
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                ItemStack part = stack.copy();
                part.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                slots[i] = part;
                stack.setCount(stack.getCount() - part.getCount());
            }
        }
        return stack.getCount() < before;
    }

    public synchronized ItemStack getSelected() {
        return slots[selected];
    }

    public synchronized void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    /** The stacks held, slot by slot, empty slots left out. */
    public synchronized List<ItemStack> items() {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack s : slots) if (!s.isEmpty()) list.add(s);
        return list;
    }
}
