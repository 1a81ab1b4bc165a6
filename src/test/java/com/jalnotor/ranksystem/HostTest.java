package com.jalnotor.ranksystem;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** Boots the mod through the example host in a fresh world for each test, and stops it after. */
abstract class HostTest {
    @TempDir
    Path world;
    ExampleHost host;
    ServerPlayer player;
    private final Map<ServerPlayer, Integer> seen = new HashMap<>();

    @BeforeEach
    void startHost() throws Exception {
        host = ExampleHost.start(PersistenceTest.CONFIG, world);
        player = host.localPlayer;
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /** The local player types a command, as the key mappings and the chat do. */
    void command(String command) {
        Minecraft.getInstance().player.connection.sendCommand(command);
    }

    /** What the player received since the last call. */
    List<String> received(ServerPlayer who) {
        List<String> all = who.received();
        int from = seen.getOrDefault(who, 0);
        seen.put(who, all.size());
        return all.subList(from, all.size());
    }
}
