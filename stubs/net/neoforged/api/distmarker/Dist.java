package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's physical sides. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
