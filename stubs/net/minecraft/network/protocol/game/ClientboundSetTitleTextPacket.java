package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's packet that shows a title on the client's screen. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
