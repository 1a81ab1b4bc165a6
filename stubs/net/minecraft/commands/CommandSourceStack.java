package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's command source: a player or the server console, with its permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player, player.getPermissionLevel(),
                player.getGameProfile().getName());
    }

    public static CommandSourceStack forConsole(MinecraftServer server) {
        return new CommandSourceStack(server, null, 4, "Server");
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Nothing silences this, unlike Minecraft, whose silent sources drop success messages.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToAdmins) {
        Component message = messageSupplier.get();
        show(message);
        if (broadcastToAdmins) broadcastToAdmins(message);
    }

    public void sendFailure(Component message) {
        show(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    /** Other operators see "[Name: text]" in gray italics; the console logs what players do. */
    private void broadcastToAdmins(Component message) {
        // No game rules are consulted, unlike Minecraft, which checks sendCommandFeedback before
        // telling operators and logAdminCommands before logging to the console.
        Component notice = Component.literal("[" + textName + ": " + message.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            if (op != player && op.getPermissionLevel() >= 2) op.sendSystemMessage(notice);
        }
        if (player != null) server.sendSystemMessage(notice);
    }

    private void show(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
