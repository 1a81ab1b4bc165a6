package net.minecraft.core.component;

/** Stand-in for Minecraft's kind of data an item stack can carry, holding values of type T. */
public final class DataComponentType<T> {
    private final String id;

    DataComponentType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
