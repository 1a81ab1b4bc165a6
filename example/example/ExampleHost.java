/*
 * Runs the loaded mods from a script or from tests. start loads the mods once per JVM and posts
 * their registration events, builds a server in a world directory and places a local player whose
 * client connection wraps that server player. tick advances server and client together and renders
 * a frame. stop clears the client side and posts the stopping event. main reads lines from
 * standard input and hands each to run, which maps the first word to a server, client or mod
 * action until stop or end of input.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import com.mg98.buddelgui.api.BuddelGuiApi;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbquests.reward.CustomReward;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The example host: loads the mod as the loader does, runs a server with the local player, and reads commands. */
public final class ExampleHost {
    public static final String LOCAL_PLAYER = "Dev";

    public final MinecraftServer server;
    /**
     * Joined with permission level 4 and set as the client's player, so commands and payloads sent
     * by the client act as this player.
     */
    public final ServerPlayer localPlayer;

    private ExampleHost(MinecraftServer server, ServerPlayer localPlayer) {
        this.server = server;
        this.localPlayer = localPlayer;
    }

    /** Loads the mods (once per JVM, with their config files in configDir), then starts a server in worldDir. */
    public static ExampleHost start(Path configDir, Path worldDir) throws IOException {
        // Mod loading and the mod-bus registration events run only on the first start in a JVM.
        // Later starts, for example from further tests, build a fresh server and reuse what was
        // registered.
        if (!ModLoader.isLoaded()) {
            ModLoader.load(configDir);
            ModLoader.postModBusEvent(new RegisterPayloadHandlersEvent());
            ModLoader.postModBusEvent(new RegisterKeyMappingsEvent());
            ModLoader.postModBusEvent(new RegisterGuiLayersEvent());
            ModLoader.postModBusEvent(new FMLClientSetupEvent());
        }
        Files.createDirectories(worldDir);
        MinecraftServer server = new MinecraftServer(worldDir);
        // Each server has its own command dispatcher, so commands are registered on every start,
        // before the server-starting event and before any player joins.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        ExampleHost host = new ExampleHost(server, newPlayer(server, LOCAL_PLAYER, 4));
        Minecraft.getInstance().player = new LocalPlayer(new ClientPacketListener(host.localPlayer));
        return host;
    }

    private static ServerPlayer newPlayer(MinecraftServer server, String name, int permissionLevel) {
        // Derives the UUID from the name with the offline-mode scheme, so the same name yields the
        // same UUID on every run and data saved under it is found again.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name), permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Joined players get level 0, below what the admin commands need, so they act as ordinary
     * players.
     */
    public ServerPlayer join(String name) {
        return newPlayer(server, name, 0);
    }

    /** Runs server and client ticks; the client renders a frame after each. */
    public void tick(int count) {
        // One iteration is one game tick, in this order: server tick, the server post-tick event,
        // the client post-tick event, then a frame. A count of zero or less does nothing.
        for (int i = 0; i < count; i++) {
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            Minecraft.getInstance().renderFrame();
        }
    }

    /** Stops the server, which saves, and leaves the world on the client. */
    public void stop() {
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().player = null;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        ExampleHost host = start(runDir.resolve("config"), runDir.resolve("world"));
        // Strips each § formatting code together with the character after it, so colour codes do
        // not show up in console output.
        host.localPlayer.printer = line -> System.out.println(LOCAL_PLAYER + " " + line.replaceAll("§.", ""));
        System.out.println("Server gestartet in " + runDir.resolve("world") + "; Spieler " + LOCAL_PLAYER + " ist online.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!host.run(line)) break;
            } catch (RuntimeException e) {
                System.out.println("Fehler: " + e);
            }
        }
        host.stop();
        System.out.println("Server gestoppt.");
    }

    /** Runs one input line; false once it was `stop`. */
    private boolean run(String line) throws InterruptedException {
        // Splitting on single spaces keeps empty words for doubled spaces. rest is everything
        // after the first space: for "console say hello world" it is "say hello world", and for a
        // one-word line it is empty.
        String[] words = line.split(" ");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        Minecraft mc = Minecraft.getInstance();
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "tick" -> {
                // At the game's pace of 20 ticks a second, so work the mod does in the background has its time.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 20; i > 0; i--) {
                    tick(1);
                    Thread.sleep(50);
                }
            }
            case "join" -> join(words[1]);
            case "console" -> server.getCommands().performPrefixedCommand(CommandSourceStack.forConsole(server), rest);
            case "bind" -> mc.bindKey(words[1], words[2]);
            case "key" -> mc.pressKey(words[1]);
            case "click" -> mc.mouseClick(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "drag" -> mc.mouseDrag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "scroll" -> mc.mouseScroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "type" -> mc.typeText(rest);
            case "esc" -> mc.pressKey("ESCAPE");
            case "screen" -> System.out.println(mc.describeScreen());
            case "hold" -> mc.player.setMainHandItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]))));
            // All words after quest go into an ordered set, so a repeated word counts once and the
            // first order is kept. The reward is then claimed for the local player.
            case "quest" -> new CustomReward(new LinkedHashSet<>(Arrays.asList(words).subList(1, words.length))).claim(localPlayer);
            case "hub" -> BuddelGuiApi.openHub().forEach(System.out::println);
            default -> {
                // A line starting with / goes out as a command through the client connection, so
                // it runs as the level-4 local player rather than as the console.
                if (line.startsWith("/")) {
                    mc.player.connection.sendCommand(line.substring(1));
                } else {
                    System.out.println("Unbekannt: " + words[0]);
                }
            }
        }
        return true;
    }
}
