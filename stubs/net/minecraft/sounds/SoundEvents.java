package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's vanilla sound events the mod plays. */
public class SoundEvents {
    public static final SoundEvent CHEST_OPEN = register("block.chest.open");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");

    private static SoundEvent register(String path) {
        // These are not entered in any registry, unlike Minecraft's sound events.
        return new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
