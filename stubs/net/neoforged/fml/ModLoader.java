package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for FML's loader: finds each mod through META-INF/neoforge.mods.toml, constructs its @Mod class with
 * its mod bus and container, and registers its @EventBusSubscriber classes. Mods load once per JVM, as in the game.
 */
public final class ModLoader {
    /** Mods the host provides as stand-ins, loaded beside the real ones. */
    private static final List<String> STAND_IN_MODS = List.of("minecraft", "neoforge", "ftbquests", "architectury", "webhook", "buddelgui");

    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();

    private ModLoader() {
    }

    public static synchronized boolean isLoaded() {
        return !CONTAINERS.isEmpty();
    }

    /** Loads every mod on the class path, with its config files in the given folder. */
    public static synchronized void load(Path configDir) {
        if (isLoaded()) return;
        STAND_IN_MODS.forEach(ModList.get()::add);
        try {
            Files.createDirectories(configDir);
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                loadModsOf(url, configDir);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Mods could not be loaded", e);
        }
    }

    /** Posts an event on every mod bus, as FML does for the loading stages. */
    public static synchronized <T extends Event & IModBusEvent> void postModBusEvent(T event) {
        MOD_BUSES.forEach(bus -> bus.post(event));
    }

    public static synchronized List<ModContainer> getContainers() {
        return List.copyOf(CONTAINERS);
    }

    private static void loadModsOf(URL modsToml, Path configDir) throws IOException {
        Config toml;
        try (InputStream in = modsToml.openStream()) {
            toml = new TomlParser().parse(in);
        }
        List<String> classNames = classNamesBeside(modsToml);
        List<Config> mods = toml.get("mods");
        for (Config mod : mods) {
            String modId = mod.get("modId");
            ModList.get().add(modId);
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, configDir);
            MOD_BUSES.add(modBus);
            CONTAINERS.add(container);
            Class<?> modClass = null;
            for (String name : classNames) {
                Class<?> type = classFor(name);
                Mod annotation = type == null ? null : type.getAnnotation(Mod.class);
                if (annotation != null && annotation.value().equals(modId)) modClass = type;
            }
            if (modClass == null) throw new IllegalStateException("No @Mod class for mod id " + modId);
            construct(modClass, modBus, container);
            String modPackage = modClass.getPackageName() + ".";
            for (String name : classNames) {
                if (!name.startsWith(modPackage)) continue;
                Class<?> type = classFor(name);
                // The sides listed in @EventBusSubscriber are not checked here, so a subscriber
                // limited to one side is registered on both; FML skips subscribers whose sides
                // exclude the running one.
                if (type != null && type.isAnnotationPresent(EventBusSubscriber.class)) registerSubscriber(type, modBus);
            }
        }
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            // Only a public constructor taking exactly a mod bus and a container is used here,
            // unlike FML, which also accepts other parameter lists, such as ones with the physical
            // side.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod class " + type.getName() + " could not be constructed", e);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            // Non-static handlers are skipped without error here, whereas NeoForge's bus rejects
            // them when a class is registered.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof RuntimeException re) throw re;
                    throw new IllegalStateException(cause);
                }
            };
            // The false argument means the annotation's receiveCanceled setting is ignored.
            bus.addListener(method.getAnnotation(SubscribeEvent.class).priority(), false, eventType, listener);
        }
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name, false, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The classes in the class path entry that holds the mods.toml. */
    private static List<String> classNamesBeside(URL modsToml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
            try (JarFile jar = new JarFile(connection.getJarFileURL().getPath())) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(n -> names.add(toClassName(n)));
            }
            return names;
        }
        Path root;
        try {
            root = Path.of(modsToml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .forEach(p -> names.add(toClassName(root.relativize(p).toString().replace('\\', '/'))));
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
