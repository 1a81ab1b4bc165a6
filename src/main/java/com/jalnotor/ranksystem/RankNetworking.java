/*
 * Connects the ranking GUI and sidebar on each client to the server-side state held by
 * RankBoardManager. It registers one codec and handler per payload type: the server handlers check
 * the sending player, call one RankBoardManager method, and usually push a fresh GUI sync back.
 * The admin handlers do the same but first require permission level 2. Separately, a server tick
 * handler uses the server cached between the starting and stopping events to push GUI data and
 * sidebar data once per second. Only players whose GUI is open get the GUI data, and only players
 * with the board enabled get the sidebar data.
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
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber
public class RankNetworking {

    /**
     * This namespace is shared by every payload ResourceLocation below. Each payload adds its own
     * path, so a path reused by two payload types would give both the same ID.
     */
    private static final String MODID = "ranksystem";

    /** Cached reference to the running server. */
    private static MinecraftServer cachedServer = null;

    /**
     * Filling the cache here is what starts the periodic sync. Until this runs, onServerTick
     * returns at its first check and sends nothing.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        cachedServer = event.getServer();
    }

    /**
     * Setting the cache back to null stops the tick loop from sending to a server that is shutting
     * down, and drops the reference to it.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        cachedServer = null;
    }

    // ── Auto-Sync (alle 20 Ticks = 1 Sekunde) ────────────────────────────────
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The null check covers ticks before the starting event and after the stopping event.
        if (cachedServer == null) return;
        // Minecraft runs 20 ticks per second, so this passes once per second. For example, tick 40
        // gives 40 % 20 = 0 and goes on to send, while tick 41 gives 1 and returns.
        if (cachedServer.getTickCount() % 20 != 0) return;

        // Nur Spieler mit geöffneter GUI synchronisieren (spart Bandbreite)
        Set<String> openUuids = RankBoardManager.getGuiOpenPlayerUuids();

        // The two checks below are independent, so in one pass a player may get a GUI sync, a
        // sidebar sync, both, or neither.
        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            // The open-GUI set stores UUIDs as strings, so the UUID is turned into a string before
            // the lookup. isBoardEnabled takes the UUID object itself.
            String uuid = player.getUUID().toString();
            if (openUuids.contains(uuid)) {
                // The full GUI JSON goes only to players in the set that the GuiOpenStatePayload
                // handler maintains through setGuiOpen.
                sendSyncToPlayer(player);
            }
            // Sidebar-Timer-Update nur für Spieler die das Board aktiviert haben
            if (RankBoardManager.isBoardEnabled(player.getUUID())) {
                // The sidebar JSON is rebuilt and sent each second so that a timer in it keeps
                // counting while the GUI is closed.
                sendSidebarSyncToPlayer(player);
            }
        }
    }

    /**
     * Each pairing of TYPE, STREAM_CODEC and handler below fixes both how a payload is read off
     * the wire and what runs when it arrives. playToClient entries are handled on the client and
     * playToServer entries on the server.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // This string is the protocol version for every payload registered through this registrar.
        // Changing any codec's field order or types changes the wire format, which the version
        // string is meant to reflect.
        PayloadRegistrar registrar = event.registrar("1");

        // CLIENT: Daten empfangen
        registrar.playToClient(
                SyncDataPayload.TYPE,
                SyncDataPayload.STREAM_CODEC,
                (payload, context) -> RankGuiClientHandler.handleSync(payload)
        );
        // CLIENT: Sidebar-Daten empfangen
        registrar.playToClient(
                SidebarSyncPayload.TYPE,
                SidebarSyncPayload.STREAM_CODEC,
                (payload, context) -> RankSidebarClientHandler.handleSync(payload)
        );

        // SERVER: Spezifische Belohnung abholen (per Rank-ID)
        registrar.playToServer(
                ClaimRewardPayload.TYPE,
                ClaimRewardPayload.STREAM_CODEC,
                (payload, context) -> {
                    // On the server, context.player() is the player who sent the packet. The
                    // pattern match binds it as a ServerPlayer and skips the handler if it is
                    // anything else; every server handler below repeats this guard.
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The rankId comes from the client as is. claimSpecificReward reports its
                        // outcome as a status string, which formatClaimResult turns into the chat
                        // line.
                        String result = RankBoardManager.claimSpecificReward(sp, payload.rankId());
                        sp.sendSystemMessage(Component.literal(formatClaimResult(result)));
                        // The GUI is resynced whatever the result, so a claimed, refused or
                        // missing reward shows its current state at once instead of on the next
                        // tick.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Alle offenen Belohnungen auf einmal abholen
        registrar.playToServer(
                ClaimAllRewardsPayload.TYPE,
                ClaimAllRewardsPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // claimAllRewards returns how many rewards were claimed. For example, 3
                        // gives the green message with the count 3, and 0 gives the gray notice
                        // that nothing was open.
                        int count = RankBoardManager.claimAllRewards(sp);
                        String msg = count > 0
                                ? "§a✔ " + count + " Belohnung(en) abgeholt!"
                                : "§7Du hast keine offenen Belohnungen zum Abholen.";
                        sp.sendSystemMessage(Component.literal(msg));
                        // The sync is sent even when nothing was claimed, so the GUI always
                        // matches the server after the button press.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Scoreboard toggle
        registrar.playToServer(
                ToggleScoreboardPayload.TYPE,
                ToggleScoreboardPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // Only the setting is stored here and no packet is sent. The tick loop
                        // reads isBoardEnabled each second to decide whether to send sidebar data
                        // to this player.
                        RankBoardManager.setBoardEnabled(sp, payload.enabled());
                    }
                }
        );

        // SERVER: Actionbar-Auto toggle
        registrar.playToServer(
                ToggleActionbarPayload.TYPE,
                ToggleActionbarPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // Only the flag is stored; this handler sends no chat message and no sync.
                        RankBoardManager.setActionbarEnabled(sp, payload.enabled());
                    }
                }
        );

        // SERVER: Erinnerungsanzeige toggle
        registrar.playToServer(
                ToggleReminderPayload.TYPE,
                ToggleReminderPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // Like the other toggles, this just stores the client's boolean and sends
                        // no reply.
                        RankBoardManager.setReminderEnabled(sp, payload.enabled());
                    }
                }
        );

        // SERVER: GUI-Offen-Status setzen
        registrar.playToServer(
                GuiOpenStatePayload.TYPE,
                GuiOpenStatePayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // This feeds the set that onServerTick reads, so closing the GUI (open =
                        // false) ends the periodic GUI syncs for this player.
                        RankBoardManager.setGuiOpen(sp, payload.open());
                        // Beim Öffnen sofort den aktuellen Stand schicken
                        if (payload.open()) {
                            // Opening sends the data at once instead of waiting up to 20 ticks for
                            // the next periodic sync. Closing sends nothing.
                            sendSyncToPlayer(sp);
                        }
                    }
                }
        );

        // SERVER: Theme-Index speichern
        registrar.playToServer(
                SetThemePayload.TYPE,
                SetThemePayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The theme int is stored as decoded, with no range check in this handler.
                        // The following sync sends the stored value back to the client.
                        RankBoardManager.setGuiTheme(sp, payload.theme());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Sidebar-Größe setzen
        registrar.playToServer(
                SetSidebarSizePayload.TYPE,
                SetSidebarSizePayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The size int is passed through without checks in this handler.
                        RankBoardManager.setSidebarSize(sp, payload.size());
                        sendSidebarSyncToPlayer(sp); // sofort schicken damit Änderung sichtbar wird
                    }
                }
        );

        // SERVER: Sidebar-Durchsichtigkeit setzen
        registrar.playToServer(
                SetSidebarOpacityPayload.TYPE,
                SetSidebarOpacityPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The opacity is passed on unchanged and followed right away by a sidebar
                        // sync, the same as the size handler.
                        RankBoardManager.setSidebarOpacity(sp, payload.opacity());
                        sendSidebarSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Multi-Punkte ausgeben um den Multiplikator zu erhöhen
        registrar.playToServer(
                UpgradeMultiplierPayload.TYPE,
                UpgradeMultiplierPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // Three result shapes are handled: "MAX_REACHED",
                        // "NOT_ENOUGH_POINTS:<needed>:<have>", and any other string. Any other
                        // result sends no chat message, only the sync below.
                        String result = RankBoardManager.spendMultiPointsForUpgrade(sp);
                        if (result.equals("MAX_REACHED")) {
                            sp.sendSystemMessage(Component.literal(
                                    "§7Du hast bereits den maximalen Multiplikator erreicht!"));
                        } else if (result.startsWith("NOT_ENOUGH_POINTS:")) {
                            // For example, "NOT_ENOUGH_POINTS:50:12" splits into the parts
                            // "NOT_ENOUGH_POINTS", "50" and "12". The message then shows 50 as
                            // required and 12 as what the player has.
                            String[] parts = result.split(":");
                            sp.sendSystemMessage(Component.literal("§7Nicht genug Multi-Punkte! Benötigt: §f"
                                    + parts[1] + " §7(du hast " + parts[2] + ")"));
                        }
                        // nach Upgrade sofort synchronisieren
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tägliche Belohnung abholen (nur wenn Event läuft)
        registrar.playToServer(
                ClaimDailyRewardPayload.TYPE,
                ClaimDailyRewardPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The day index is taken from the client. claimDailyReward answers with
                        // "NO_EVENT", "ALREADY_CLAIMED", "NOT_ENOUGH_SHARDS:<missing>", or some
                        // other string, which gets no chat line.
                        String result = RankBoardManager.claimDailyReward(sp, payload.day());
                        if (result.equals("NO_EVENT")) {
                            sp.sendSystemMessage(Component.literal(
                                    "§7Es läuft aktuell keine Meisterschaft - die tägliche Belohnung ist nur während einer Meisterschaft verfügbar."));
                        } else if (result.equals("ALREADY_CLAIMED")) {
                            sp.sendSystemMessage(Component.literal(
                                    "§7Du hast die heutige Belohnung bereits abgeholt!"));
                        } else if (result.startsWith("NOT_ENOUGH_SHARDS:")) {
                            // For example, "NOT_ENOUGH_SHARDS:5" gives the element at index 1,
                            // "5", which the message shows as the number of shards still needed.
                            String missing = result.split(":")[1];
                            sp.sendSystemMessage(Component.literal("§7Du benötigst noch §f"
                                    + missing + " §7Erzsplitter für die heutige tägliche Belohnung!"));
                        }
                        // The sync is sent for every outcome, so the daily section of the GUI
                        // updates whether or not the claim went through.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Sidebar-Position speichern
        registrar.playToServer(
                SetSidebarPositionPayload.TYPE,
                SetSidebarPositionPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // The position is only stored. No sidebar sync is sent here, unlike the
                        // size and opacity handlers.
                        RankBoardManager.setSidebarPosition(sp, payload.x(), payload.y());
                    }
                }
        );

        // ── ADMIN PAYLOADS (alle erfordern Op-Level 2) ────────────────────────

        // SERVER: Meisterschaft starten
        registrar.playToServer(
                AdminStartPayload.TYPE,
                AdminStartPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    // Both conditions sit in one &&, so sp is bound only when the cast succeeds. A
                    // sender below permission level 2 is ignored with no message and no sync, and
                    // every admin handler below uses the same gate.
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // Only the requesting admin gets an immediate sync. Other players with the
                        // GUI open see the change on their next periodic sync.
                        RankBoardManager.startRank();
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Meisterschaft stoppen
        registrar.playToServer(
                AdminStopPayload.TYPE,
                AdminStopPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // endRank is called with false here. The admin's GUI is then refreshed the
                        // same way as after a start.
                        RankBoardManager.endRank(false);
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Zeitplan setzen
        registrar.playToServer(
                AdminSetSchedulePayload.TYPE,
                AdminSetSchedulePayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // No range checks happen in this handler; all five schedule ints reach
                        // setScheduleFromGui exactly as decoded.
                        RankBoardManager.setScheduleFromGui(payload.weekday(), payload.hour(),
                                payload.minute(), payload.durationDays(), payload.durationHours());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tägliches Item setzen
        registrar.playToServer(
                AdminSetDailyItemPayload.TYPE,
                AdminSetDailyItemPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // The day, item ID string and count are passed straight through, and the
                        // admin's GUI is resynced afterwards.
                        RankBoardManager.setDailyRewardItem(payload.day(), payload.itemId(), payload.count());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Täglichen Tag speichern
        registrar.playToServer(
                AdminSaveDailyConfigPayload.TYPE,
                AdminSaveDailyConfigPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // The five config values map one to one onto the payload fields, in the
                        // order the codec reads them.
                        RankBoardManager.saveDailyConfig(payload.day(), payload.multiPoints(),
                                payload.points(), payload.tempBonus(), payload.minOreShards());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tägliches Item hinzufügen
        registrar.playToServer(
                AdminAddDailyItemPayload.TYPE,
                AdminAddDailyItemPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // This adds an item, while AdminSetDailyItemPayload sets one. Both take
                        // the same day, item ID and count fields.
                        RankBoardManager.addDailyRewardItem(payload.day(), payload.itemId(), payload.count());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tägliches Item entfernen
        registrar.playToServer(
                AdminRemoveDailyItemPayload.TYPE,
                AdminRemoveDailyItemPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // Removal is keyed by day and item ID only, so the payload carries no
                        // count.
                        RankBoardManager.removeDailyRewardItem(payload.day(), payload.itemId());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Täglichen Tag leeren
        registrar.playToServer(
                AdminClearDailyPayload.TYPE,
                AdminClearDailyPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // This clears the whole day given by payload.day() in one call.
                        RankBoardManager.clearDailyDay(payload.day());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Meisterschaft-Belohnungsitem hinzufügen
        registrar.playToServer(
                AdminAddTierItemPayload.TYPE,
                AdminAddTierItemPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // The tier works like the day key in the daily item handlers, with the
                        // same item ID and count pass-through.
                        RankBoardManager.addRewardItem(payload.tier(), payload.itemId(), payload.count());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Meisterschaft-Belohnungsitem entfernen
        registrar.playToServer(
                AdminRemoveTierItemPayload.TYPE,
                AdminRemoveTierItemPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // The tier reward removal is keyed by tier and item ID, like the daily
                        // removal.
                        RankBoardManager.removeRewardItem(payload.tier(), payload.itemId());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tier-Multi-Punkte setzen
        registrar.playToServer(
                AdminSetTierMpPayload.TYPE,
                AdminSetTierMpPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // This sets the multi-point value for one tier; the result is seen through
                        // the following GUI sync.
                        RankBoardManager.setTierMultiPoints(payload.tier(), payload.multiPoints());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Meisterschaft-Grenze setzen (mit Warnung)
        registrar.playToServer(
                AdminSetTierThresholdPayload.TYPE,
                AdminSetTierThresholdPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // setTierThreshold returns a string. When it begins with "WARNUNG:" the
                        // admin sees it in red and it is stored under their UUID.
                        String result = RankBoardManager.setTierThreshold(payload.tier(), payload.points());
                        if (result.startsWith("WARNUNG:")) {
                            // Warnung anzeigen und für den Spieler merken
                            sp.sendSystemMessage(Component.literal("§c" + result));
                            // The whole result string, prefix included, is stored as this admin's
                            // warning.
                            RankBoardManager.setTierThresholdWarning(sp.getUUID(), result);
                        } else {
                            // Keine Warnung nötig → evtl. alte Warnung löschen
                            RankBoardManager.setTierThresholdWarning(sp.getUUID(), null);
                        }
                        // Passing null above replaces any earlier warning for this admin, so a
                        // stale warning is dropped once a threshold is set without one.
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Tages-Intervall setzen
        registrar.playToServer(
                AdminSetDailyIntervalPayload.TYPE,
                AdminSetDailyIntervalPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // Hours and minutes are passed separately to setDailyInterval, which
                        // receives them as decoded.
                        RankBoardManager.setDailyInterval(payload.hours(), payload.minutes());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Multiplikator-Grenze hinzufügen oder aktualisieren
        registrar.playToServer(
                AdminSetThresholdPayload.TYPE,
                AdminSetThresholdPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // addThreshold is given both the multiplier and the points.
                        RankBoardManager.addThreshold(payload.multiplier(), payload.points());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Multiplikator-Grenze löschen
        registrar.playToServer(
                AdminRemoveThresholdPayload.TYPE,
                AdminRemoveThresholdPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                        // Deletion is keyed by the multiplier alone.
                        RankBoardManager.removeThreshold(payload.multiplier());
                        sendSyncToPlayer(sp);
                    }
                }
        );

        // SERVER: Hub-Top-Daten anfragen
        registrar.playToServer(
                HubTopRequestPayload.TYPE,
                HubTopRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    var player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        // This request has no permission check, so any player can ask for it. The
                        // reply is built for the requesting player and goes only to them, as a
                        // HubTopDataPayload.
                        PacketDistributor.sendToPlayer(sp, new HubTopDataPayload(
                                RankBoardManager.buildHubTopJson(sp)));
                    }
                }
        );

        // CLIENT: Hub-Top-Daten empfangen
        registrar.playToClient(
                HubTopDataPayload.TYPE,
                HubTopDataPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The JSON is passed on only when the mod with this ID is loaded. Otherwise
                    // the packet is received and dropped.
                    if (ModList.get().isLoaded("buddelgui")) {
                        RankHubIntegration.acceptData(payload.json());
                    }
                }
        );
    }

    // ── Hilfsmethoden ─────────────────────────────────────────────────────────

    private static String formatClaimResult(String result) {
        // Two codes share one gray "not available" text. "ALREADY_CLAIMED" gets a red line, and
        // "OK:" results carry three fields separated by colons.
        if (result.equals("NOT_PARTICIPATED") || result.equals("NOT_FOUND")) {
            return "§7Diese Belohnung ist nicht (mehr) verfügbar.";
        } else if (result.equals("ALREADY_CLAIMED")) {
            return "§cDu hast deine Belohnung für diese Meisterschaft bereits abgeholt!";
        } else if (result.startsWith("OK:")) {
            // For example, "OK:2:1500:3" splits into the parts "OK", "2", "1500" and "3". The
            // message then shows place 2, 1500 points and an x3 bonus.
            String[] parts = result.split(":");
            return "§a✔ Belohnung abgeholt! §7(Platz " + parts[1]
                    + ", " + parts[2] + " Punkte, x" + parts[3] + " Bonus)";
        }
        // Any other result is shown raw behind the gray color code, so new status strings still
        // reach the player.
        return "§7" + result;
    }

    // SERVER -> CLIENT: GUI-Daten synchronisieren
    public static void sendSyncToPlayer(ServerPlayer player) {
        // The JSON is built per player, so each recipient gets their own view of the data.
        String json = RankBoardManager.buildSyncJson(player);
        // forceOpen false only updates a GUI the client already shows. sendSyncAndOpenGui sends
        // the same JSON with true.
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, false));
    }

    // SERVER -> CLIENT: GUI-Daten synchronisieren UND GUI remote öffnen
    public static void sendSyncAndOpenGui(ServerPlayer player) {
        // Same JSON as sendSyncToPlayer. The only difference is the forceOpen flag below.
        String json = RankBoardManager.buildSyncJson(player);
        // The true flag is carried to RankGuiClientHandler.handleSync together with the JSON.
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, true));
    }

    // SERVER -> CLIENT: Sidebar-Daten senden
    public static void sendSidebarSyncToPlayer(ServerPlayer player) {
        // The sidebar JSON comes from buildSidebarJson, which is separate from the GUI JSON, so
        // the two payloads can be sent on different schedules.
        String json = RankBoardManager.buildSidebarJson(player);
        // Used each second by the tick loop and right after size or opacity changes.
        PacketDistributor.sendToPlayer(player, new SidebarSyncPayload(json));
    }

    // ── Payloads ──────────────────────────────────────────────────────────────

    // SERVER -> CLIENT: Daten-Sync (GUI)
    public record SyncDataPayload(String json, boolean forceOpen) implements CustomPacketPayload {
        /**
         * The ID "ranksystem:rank_sync_data" is how both sides match this payload to the codec and
         * handler registered under TYPE.
         */
        public static final Type<SyncDataPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_sync_data"));

        /**
         * composite writes the fields in the order listed: the JSON string first, then the
         * boolean. It reads them back in that order and builds the record with its canonical
         * constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncDataPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, SyncDataPayload::json,
                        ByteBufCodecs.BOOL,        SyncDataPayload::forceOpen,
                        SyncDataPayload::new
                );

        /**
         * Returning TYPE lets the network layer find the codec registered for this payload when it
         * sends it.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // SERVER -> CLIENT: Sidebar-Sync
    public record SidebarSyncPayload(String json) implements CustomPacketPayload {
        /**
         * The sidebar data travels under its own ID, separate from the GUI sync.
         */
        public static final Type<SidebarSyncPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_sidebar_sync"));

        /**
         * A single UTF-8 string field: the whole sidebar state travels as one JSON text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SidebarSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, SidebarSyncPayload::json,
                        SidebarSyncPayload::new
                );

        /**
         * Like every payload here, this returns its own static TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Eigene Belohnung per rankId abholen
    public record ClaimRewardPayload(long rankId) implements CustomPacketPayload {
        /**
         * Carries the rank ID whose reward the player wants to claim.
         */
        public static final Type<ClaimRewardPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_claim_reward"));

        /**
         * VAR_LONG uses fewer bytes for small non-negative values, which keeps typical IDs short
         * on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimRewardPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_LONG, ClaimRewardPayload::rankId,
                        ClaimRewardPayload::new
                );

        /**
         * Returns the static TYPE, as in every payload in this class.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Alle offenen Belohnungen abholen
    public record ClaimAllRewardsPayload() implements CustomPacketPayload {
        /**
         * A payload with no fields: arriving is the whole request.
         */
        public static final Type<ClaimAllRewardsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_claim_all_rewards"));

        /**
         * A unit codec writes no bytes and decodes to this one shared instance. Because the record
         * has no components, every instance equals it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimAllRewardsPayload> STREAM_CODEC =
                StreamCodec.unit(new ClaimAllRewardsPayload());

        /**
         * The server handler matches this payload through this TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Scoreboard an/aus
    public record ToggleScoreboardPayload(boolean enabled) implements CustomPacketPayload {
        /**
         * The boolean holds the wanted state rather than a flip request, so sending it twice
         * leaves the same result.
         */
        public static final Type<ToggleScoreboardPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_toggle_scoreboard"));

        /**
         * BOOL uses one byte on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleScoreboardPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, ToggleScoreboardPayload::enabled,
                        ToggleScoreboardPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Actionbar-Auto an/aus
    public record ToggleActionbarPayload(boolean enabled) implements CustomPacketPayload {
        /**
         * Same shape as the scoreboard toggle, under a separate ID, so the two switches are stored
         * independently.
         */
        public static final Type<ToggleActionbarPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_toggle_actionbar"));

        /**
         * One boolean, encoded the same way as the other toggles.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleActionbarPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, ToggleActionbarPayload::enabled,
                        ToggleActionbarPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Erinnerungsanzeige an/aus
    public record ToggleReminderPayload(boolean enabled) implements CustomPacketPayload {
        /**
         * The third toggle of the same one-boolean form, for the reminder display.
         */
        public static final Type<ToggleReminderPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_toggle_reminder"));

        /**
         * Decodes one boolean into the record's enabled component.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleReminderPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, ToggleReminderPayload::enabled,
                        ToggleReminderPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: GUI wurde geöffnet/geschlossen
    public record GuiOpenStatePayload(boolean open) implements CustomPacketPayload {
        /**
         * true means the GUI was opened and false that it was closed. The server handler uses it
         * to keep the set that limits periodic GUI syncs.
         */
        public static final Type<GuiOpenStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_gui_open_state"));

        /**
         * One boolean field, read back into open.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GuiOpenStatePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, GuiOpenStatePayload::open,
                        GuiOpenStatePayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Theme-Index speichern
    public record SetThemePayload(int theme) implements CustomPacketPayload {
        /**
         * The theme is a plain index int, which the server stores and returns through the GUI
         * sync.
         */
        public static final Type<SetThemePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_set_theme"));

        /**
         * VAR_INT is short for small non-negative ints; a negative value still round-trips but
         * takes five bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetThemePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SetThemePayload::theme,
                        SetThemePayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Sidebar-Größe setzen
    public record SetSidebarSizePayload(int size) implements CustomPacketPayload {
        /**
         * The sidebar size as one int; the handler answers with a sidebar sync, not a GUI sync.
         */
        public static final Type<SetSidebarSizePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_set_sidebar_size"));

        /**
         * One VAR_INT field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarSizePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SetSidebarSizePayload::size,
                        SetSidebarSizePayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Sidebar-Durchsichtigkeit setzen
    public record SetSidebarOpacityPayload(int opacity) implements CustomPacketPayload {
        /**
         * The opacity as one int, handled the same way as the size.
         */
        public static final Type<SetSidebarOpacityPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_set_sidebar_opacity"));

        /**
         * One VAR_INT field read into opacity.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarOpacityPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SetSidebarOpacityPayload::opacity,
                        SetSidebarOpacityPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Multi-Punkte ausgeben um den Multiplikator zu erhöhen
    public record UpgradeMultiplierPayload() implements CustomPacketPayload {
        /**
         * A payload with no fields; the server works out the cost and the outcome on its own.
         */
        public static final Type<UpgradeMultiplierPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_upgrade_multiplier"));

        /**
         * Unit codec: nothing is written, and decoding gives the shared empty instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UpgradeMultiplierPayload> STREAM_CODEC =
                StreamCodec.unit(new UpgradeMultiplierPayload());

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tägliche Belohnung für bestimmten Tag abholen
    // Sicherheitsprüfung: nur wenn das Event gerade läuft UND noch nicht geclaimt
    public record ClaimDailyRewardPayload(int day) implements CustomPacketPayload {
        /**
         * Only the day index crosses the wire; whether the claim is allowed is checked by
         * claimDailyReward on the server.
         */
        public static final Type<ClaimDailyRewardPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_claim_daily_reward"));

        /**
         * One VAR_INT field holding the day.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimDailyRewardPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, ClaimDailyRewardPayload::day,
                        ClaimDailyRewardPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Sidebar-Position speichern
    public record SetSidebarPositionPayload(int x, int y) implements CustomPacketPayload {
        /**
         * Screen coordinates for the sidebar, stored on the server without a reply packet.
         */
        public static final Type<SetSidebarPositionPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_set_sidebar_position"));

        /**
         * x is written before y and read back in that order. Swapping the two lines would swap the
         * coordinates between sides built differently.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSidebarPositionPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SetSidebarPositionPayload::x,
                        ByteBufCodecs.VAR_INT, SetSidebarPositionPayload::y,
                        SetSidebarPositionPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ── ADMIN PAYLOADS (Server prüft hasPermissions(2) vor Ausführung) ────────

    // CLIENT -> SERVER: Meisterschaft starten
    public record AdminStartPayload() implements CustomPacketPayload {
        /**
         * A payload with no fields; only the permission check in its handler decides whether it
         * has any effect.
         */
        public static final Type<AdminStartPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_start"));

        /**
         * Unit codec, so a start request is zero bytes of payload data.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminStartPayload> STREAM_CODEC =
                StreamCodec.unit(new AdminStartPayload());

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Meisterschaft stoppen
    public record AdminStopPayload() implements CustomPacketPayload {
        /**
         * The stop request also has no fields; the server decides the argument it passes to
         * endRank.
         */
        public static final Type<AdminStopPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_stop"));

        /**
         * Unit codec, like the start request.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminStopPayload> STREAM_CODEC =
                StreamCodec.unit(new AdminStopPayload());

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Zeitplan setzen
    public record AdminSetSchedulePayload(int weekday, int hour, int minute, int durationDays, int durationHours) implements CustomPacketPayload {
        /**
         * Five schedule ints travel together, so one packet updates the whole schedule.
         */
        public static final Type<AdminSetSchedulePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_schedule"));

        /**
         * The five VAR_INT fields are written and read in declaration order; the handler passes
         * them to setScheduleFromGui in that same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetSchedulePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetSchedulePayload::weekday,
                        ByteBufCodecs.VAR_INT, AdminSetSchedulePayload::hour,
                        ByteBufCodecs.VAR_INT, AdminSetSchedulePayload::minute,
                        ByteBufCodecs.VAR_INT, AdminSetSchedulePayload::durationDays,
                        ByteBufCodecs.VAR_INT, AdminSetSchedulePayload::durationHours,
                        AdminSetSchedulePayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tägliches Item setzen
    public record AdminSetDailyItemPayload(int day, String itemId, int count) implements CustomPacketPayload {
        /**
         * A day, an item ID string and a count; this sets an item, while the add variant adds one.
         */
        public static final Type<AdminSetDailyItemPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_daily_item"));

        /**
         * Field order on the wire is day, item ID, count.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetDailyItemPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetDailyItemPayload::day,
                        ByteBufCodecs.STRING_UTF8, AdminSetDailyItemPayload::itemId,
                        ByteBufCodecs.VAR_INT, AdminSetDailyItemPayload::count,
                        AdminSetDailyItemPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Täglichen Tag speichern
    public record AdminSaveDailyConfigPayload(int day, int multiPoints, int points, int tempBonus, int minOreShards) implements CustomPacketPayload {
        /**
         * The ID path uses the short form "cfg"; the path string only has to be unique within this
         * namespace.
         */
        public static final Type<AdminSaveDailyConfigPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_save_daily_cfg"));

        /**
         * Five VAR_INT fields in the order day, multiPoints, points, tempBonus, minOreShards, the
         * same order used for saveDailyConfig.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSaveDailyConfigPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSaveDailyConfigPayload::day,
                        ByteBufCodecs.VAR_INT, AdminSaveDailyConfigPayload::multiPoints,
                        ByteBufCodecs.VAR_INT, AdminSaveDailyConfigPayload::points,
                        ByteBufCodecs.VAR_INT, AdminSaveDailyConfigPayload::tempBonus,
                        ByteBufCodecs.VAR_INT, AdminSaveDailyConfigPayload::minOreShards,
                        AdminSaveDailyConfigPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tägliches Item hinzufügen
    public record AdminAddDailyItemPayload(int day, String itemId, int count) implements CustomPacketPayload {
        /**
         * Same fields as AdminSetDailyItemPayload, under a separate ID, so the server can tell
         * adding from setting.
         */
        public static final Type<AdminAddDailyItemPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_add_daily_item"));

        /**
         * Day, item ID and count, in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminAddDailyItemPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminAddDailyItemPayload::day,
                        ByteBufCodecs.STRING_UTF8, AdminAddDailyItemPayload::itemId,
                        ByteBufCodecs.VAR_INT, AdminAddDailyItemPayload::count,
                        AdminAddDailyItemPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tägliches Item entfernen
    public record AdminRemoveDailyItemPayload(int day, String itemId) implements CustomPacketPayload {
        /**
         * Removal needs only the day and the item ID, so there is no count field.
         */
        public static final Type<AdminRemoveDailyItemPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_remove_daily_item"));

        /**
         * The day is read first, then the UTF-8 item ID.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminRemoveDailyItemPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminRemoveDailyItemPayload::day,
                        ByteBufCodecs.STRING_UTF8, AdminRemoveDailyItemPayload::itemId,
                        AdminRemoveDailyItemPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Täglichen Tag leeren
    public record AdminClearDailyPayload(int day) implements CustomPacketPayload {
        /**
         * Only the day is sent; the server clears everything stored for it.
         */
        public static final Type<AdminClearDailyPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_clear_daily"));

        /**
         * One VAR_INT field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminClearDailyPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminClearDailyPayload::day,
                        AdminClearDailyPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Meisterschaft-Belohnungsitem hinzufügen
    public record AdminAddTierItemPayload(int tier, String itemId, int count) implements CustomPacketPayload {
        /**
         * Keyed by tier rather than day, but otherwise laid out like the daily item payloads.
         */
        public static final Type<AdminAddTierItemPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_add_tier_item"));

        /**
         * The tier is read first, then the item ID and the count.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminAddTierItemPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminAddTierItemPayload::tier,
                        ByteBufCodecs.STRING_UTF8, AdminAddTierItemPayload::itemId,
                        ByteBufCodecs.VAR_INT, AdminAddTierItemPayload::count,
                        AdminAddTierItemPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Meisterschaft-Belohnungsitem entfernen
    public record AdminRemoveTierItemPayload(int tier, String itemId) implements CustomPacketPayload {
        /**
         * Tier and item ID only, like the daily removal.
         */
        public static final Type<AdminRemoveTierItemPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_remove_tier_item"));

        /**
         * Two fields: the tier, then the UTF-8 item ID.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminRemoveTierItemPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminRemoveTierItemPayload::tier,
                        ByteBufCodecs.STRING_UTF8, AdminRemoveTierItemPayload::itemId,
                        AdminRemoveTierItemPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tier-Multi-Punkte setzen
    public record AdminSetTierMpPayload(int tier, int multiPoints) implements CustomPacketPayload {
        /**
         * The tier and its new multi-point value.
         */
        public static final Type<AdminSetTierMpPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_tier_mp"));

        /**
         * Two VAR_INT fields: the tier, then the multi-points.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetTierMpPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetTierMpPayload::tier,
                        ByteBufCodecs.VAR_INT, AdminSetTierMpPayload::multiPoints,
                        AdminSetTierMpPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Hub-Top-Daten vom Server anfragen
    public record HubTopRequestPayload() implements CustomPacketPayload {
        /**
         * An empty request; the server's reply is a HubTopDataPayload sent only to the requester.
         */
        public static final Type<HubTopRequestPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_hub_top_request"));

        /**
         * Unit codec, so the request carries no data.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HubTopRequestPayload> STREAM_CODEC =
                StreamCodec.unit(new HubTopRequestPayload());

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // SERVER -> CLIENT: Hub-Top-Daten (JSON)
    public record HubTopDataPayload(String json) implements CustomPacketPayload {
        /**
         * The reply to HubTopRequestPayload, holding JSON built for the requesting player.
         */
        public static final Type<HubTopDataPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_hub_top_data"));

        /**
         * One UTF-8 string with the whole JSON text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HubTopDataPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, HubTopDataPayload::json,
                        HubTopDataPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Meisterschaft-Grenze setzen
    public record AdminSetTierThresholdPayload(int tier, int points) implements CustomPacketPayload {
        /**
         * The tier and the point threshold to set for it; the server may answer with a "WARNUNG:"
         * text.
         */
        public static final Type<AdminSetTierThresholdPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_tier_threshold"));

        /**
         * The tier first, then the points.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetTierThresholdPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetTierThresholdPayload::tier,
                        ByteBufCodecs.VAR_INT, AdminSetTierThresholdPayload::points,
                        AdminSetTierThresholdPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Tages-Intervall setzen
    public record AdminSetDailyIntervalPayload(int hours, int minutes) implements CustomPacketPayload {
        /**
         * The interval is sent as hours and minutes, not as one total.
         */
        public static final Type<AdminSetDailyIntervalPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_daily_interval"));

        /**
         * Hours first, then minutes, both as VAR_INT.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetDailyIntervalPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetDailyIntervalPayload::hours,
                        ByteBufCodecs.VAR_INT, AdminSetDailyIntervalPayload::minutes,
                        AdminSetDailyIntervalPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Multiplikator-Grenze hinzufügen oder aktualisieren
    public record AdminSetThresholdPayload(int multiplier, int points) implements CustomPacketPayload {
        /**
         * The multiplier and its points threshold; the handler passes both to addThreshold.
         */
        public static final Type<AdminSetThresholdPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_set_threshold"));

        /**
         * The multiplier is written before the points.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetThresholdPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminSetThresholdPayload::multiplier,
                        ByteBufCodecs.VAR_INT, AdminSetThresholdPayload::points,
                        AdminSetThresholdPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // CLIENT -> SERVER: Multiplikator-Grenze löschen
    public record AdminRemoveThresholdPayload(int multiplier) implements CustomPacketPayload {
        /**
         * Deletion is keyed by the multiplier alone, matching how removeThreshold is called.
         */
        public static final Type<AdminRemoveThresholdPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(MODID, "rank_admin_remove_threshold"));

        /**
         * One VAR_INT field holding the multiplier.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminRemoveThresholdPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, AdminRemoveThresholdPayload::multiplier,
                        AdminRemoveThresholdPayload::new
                );

        /**
         * Returns this payload's TYPE.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
