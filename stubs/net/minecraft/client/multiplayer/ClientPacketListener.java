package net.minecraft.client.multiplayer;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Stand-in for Minecraft's client connection; here it joins the local client to its player on the in-process server. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    private final Predicate<CustomPacketPayload.Type<?>> serverChannels;

    /** A connection to the in-process server, which announces every payload type registered. */
    public ClientPacketListener(ServerPlayer serverPlayer) {
        this(serverPlayer, PayloadRegistrar::hasChannel);
    }

    /** A connection to a server that announced only the channels the test accepts (e.g. one without the mod). */
    public ClientPacketListener(ServerPlayer serverPlayer, Predicate<CustomPacketPayload.Type<?>> serverChannels) {
        this.serverPlayer = serverPlayer;
        this.serverChannels = serverChannels;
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

    /** Whether the server announced this payload type on this connection. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return serverChannels.test(type);
    }
}
