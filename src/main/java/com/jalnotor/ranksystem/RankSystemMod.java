/*
 * Entry point of the mod, built by the loader from its constructor: it hooks the two network
 * registration callbacks onto the mod event bus, registers the common config spec, enters the mod
 * id in the webhook registry and then initialises the quest bridge.
 */
package com.jalnotor.ranksystem;

import com.mg98.webhook.registry.WebhookRegistry;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(RankSystemMod.MOD_ID)
public class RankSystemMod {
    /**
     * The same id serves as the resource namespace for the sidebar icon texture.
     */
    public static final String MOD_ID = "ranksystem";
    public static final Logger LOGGER = LogUtils.getLogger();

    public RankSystemMod(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("RankSystem (eigenständiges Erzsplitter-Mod) wird initialisiert...");

        // Netzwerk-Registrierung
        modEventBus.addListener(RankNetworking::register);
        modEventBus.addListener(EventNetworking::register);

        modContainer.registerConfig(ModConfig.Type.COMMON, EventConfig.SPEC);

        // Diese Mod im Webhook-Registry eintragen
        WebhookRegistry.register(MOD_ID);

        // Quest-Anbindung initialisieren
        RankQuestBridge.init();
    }
}
