/*
 * Boots the host once into a temporary world and checks that loading registered every part the mod
 * contributes: both sync payload channels, the four command roots, the two key mappings and both
 * sidebar layers, plus the written common config. The save check sits after the finally block, so
 * it looks for the two data files only once stop has run.
 */
package com.jalnotor.ranksystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class BootTest {
    @Test
    void loadingRegistersEveryPartAndStoppingSaves(@TempDir Path world) throws Exception {
        ExampleHost host = ExampleHost.start(PersistenceTest.CONFIG, world);
        try {
            assertTrue(PayloadRegistrar.hasChannel(RankNetworking.SyncDataPayload.TYPE));
            assertTrue(PayloadRegistrar.hasChannel(EventNetworking.SyncDataPayload.TYPE));
            for (String root : List.of("rankgui", "rankadmin", "eventgui", "eventadmin")) {
                // The root name is the assertion message, so a failure names the missing command.
                assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild(root), root);
            }
            List<String> keys = Minecraft.getInstance().options.keyMappings.stream().map(KeyMapping::getName).toList();
            assertTrue(keys.containsAll(List.of("key.ranksystem.open_rank_gui", "key.ranksystem.open_event_gui")), keys.toString());
            assertTrue(Minecraft.getInstance().guiLayers().keySet().containsAll(List.of(
                    ResourceLocation.fromNamespaceAndPath("ranksystem", "rank_sidebar"),
                    ResourceLocation.fromNamespaceAndPath("ranksystem", "event_sidebar"))));
            // The config file sits in the shared config directory, which mod loading fills only on
            // the first start in the JVM.
            assertTrue(Files.exists(PersistenceTest.CONFIG.resolve("ranksystem-common.toml")));
        } finally {
            host.stop();
        }
        assertEquals(List.of(true, true), List.of(Files.exists(world.resolve("rankboard_data.json")), Files.exists(world.resolve("eventboard_data.json"))));
    }
}
