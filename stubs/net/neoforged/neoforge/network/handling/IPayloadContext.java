package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's payload context: who a payload came from (server) or the local player (client). */
public interface IPayloadContext {
    Player player();
}
