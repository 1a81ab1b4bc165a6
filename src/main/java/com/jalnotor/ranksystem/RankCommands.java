/*
 * Registers two server commands. "rankgui" lets a player request a data sync that also opens the
 * rank screen; the client hotkey sends this same command. "rankadmin give|remove <spieler>
 * <menge>" is limited to permission level 2 and forwards the target and amount to
 * RankBoardManager, then reports the Component it returns back to the caller.
 */
package com.jalnotor.ranksystem;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class RankCommands {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rankgui")
                .executes(ctx -> {
                    // getPlayer gives null when the command runs from the console or a command
                    // block, so those sources get the failure message instead.
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player == null) {
                        ctx.getSource().sendFailure(Component.translatable("ranksystem.command.only_players"));
                        // Returns 1 even when it fails, after sending the failure message through
                        // the source.
                        return 1;
                    }
                    RankNetworking.sendSyncAndOpenGui(player);
                    return 1;
                }));

        // requires filters the whole tree, so without level 2 the rankadmin literal and all of its
        // subcommands are hidden and cannot be run.
        final var adminBuilder = Commands.literal("rankadmin")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("give").then(
                        Commands.argument("spieler", EntityArgument.player())
                                .then(Commands.argument("menge", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "spieler");
                                            // integer() is unbounded, so zero or negative values
                                            // reach RankBoardManager unchanged.
                                            int amount = IntegerArgumentType.getInteger(ctx, "menge");
                                            Component response = RankBoardManager.adminGivePoints(target, amount);
                                            // Passing true also shows the response to other
                                            // operators and writes it to the server log.
                                            ctx.getSource().sendSuccess(() -> response, true);
                                            return 1;
                                        }))
                ))
                .then(Commands.literal("remove").then(
                        Commands.argument("spieler", EntityArgument.player())
                                .then(Commands.argument("menge", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "spieler");
                                            int amount = IntegerArgumentType.getInteger(ctx, "menge");
                                            Component response = RankBoardManager.adminRemovePoints(target, amount);
                                            ctx.getSource().sendSuccess(() -> response, true);
                                            return 1;
                                        }))
                ));

        dispatcher.register(adminBuilder);
    }
}
