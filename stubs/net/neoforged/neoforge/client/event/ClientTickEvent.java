package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's client tick events, posted on the game bus each client tick. */
public abstract class ClientTickEvent extends Event {
    /** Posted after the client's tick. */
    public static class Post extends ClientTickEvent {
    }
}
