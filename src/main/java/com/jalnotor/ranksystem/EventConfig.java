package com.jalnotor.ranksystem;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config für Discord-bezogene Einstellungen des Event Boards.
 *
 * Discord ist standardmäßig deaktiviert (sowohl der Webhook als auch der Bot).
 *
 * Zwei Modi stehen zur Auswahl:
 *  1) Einfacher Webhook (DISCORD_WEBHOOK_*): funktioniert direkt ohne Bot.
 *  2) Discord-Bot (DISCORD_BOT_*): benötigt einen Bot-Account mit Berechtigung im Ziel-Channel,
 *     kann die Nachricht zusätzlich "veröffentlichen" (Crosspost an Follower-Server) - das geht
 *     nur mit einem echten Bot-Account, nicht über einen blanken Webhook.
 */
public class EventConfig {
    /**
     * All values are defined once in the static block. Reading a value with get() before the
     * config file has loaded fails.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_WEBHOOK_URL;
    public static final ModConfigSpec.BooleanValue DISCORD_WEBHOOK_ENABLED;

    public static final ModConfigSpec.BooleanValue DISCORD_BOT_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_BOT_TOKEN;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_BOT_CHANNEL_ID;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push and pop create the [discord] and [discordBot] sections. Moving a key to another
        // section makes existing files fall back to its default.
        builder.push("discord");
        DISCORD_WEBHOOK_ENABLED = builder
                .comment("Ob Discord-Benachrichtigungen (Event-Ende, Schwellen-Erreichung) ueberhaupt gesendet werden sollen.")
                .define("webhookEnabled", false);
        DISCORD_WEBHOOK_URL = builder
                .comment(
                        "Discord-Webhook-URL fuer Event-Benachrichtigungen.",
                        "Leer lassen oder webhookEnabled auf false setzen, um Discord-Nachrichten komplett zu deaktivieren.",
                        "Eine Webhook-URL erstellst du in Discord unter Servereinstellungen -> Integrationen -> Webhooks."
                )
                .define("webhookUrl", "");
        builder.pop();

        builder.push("discordBot");
        DISCORD_BOT_ENABLED = builder
                .comment(
                        "Ob die Event-Nachrichten zusaetzlich ueber einen echten Discord-Bot gesendet werden",
                        "sollen, statt (oder zusaetzlich zu) dem normalen Webhook. NUR der Bot-Modus kann",
                        "Nachrichten in einem Ankuendigungskanal automatisch 'veroeffentlichen' (Crosspost an",
                        "Follower-Server) - ein normaler Webhook kann das technisch nicht."
                )
                .define("botEnabled", false);
        DISCORD_BOT_TOKEN = builder
                .comment(
                        "Bot-Token deines Discord-Bots (Discord Developer Portal -> Applications -> Bot -> Token).",
                        "ACHTUNG: Dieser Token ist sensibel wie ein Passwort - niemals oeffentlich teilen!",
                        "Der Bot braucht in deinem Server die Berechtigungen 'Nachrichten senden' und",
                        "'Nachrichten verwalten' im Ziel-Channel, um Crosspost (Veroeffentlichen) nutzen zu koennen."
                )
                .define("botToken", "");
        DISCORD_BOT_CHANNEL_ID = builder
                .comment(
                        "Die Channel-ID des Discord-Kanals (muss ein Ankuendigungskanal sein, damit das",
                        "automatische Veroeffentlichen/Crossposten an Follower-Server funktioniert).",
                        "Channel-ID bekommst du mit aktiviertem Entwicklermodus per Rechtsklick -> ID kopieren."
                )
                .define("botChannelId", "");
        builder.pop();

        // build must come after every define and after each push has its pop.
        SPEC = builder.build();
    }

    /**
     * Liefert die konfigurierte Webhook-URL oder null, wenn Discord nicht aktiv ist.
     * Discord ist standardmäßig deaktiviert - es muss explizit webhookEnabled gesetzt
     * UND eine gültige URL eingetragen sein.
     */
    public static String getWebhookUrlOrNull() {
        // The disabled flag wins even when a URL is set.
        if (!DISCORD_WEBHOOK_ENABLED.get()) return null;
        String url = DISCORD_WEBHOOK_URL.get();
        // A whitespace-only value such as "  " counts as unset.
        if (url == null || url.isBlank()) return null;
        return url;
    }

    /** True, wenn der Bot-Modus aktiv ist UND ein Token + Channel-ID eingetragen wurden. */
    public static boolean isBotEnabled() {
        if (!DISCORD_BOT_ENABLED.get()) return false;
        String token = DISCORD_BOT_TOKEN.get();
        String channelId = DISCORD_BOT_CHANNEL_ID.get();
        // All three conditions must hold. A blank token or a blank channel ID keeps bot mode off
        // even when botEnabled is true.
        return token != null && !token.isBlank() && channelId != null && !channelId.isBlank();
    }

    /**
     * Returns the raw value without the enabled or blank checks done by isBotEnabled.
     */
    public static String getBotToken() {
        return DISCORD_BOT_TOKEN.get();
    }

    public static String getBotChannelId() {
        return DISCORD_BOT_CHANNEL_ID.get();
    }
}
