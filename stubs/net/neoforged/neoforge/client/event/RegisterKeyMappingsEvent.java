package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's key mapping registration: adds the mod's mappings to the client options. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options = Minecraft.getInstance().options;

    public void register(KeyMapping mapping) {
        for (KeyMapping known : options.keyMappings) {
            // A duplicate name throws here; NeoForge's event appends the mapping without this
            // check.
            if (known.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
            }
        }
        options.keyMappings.add(mapping);
    }
}
