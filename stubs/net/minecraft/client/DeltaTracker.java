package net.minecraft.client;

/** Stand-in for Minecraft's frame timing handed to HUD layers; the stand-in host renders whole ticks only. */
public interface DeltaTracker {
}
