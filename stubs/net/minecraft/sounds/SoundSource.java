package net.minecraft.sounds;

/** Stand-in for Minecraft's sound categories (volume sliders). */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
