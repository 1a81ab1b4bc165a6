/** Stand-in for the Webhook mod's registry: records which mods may send through it. */
package com.mg98.webhook.registry;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebhookRegistry {
    private static final Set<String> MODS = ConcurrentHashMap.newKeySet();

    public static void register(String modId) {
        MODS.add(modId);
    }

    public static boolean isRegistered(String modId) {
        return MODS.contains(modId);
    }
}
