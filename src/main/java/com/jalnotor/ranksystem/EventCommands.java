/*
 * Registers the event board's server commands with Brigadier each time the commands event fires. A
 * player command asks EventNetworking to send the calling player the event data. An admin tree
 * under "eventadmin", gated at permission level 2, forwards start, stop, point changes, reward
 * tiers, bonus thresholds and the weekly schedule to EventBoardManager. Most admin handlers just
 * relay the text the manager returns as a success message. Every handler returns 1, so the outcome
 * is only visible through these messages.
 */
package com.jalnotor.ranksystem;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public class EventCommands {

    // Erlaubte Wochentagsnamen für /eventadmin schedule
    private static final String[] WEEKDAYS = {
            "montag", "dienstag", "mittwoch", "donnerstag", "freitag", "samstag", "sonntag"
    };

    /**
     * The dispatcher is rebuilt whenever this event fires, so register must build the full tree
     * again each time and keep no state between calls.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The player command and the admin tree are two separate roots, so the permission check on
     * "eventadmin" does not apply to "eventgui".
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // -------------------------------------------------------
        // SPIELER-COMMAND: /eventgui
        // -------------------------------------------------------
        dispatcher.register(
                Commands.literal("eventgui")
                        .executes(ctx -> {
                            // getPlayer yields null when the source is not a player, for example
                            // the server console or a command block.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) {
                                ctx.getSource().sendFailure(Component.literal("§cNur Spieler können das GUI öffnen."));
                                return 1;
                            }
                            // The server has no screen to open, so any display of the data happens
                            // on this player's client after EventNetworking sends to it.
                            EventNetworking.sendSyncAndOpenGui(player);
                            return 1;
                        })
        );

        // -------------------------------------------------------
        // ADMIN-COMMANDS: /eventadmin ...  (OP-Level 2)
        // -------------------------------------------------------
        LiteralArgumentBuilder<CommandSourceStack> adminBuilder = Commands.literal("eventadmin")
                .requires(src -> src.hasPermission(2))
                // /eventadmin start
                .then(Commands.literal("start")
                        .executes(ctx -> {
                            // startEvent reports false when it refuses to start, which the else
                            // branch words as an event already running.
                            boolean started = EventBoardManager.startEvent();
                            if (started) {
                                // The true flag also relays the message to other operators and the
                                // server log, subject to game rules; the refusal in the else
                                // branch is broadcast the same way despite its red colour.
                                ctx.getSource().sendSuccess(() -> Component.literal("§aEvent-Rotation gestartet!"), true);
                            } else {
                                ctx.getSource().sendSuccess(() -> Component.literal("§cEs läuft bereits ein Event - nutze /eventadmin stop."), true);
                            }
                            return 1;
                        })
                )
                // /eventadmin stop
                .then(Commands.literal("stop")
                        .executes(ctx -> {
                            // endEvent's outcome is not checked, so the confirmation below is sent
                            // whether or not an event was running.
                            EventBoardManager.endEvent(false);
                            // Legt mit /eventadmin stop fest, dass kein automatischer Neustart mehr stattfindet.
                            ctx.getSource().sendSuccess(() -> Component.literal("§cEvent beendet und Zyklus gestoppt - muss mit /eventadmin start oder /eventadmin schedule manuell neu gestartet werden!"), true);
                            return 1;
                        })
                )
                // /eventadmin info
                .then(Commands.literal("info")
                        .executes(ctx -> {
                            // Read-only, and its reply goes to the caller alone.
                            showAdminInfo(ctx.getSource());
                            return 1;
                        })
                )
                // /eventadmin give <spieler> <menge>
                .then(Commands.literal("give")
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .then(Commands.argument("menge", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            // EntityArgument.player() must resolve to exactly one
                                            // online player; an offline name or a selector
                                            // matching several players fails during parsing,
                                            // before this lambda runs.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "spieler");
                                            // The integer argument has no bounds, so zero and
                                            // negative amounts reach adminGivePoints unchanged;
                                            // any range handling is up to the manager.
                                            int amount = IntegerArgumentType.getInteger(ctx, "menge");
                                            String msg = EventBoardManager.adminGivePoints(target, amount);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                            return 1;
                                        })
                                )
                        )
                )
                // /eventadmin remove <spieler> <menge>
                .then(Commands.literal("remove")
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .then(Commands.argument("menge", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            // Same argument handling as give, but routed to
                                            // adminRemovePoints; the amount is again unbounded.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "spieler");
                                            int amount = IntegerArgumentType.getInteger(ctx, "menge");
                                            String msg = EventBoardManager.adminRemovePoints(target, amount);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                            return 1;
                                        })
                                )
                        )
                )
                // /eventadmin platz <stufe> ...
                .then(Commands.literal("platz")
                        .then(Commands.argument("stufe", IntegerArgumentType.integer(1, 6))
                                // /eventadmin platz <stufe> add <item> <menge>
                                .then(Commands.literal("add")
                                        .then(Commands.argument("item", StringArgumentType.string())
                                                .then(Commands.argument("menge", IntegerArgumentType.integer())
                                                        .executes(ctx -> {
                                                            // The tier argument is bounded to 1..6, so "platz 7
                                                            // ..." or "platz 0 ..." is rejected by the parser
                                                            // and the manager only ever sees 1 to 6.
                                                            int stufe = IntegerArgumentType.getInteger(ctx, "stufe");
                                                            // string() accepts one unquoted word or a quoted
                                                            // phrase; unquoted words may only hold letters,
                                                            // digits and _ - . +, so an id like
                                                            // minecraft:diamond has to be typed in quotes
                                                            // because of the colon.
                                                            String item = StringArgumentType.getString(ctx, "item");
                                                            // The amount is unbounded here, unlike the
                                                            // multipunkte value, so zero or negative counts are
                                                            // passed through.
                                                            int menge = IntegerArgumentType.getInteger(ctx, "menge");
                                                            String msg = EventBoardManager.addRewardItem(stufe, item, menge);
                                                            ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                                // /eventadmin platz <stufe> remove <item>
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("item", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    // Removal is keyed by the item string alone; no
                                                    // amount is given, so which entries match is decided
                                                    // inside removeRewardItem.
                                                    int stufe = IntegerArgumentType.getInteger(ctx, "stufe");
                                                    String item = StringArgumentType.getString(ctx, "item");
                                                    String msg = EventBoardManager.removeRewardItem(stufe, item);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                                    return 1;
                                                })
                                        )
                                )
                                // /eventadmin platz <stufe> list
                                .then(Commands.literal("list")
                                        .executes(ctx -> {
                                            // Listing is informational, so it is yellow and not
                                            // broadcast to other operators.
                                            int stufe = IntegerArgumentType.getInteger(ctx, "stufe");
                                            String msg = EventBoardManager.listRewardItems(stufe);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§e" + msg), false);
                                            return 1;
                                        })
                                )
                                // /eventadmin platz <stufe> multipunkte <wert>
                                .then(Commands.literal("multipunkte")
                                        .then(Commands.argument("wert", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    int stufe = IntegerArgumentType.getInteger(ctx, "stufe");
                                                    // wert has a lower bound of 0, so "platz 2
                                                    // multipunkte -5" fails in the parser and this
                                                    // lambda never sees a negative value.
                                                    int wert = IntegerArgumentType.getInteger(ctx, "wert");
                                                    String msg = EventBoardManager.setTierMultiPoints(stufe, wert);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
                // /eventadmin bonusschwelle ...
                .then(Commands.literal("bonusschwelle")
                        // /eventadmin bonusschwelle add <multiplikator> <punkte>
                        .then(Commands.literal("add")
                                .then(Commands.argument("multiplikator", IntegerArgumentType.integer())
                                        .then(Commands.argument("punkte", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    // Both values are unbounded ints and are passed as a
                                                    // pair without any check here.
                                                    int multiplier = IntegerArgumentType.getInteger(ctx, "multiplikator");
                                                    int punkte = IntegerArgumentType.getInteger(ctx, "punkte");
                                                    String msg = EventBoardManager.addThreshold(multiplier, punkte);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        // /eventadmin bonusschwelle remove <multiplikator>
                        .then(Commands.literal("remove")
                                .then(Commands.argument("multiplikator", IntegerArgumentType.integer())
                                        .executes(ctx -> {
                                            // Only the multiplier is given, so removeThreshold has
                                            // to find the threshold by multiplier alone.
                                            int multiplier = IntegerArgumentType.getInteger(ctx, "multiplikator");
                                            String msg = EventBoardManager.removeThreshold(multiplier);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                            return 1;
                                        })
                                )
                        )
                        // /eventadmin bonusschwelle list
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    // Read-only like the tier list, so the reply is not broadcast.
                                    String msg = EventBoardManager.listThresholds();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§e" + msg), false);
                                    return 1;
                                })
                        )
                )
                // /eventadmin schedule <wochentag> <stunde> <minute> - automatischer Start
                .then(buildScheduleBuilder());

        // requires sits on the root literal, so every subcommand inherits the level-2 check, and
        // players below it do not get the tree sent for suggestions.
        dispatcher.register(adminBuilder);
    }

    /**
     * Each weekday becomes its own literal child rather than one string argument, so only the
     * seven names in WEEKDAYS parse and tab-complete. For example, "/eventadmin schedule freitag
     * 20 30" reaches setSchedule as ("freitag", 20, 30), while hour 24 or minute 60 is rejected by
     * the argument bounds.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildScheduleBuilder() {
        LiteralArgumentBuilder<CommandSourceStack> schedule = Commands.literal("schedule");
        for (String day : WEEKDAYS) {
            schedule.then(Commands.literal(day)
                    .then(Commands.argument("stunde", IntegerArgumentType.integer(0, 23))
                            .then(Commands.argument("minute", IntegerArgumentType.integer(0, 59))
                                    .executes(ctx -> {
                                        int hour = IntegerArgumentType.getInteger(ctx, "stunde");
                                        int minute = IntegerArgumentType.getInteger(ctx, "minute");
                                        // The loop variable is a fresh effectively final value on
                                        // each pass, so each weekday's lambda keeps its own day
                                        // name.
                                        String msg = EventBoardManager.setSchedule(day, hour, minute);
                                        ctx.getSource().sendSuccess(() -> Component.literal("§a" + msg), true);
                                        return 1;
                                    })
                            )
                    )
            );
        }
        return schedule;
    }

    /**
     * Builds a multi-line status reply for the caller only; the times read from EventBoardManager
     * are treated as epoch milliseconds by new Date(long).
     */
    private static void showAdminInfo(CommandSourceStack source) {
        boolean active = EventBoardManager.isActive();
        // A new formatter is created per call because SimpleDateFormat is not thread-safe and must
        // not be shared; it formats in the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
        StringBuilder sb = new StringBuilder();
        sb.append("§6Event aktiv: §f").append(active);
        // When an event is active only its start time is shown; otherwise the pending start
        // appears only if scheduling is enabled, and with neither the reply is the single line
        // reporting false.
        if (active) {
            sb.append("\n§6Startzeit: §f").append(sdf.format(new Date(EventBoardManager.getStartTime())));
        } else if (EventBoardManager.isScheduleEnabled()) {
            sb.append("\n§6Nächster geplanter Start: §f")
                    .append(sdf.format(new Date(EventBoardManager.getPendingStart())));
        }
        // The supplier passed to sendSuccess may run later, so it captures the finished string
        // rather than the builder.
        String finalMsg = sb.toString();
        source.sendSuccess(() -> Component.literal(finalMsg), false);
    }
}
