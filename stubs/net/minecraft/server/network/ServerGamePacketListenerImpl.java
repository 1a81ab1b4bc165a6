package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's server end of a player's connection: packets sent reach the player's client at once. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) {
            player.receive("[title] " + p.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
            player.receive("[subtitle] " + p.text().getString());
        } else {
            // Any other packet throws here, whereas Minecraft's send hands any packet to the
            // network connection.
            throw new UnsupportedOperationException("no client handling for " + packet.getClass().getName());
        }
    }
}
