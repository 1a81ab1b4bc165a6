package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/** Stand-in for Minecraft's server: world folder, tick count, player list, level and console; the host ticks it. */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();
    private int tickCount;
    private final List<String> console = new ArrayList<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The server console: prints the text (without § codes) as "[console] ..." and keeps it. */
    public void sendSystemMessage(Component message) {
        String line = message.getString().replaceAll("§.", "");
        synchronized (console) {
            console.add(line);
        }
        System.out.println("[console] " + line);
    }

    /** Everything the console was sent so far, oldest first. */
    public List<String> consoleLines() {
        synchronized (console) {
            return List.copyOf(console);
        }
    }

    /** Advances the tick counter; the host posts the tick events around it. */
    public void tickServer() {
        tickCount++;
    }
}
