package net.minecraft.network.protocol;

/** Stand-in for Minecraft's network packet, T being the side's listener that handles it. */
public interface Packet<T> {
}
