package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat text: literal or translatable text with styles and appended parts. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    /** The plain text: translated, with arguments and appended parts filled in. */
    String getString();

    MutableComponent copy();
}
