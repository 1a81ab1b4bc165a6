package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's vanilla items: those the mod names in code and in its default rewards. */
public class Items {
    public static final Item AIR = register("air", "block", "Air", 64);
    public static final Item BREAD = register("bread", "item", "Bread", 64);
    public static final Item CHEST = register("chest", "block", "Chest", 64);
    public static final Item COMPASS = register("compass", "item", "Compass", 64);
    public static final Item DIAMOND = register("diamond", "item", "Diamond", 64);
    public static final Item DIAMOND_BLOCK = register("diamond_block", "block", "Block of Diamond", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", "item", "Bottle o' Enchanting", 64);
    public static final Item FIREWORK_ROCKET = register("firework_rocket", "item", "Firework Rocket", 64);
    public static final Item FLOWER_BANNER_PATTERN = register("flower_banner_pattern", "item", "Banner Pattern", 1);
    public static final Item GOLD_INGOT = register("gold_ingot", "item", "Gold Ingot", 64);
    public static final Item IRON_INGOT = register("iron_ingot", "item", "Iron Ingot", 64);
    public static final Item REDSTONE = register("redstone", "item", "Redstone Dust", 64);
    public static final Item WRITABLE_BOOK = register("writable_book", "item", "Book and Quill", 1);
    public static final Item YELLOW_DYE = register("yellow_dye", "item", "Yellow Dye", 64);

    /**
     * Each item is built from just a kind, an English name and a stack size, whereas Minecraft
     * builds items from Item.Properties and takes names from the language files.
     */
    private static Item register(String path, String kind, String englishName, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", path),
                new Item(kind, englishName, maxStackSize));
    }

    /** Loads this class, which registers the items above. */
    public static void bootstrap() {
    }
}
