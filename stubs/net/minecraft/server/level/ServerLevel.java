package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's server world. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    /**
     * Minecraft's constructor takes many more arguments than the server alone.
     */
    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
