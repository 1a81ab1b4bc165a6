/*
 * Resolves one player for a command: a name wins, then a UUID, and the type letter counts only
 * when both are null.
 */
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/** Stand-in for Minecraft's parsed entity selector: a player name, a UUID, or @s/@p/@r. */
public class EntitySelector {
    private final char type;
    private final String playerName;
    private final UUID uuid;

    public EntitySelector(char type, String playerName, UUID uuid) {
        this.type = type;
        this.playerName = playerName;
        this.uuid = uuid;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        PlayerList list = source.getServer().getPlayerList();
        List<ServerPlayer> players = list.getPlayers();
        ServerPlayer found;
        if (playerName != null) {
            found = list.getPlayerByName(playerName);
        } else if (uuid != null) {
            found = list.getPlayer(uuid);
        } else if (type == 's') {
            found = source.getPlayer();
        } else if (type == 'p') {
            // A player is nearest to itself; the console stands at the world spawn (0/64/0), ties go to the first to join.
            found = source.getPlayer() != null ? source.getPlayer() : players.stream()
                    .min(Comparator.comparingDouble(p -> p.getX() * p.getX() + (p.getY() - 64) * (p.getY() - 64) + p.getZ() * p.getZ()))
                    .orElse(null);
        } else {
            // Any letter besides s and p picks a random player.
            found = players.isEmpty() ? null : players.get(ThreadLocalRandom.current().nextInt(players.size()));
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
