package com.jalnotor.ranksystem;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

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

    /** What the player received since the last call, as one text without § codes. */
    String text(ServerPlayer who) {
        return String.join("\n", received(who)).replaceAll("§.", "");
    }

    /** Fills the player's inventory with full stacks of bread, but the last slot, which gets this stack. */
    void fillInventory(ItemStack lastSlot) {
        for (int slot = 0; slot < 35; slot++) player.getInventory().setItem(slot, new ItemStack(Items.BREAD, 64));
        player.getInventory().setItem(35, lastSlot);
    }

    /** The items lying in the world, as "count id". */
    List<String> dropped() {
        return player.serverLevel().getAllEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem().toString()).toList();
    }

    /** The client sends payloads, as its screens do. */
    static void send(CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) PacketDistributor.sendToServer(p);
    }

    /** What the open screen got with its last sync. */
    static <T> T shown(Class<T> type) {
        try {
            Field data = Minecraft.getInstance().screen.getClass().getDeclaredField("data");
            data.setAccessible(true);
            return type.cast(data.get(Minecraft.getInstance().screen));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
