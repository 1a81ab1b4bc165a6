package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for FML's container of one loaded mod: its id and its config files in the config folder. */
public class ModContainer {
    private final String modId;
    private final Path configDir;
    private final List<Runnable> configLoaders = new ArrayList<>();

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    /** Loads or creates `config/<modid>-<type>.toml` for the spec. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = configDir.resolve(modId + "-" + type.extension() + ".toml");
        Runnable loader = () -> spec.load(file);
        loader.run();
        configLoaders.add(loader);
    }

    /** Reads the config files again, as FML does when one changes on disk. */
    public void reloadConfigs() {
        configLoaders.forEach(Runnable::run);
    }
}
