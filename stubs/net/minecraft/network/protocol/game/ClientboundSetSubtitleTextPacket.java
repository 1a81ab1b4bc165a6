package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's packet that shows a subtitle under the title. */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
