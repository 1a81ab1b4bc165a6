/*
 * Turns the server's event board state into custom packets and routes client requests back into
 * EventBoardManager. The running MinecraftServer is cached between start and stop. While it is
 * set, every 20th tick sends a fresh full sync to players whose GUI is open and a sidebar sync to
 * players with the board enabled. register binds each payload record's Type and StreamCodec to a
 * handler: the two server-to-client payloads hand their JSON to client handlers, and the
 * client-to-server ones change settings or claim rewards, several then replying with a chat
 * message and/or a new sync.
 */
package com.jalnotor.ranksystem;

import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber
public class EventNetworking {

    /**
     * Namespace of every payload ResourceLocation below; client and server must use the same value
     * or their payload IDs will not match.
     */
    private static final String MODID = "ranksystem";

    /** Cached reference to the running server, used for the periodic sync broadcast. */
    private static MinecraftServer cachedServer;

    // ===== Lifecycle =====

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Set here so the tick handler can reach the player list; before this the tick handler
        // returns at its null check.
        cachedServer = event.getServer();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cleared so ticks arriving after shutdown begins skip the broadcast instead of using a
        // stopping server's player list.
        cachedServer = null;
    }

    // ===== Live sync: broadcast updated state to clients whose GUI is open =====

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Null before the server starts and after it stops, so no broadcast is attempted then.
        if (cachedServer == null) return;
        // Only ticks whose count is a multiple of 20 pass, e.g. tick 40 broadcasts while ticks 41
        // to 59 return here.
        if (cachedServer.getTickCount() % 20 != 0) return; // every second

        // The set holds UUIDs as strings, which is why each player's UUID is converted with
        // toString() before the lookup.
        Set<String> openUuids = EventBoardManager.getGuiOpenPlayerUuids();

        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            String uuid = player.getUUID().toString();
            if (openUuids.contains(uuid)) {
                // Resending the full data on each pass keeps an open GUI current without the
                // client asking for it.
                sendSyncToPlayer(player);
            }
            // Keep sidebar synced for players with it enabled
            if (EventBoardManager.isBoardEnabled(player.getUUID())) {
                // This check is separate from the GUI check, so one player can receive both a full
                // sync and a sidebar sync in the same pass.
                sendSidebarSyncToPlayer(player);
            }
        }
    }

    /**
     * Registers all payload types and their handlers.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads below are registered under the version string "1", which both sides of the
        // connection must agree on.
        PayloadRegistrar registrar = event.registrar("1");

        // S2C: server pushes JSON to client
        registrar.playToClient(
                SyncDataPayload.TYPE,
                SyncDataPayload.STREAM_CODEC,
                (payload, context) -> EventGuiClientHandler.handleSync(payload)
        );

        // S2C: server pushes sidebar data to client
        registrar.playToClient(
                SidebarSyncPayload.TYPE,
                SidebarSyncPayload.STREAM_CODEC,
                (payload, context) -> EventSidebarClientHandler.handleSync(payload)
        );

        // C2S: client requests reward claim for a specific event
        registrar.playToServer(
                ClaimRewardPayload.TYPE,
                ClaimRewardPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The instanceof check drops the request unless the sender is a ServerPlayer,
                    // so EventBoardManager is only ever called with server-side players.
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The manager answers with a status code string, which formatClaimResult
                        // turns into chat text.
                        String result = EventBoardManager.claimSpecificReward(sp, payload.eventId());
                        sp.sendSystemMessage(Component.literal(formatClaimResult(result)));
                        // The sync follows the message so the GUI shows the claimed state right
                        // away instead of after the next one-second broadcast.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // C2S: client requests claim all rewards
        registrar.playToServer(
                ClaimAllRewardsPayload.TYPE,
                ClaimAllRewardsPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The count picks the message, e.g. 3 gives "§a✔ 3 Belohnung(en)
                        // abgeholt!", while 0 or less gives the grey "nothing to claim" text.
                        int count = EventBoardManager.claimAllRewards(sp);
                        String msg = count > 0
                                ? "§a✔ " + count + " Belohnung(en) abgeholt!"
                                : "§7Du hast keine offenen Belohnungen zum Abholen.";
                        sp.sendSystemMessage(Component.literal(msg));
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // C2S: toggle scoreboard
        registrar.playToServer(
                ToggleScoreboardPayload.TYPE,
                ToggleScoreboardPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // Only the setting is stored; no packet is sent back for this toggle, nor
                        // for the action bar and reminder toggles below.
                        EventBoardManager.setBoardEnabled(sp, payload.enabled());
                    }
                }
        );

        // C2S: toggle action bar
        registrar.playToServer(
                ToggleActionbarPayload.TYPE,
                ToggleActionbarPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        EventBoardManager.setActionbarEnabled(sp, payload.enabled());
                    }
                }
        );

        // C2S: toggle reminder
        registrar.playToServer(
                ToggleReminderPayload.TYPE,
                ToggleReminderPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        EventBoardManager.setReminderEnabled(sp, payload.enabled());
                    }
                }
        );

        // C2S: GUI opened/closed
        registrar.playToServer(
                GuiOpenStatePayload.TYPE,
                GuiOpenStatePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The state is recorded first, so the next tick broadcast already includes
                        // or excludes this player.
                        EventBoardManager.setGuiOpen(sp, payload.open());
                        // Opening triggers an immediate sync so the GUI does not wait up to 20
                        // ticks for data; closing sends nothing back.
                        if (payload.open()) {
                            sendSyncToPlayer(sp);
                        }
                    }
                }
        );

        // C2S: set theme
        registrar.playToServer(
                SetThemePayload.TYPE,
                SetThemePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        EventBoardManager.setGuiTheme(sp, payload.theme());
                        // A full sync is sent because the data is rebuilt after the new theme has
                        // been stored.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // C2S: set sidebar size
        registrar.playToServer(
                SetSidebarSizePayload.TYPE,
                SetSidebarSizePayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        EventBoardManager.setSidebarSize(sp, payload.size());
                        // Size and opacity changes are answered with a sidebar-only sync, not the
                        // full GUI data.
                        sendSidebarSyncToPlayer(sp);
                    }
                }
        );

        // C2S: set sidebar opacity
        registrar.playToServer(
                SetSidebarOpacityPayload.TYPE,
                SetSidebarOpacityPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        EventBoardManager.setSidebarOpacity(sp, payload.opacity());
                        sendSidebarSyncToPlayer(sp);
                    }
                }
        );

        // C2S: upgrade multiplier with Multi-Points
        registrar.playToServer(
                UpgradeMultiplierPayload.TYPE,
                UpgradeMultiplierPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The result is either "MAX_REACHED", "NOT_ENOUGH_POINTS:<needed>:<have>",
                        // or another value that produces no chat message; a sync is sent in every
                        // case.
                        String result = EventBoardManager.spendMultiPointsForUpgrade(sp);
                        if (result.equals("MAX_REACHED")) {
                            sp.sendSystemMessage(Component.literal("§7Du hast bereits den maximalen Multiplikator erreicht!"));
                        } else if (result.startsWith("NOT_ENOUGH_POINTS:")) {
                            // For example "NOT_ENOUGH_POINTS:5:3" splits into
                            // ["NOT_ENOUGH_POINTS", "5", "3"], giving "Benötigt: §f5 §7(du hast
                            // 3)".
                            String[] parts = result.split(":");
                            sp.sendSystemMessage(Component.literal("§7Nicht genug Multi-Punkte! Benötigt: §f" + parts[1] + " §7(du hast " + parts[2] + ")"));
                        }
                        // Send sync so client gets updated data immediately
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // C2S: sidebar position
        registrar.playToServer(
                SetSidebarPositionPayload.TYPE,
                SetSidebarPositionPayload.STREAM_CODEC,
                (payload, context) -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The new position is stored without any sync being sent back to the
                        // client.
                        EventBoardManager.setSidebarPosition(sp, payload.x(), payload.y());
                    }
                }
        );
    }

    /**
     * Maps claimSpecificReward's status codes to German chat text that starts with § formatting
     * codes.
     */
    private static String formatClaimResult(String result) {
        // Both codes share one message, so the player is not told which of the two cases occurred.
        if (result.equals("NOT_PARTICIPATED") || result.equals("NOT_FOUND")) {
            return "§7Diese Belohnung ist nicht (mehr) verfügbar.";
        }
        if (result.equals("ALREADY_CLAIMED")) {
            return "§cDu hast deine Belohnung für dieses Event bereits abgeholt!";
        }
        // For example "OK:2:150:3" yields "Platz 2, 150 Punkte, x3 Bonus"; the fields are
        // placement, points and multiplier in that order.
        if (result.startsWith("OK:")) {
            String[] parts = result.split(":");
            return "§a✔ Belohnung abgeholt! §7(Platz " + parts[1]
                    + ", " + parts[2] + " Punkte, x" + parts[3] + " Bonus)";
        }
        // Any other code is shown as-is behind the grey formatting prefix.
        return "§7" + result;
    }

    /** Sends the current event data to a specific player. */
    public static void sendSyncToPlayer(ServerPlayer player) {
        // The JSON is rebuilt on each call, so every send reflects the manager's state at that
        // moment.
        String json = EventBoardManager.buildSyncJson(player);
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, false));
    }

    /** Sends data and tells the client to open the GUI. */
    public static void sendSyncAndOpenGui(ServerPlayer player) {
        String json = EventBoardManager.buildSyncJson(player);
        // Same data as sendSyncToPlayer, but forceOpen is true, so the client is asked to open the
        // GUI.
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, true));
    }

    /** Sends sidebar-only data to a specific player. */
    public static void sendSidebarSyncToPlayer(ServerPlayer player) {
        // Uses buildSidebarJson, not the full sync JSON, so only the sidebar state is sent.
        String json = EventBoardManager.buildSidebarJson(player);
        PacketDistributor.sendToPlayer(player, new SidebarSyncPayload(json));
    }

    // ===== Payload Records =====

    // S2C: Server -> Client: full JSON data + flag to open the GUI
    public record SyncDataPayload(String json, boolean forceOpen) implements CustomPacketPayload {
        /**
         * The path under MODID identifies this payload on the wire; every record uses a different
         * path.
         */
        public static final Type<SyncDataPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_sync_data"));

        /**
         * The codec writes json and then forceOpen, and reads them back in the same order into the
         * record constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncDataPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SyncDataPayload::json,
                ByteBufCodecs.BOOL, SyncDataPayload::forceOpen,
                SyncDataPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            // Returning the shared TYPE lets the network layer match this instance to the codec
            // and handler registered for it.
            return TYPE;
        }
    }

    // S2C: Server -> Client: sidebar data
    public record SidebarSyncPayload(String json) implements CustomPacketPayload {
        public static final Type<SidebarSyncPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_sidebar_sync"));

        /**
         * A single UTF-8 string field carries the JSON that EventSidebarData.fromJson parses on
         * the client.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SidebarSyncPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SidebarSyncPayload::json,
                SidebarSyncPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // C2S: Client -> Server: claim reward for specific event
    public record ClaimRewardPayload(long eventId) implements CustomPacketPayload {
        public static final Type<ClaimRewardPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_claim_reward"));

        /**
         * The event id is sent as a variable-length long, so small ids take fewer bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimRewardPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, ClaimRewardPayload::eventId,
                ClaimRewardPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // C2S: Client -> Server: claim all unclaimed event rewards at once
    public record ClaimAllRewardsPayload() implements CustomPacketPayload {
        public static final Type<ClaimAllRewardsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_claim_all_rewards"));

        /**
         * A unit codec writes no bytes and always decodes to this one shared instance, since the
         * record has no fields.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimAllRewardsPayload> STREAM_CODEC = StreamCodec.unit(new ClaimAllRewardsPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // C2S: Toggle scoreboard
    public record ToggleScoreboardPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ToggleScoreboardPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_toggle_scoreboard"));
        /**
         * One boolean carries the requested on/off state; the action bar and reminder payloads
         * below use the same layout.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleScoreboardPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ToggleScoreboardPayload::enabled,
                ToggleScoreboardPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Toggle action bar
    public record ToggleActionbarPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ToggleActionbarPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_toggle_actionbar"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleActionbarPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ToggleActionbarPayload::enabled,
                ToggleActionbarPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Toggle reminder
    public record ToggleReminderPayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<ToggleReminderPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_toggle_reminder"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleReminderPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ToggleReminderPayload::enabled,
                ToggleReminderPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: GUI open/close
    public record GuiOpenStatePayload(boolean open) implements CustomPacketPayload {
        public static final Type<GuiOpenStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_gui_open_state"));
        /**
         * true means the GUI was opened and false that it was closed, as the server handler reads
         * it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GuiOpenStatePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, GuiOpenStatePayload::open,
                GuiOpenStatePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Set theme
    public record SetThemePayload(int theme) implements CustomPacketPayload {
        public static final Type<SetThemePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_set_theme"));
        /**
         * The theme is sent as a variable-length int; the size and opacity payloads below use the
         * same single-field layout.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetThemePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetThemePayload::theme,
                SetThemePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Set sidebar size
    public record SetSidebarSizePayload(int size) implements CustomPacketPayload {
        public static final Type<SetSidebarSizePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_set_sidebar_size"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarSizePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetSidebarSizePayload::size,
                SetSidebarSizePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Set sidebar opacity
    public record SetSidebarOpacityPayload(int opacity) implements CustomPacketPayload {
        public static final Type<SetSidebarOpacityPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_set_sidebar_opacity"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarOpacityPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetSidebarOpacityPayload::opacity,
                SetSidebarOpacityPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Upgrade multiplier using Multi-Points
    public record UpgradeMultiplierPayload() implements CustomPacketPayload {
        public static final Type<UpgradeMultiplierPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_upgrade_multiplier"));
        /**
         * Like ClaimAllRewardsPayload, this payload has no fields, so the unit codec sends an
         * empty body.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UpgradeMultiplierPayload> STREAM_CODEC =
                StreamCodec.unit(new UpgradeMultiplierPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Sidebar position
    public record SetSidebarPositionPayload(int x, int y) implements CustomPacketPayload {
        public static final Type<SetSidebarPositionPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "event_set_sidebar_position"));
        /**
         * x is written before y, and decoding reads them in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarPositionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetSidebarPositionPayload::x,
                ByteBufCodecs.VAR_INT, SetSidebarPositionPayload::y,
                SetSidebarPositionPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
