package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's registry with a default entry: unknown ids give the default. */
public class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * Registration stays open here; Minecraft's built-in registries are frozen after bootstrap and
     * then refuse new entries.
     */
    public T register(ResourceLocation key, T value) {
        if (byKey.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration " + key);
        keys.put(value, key);
        return value;
    }

    public T get(ResourceLocation key) {
        T value = key == null ? null : byKey.get(key);
        return value != null ? value : byKey.get(defaultKey);
    }

    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation key = keys.get(value);
        return key != null ? key : defaultKey;
    }
}
