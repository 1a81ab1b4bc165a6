package net.minecraft.client.multiplayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Stand-in for Minecraft's client connection; here it joins the local client to its player on the in-process server. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server-side player this client is connected as. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** Runs a command (without its leading slash) on the server as this client's player. */
    public void sendCommand(String command) {
        serverPlayer.getServer().getCommands()
                .performPrefixedCommand(CommandSourceStack.forPlayer(serverPlayer), command);
    }

    /** Whether the server has registered this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.hasChannel(type);
    }
}
