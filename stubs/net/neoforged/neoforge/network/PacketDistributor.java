package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's packet distributor: carries payloads between the server and the one local
 * client, through their registered codecs, and calls the receiving side's handler.
 */
public class PacketDistributor {
    private record Context(Player player) implements IPayloadContext {
    }

    /** Sends payloads from the local client to the server, as the client's server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        }
        ServerPlayer sender = mc.player.connection.getServerPlayer();
        deliver(payload, false, sender);
        for (CustomPacketPayload p : payloads) deliver(p, false, sender);
    }

    /** Sends payloads to a player; only the local client's player has a client to receive them. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        Player receiver = mc.player != null && mc.player.connection.getServerPlayer() == player ? mc.player : null;
        deliver(payload, true, receiver);
        for (CustomPacketPayload p : payloads) deliver(p, true, receiver);
    }

    /** Encodes the payload; when someone receives it, decodes it and calls the handler with that player. */
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player player) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        var registration = toClient ? PayloadRegistrar.toClient(type) : PayloadRegistrar.toServer(type);
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + type.id() + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(buf, typed);
        if (player == null) return;
        T received = registration.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + type.id() + " has " + buf.readableBytes() + " bytes left after decoding");
        }
        registration.handler().handle(received, new Context(player));
    }
}
