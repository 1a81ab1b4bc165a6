package net.neoforged.fml.config;

/** Stand-in for FML's config types; each gives the file name `<modid>-<type>.toml`. */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
