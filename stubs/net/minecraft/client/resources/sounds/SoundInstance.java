package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's playing sound: which sound it is. */
public interface SoundInstance {
    ResourceLocation getLocation();
}
