package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's client-side player: the same profile as its server player, and its connection. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        super(connection.getServerPlayer().getGameProfile(), connection.getServerPlayer().getPermissionLevel());
        this.connection = connection;
    }
}
