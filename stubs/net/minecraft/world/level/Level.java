package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's world: keeps the entities added to it. */
public abstract class Level {
    private final List<Entity> entities = new ArrayList<>();

    public synchronized boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        // This always returns true, whereas Minecraft's server level can refuse an entity and
        // return false.
        return true;
    }

    public synchronized List<Entity> getAllEntities() {
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }
}
