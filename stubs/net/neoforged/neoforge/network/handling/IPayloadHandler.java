package net.neoforged.neoforge.network.handling;

/** Stand-in for NeoForge's payload handler, called with each received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
