package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's item kind: its English name (no vanilla lang file here) and stack size. */
public class Item {
    private final String kind;
    private final String englishName;
    private final int maxStackSize;

    /** kind is "item" or "block", as in the game's translation keys. */
    public Item(String kind, String englishName, int maxStackSize) {
        this.kind = kind;
        this.englishName = englishName;
        this.maxStackSize = maxStackSize;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatableWithFallback(getDescriptionId(), englishName);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
