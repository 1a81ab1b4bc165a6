package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Stand-in for Minecraft's input constants: keys by type, code and name ("key.keyboard.j"). */
public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> BY_CODE = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            define(String.valueOf(c), Character.toUpperCase(c));
        }
        for (int i = 0; i <= 9; i++) {
            define(String.valueOf(i), '0' + i);
            define("keypad." + i, 320 + i);
        }
        for (int i = 1; i <= 25; i++) {
            define("f" + i, 289 + i);
        }
        define("space", 32);
        define("apostrophe", 39);
        define("comma", 44);
        define("minus", 45);
        define("period", 46);
        define("slash", 47);
        define("semicolon", 59);
        define("equal", 61);
        define("left.bracket", 91);
        define("backslash", 92);
        define("right.bracket", 93);
        define("grave.accent", 96);
        define("escape", KEY_ESCAPE);
        define("enter", 257);
        define("tab", 258);
        define("backspace", KEY_BACKSPACE);
        define("insert", 260);
        define("delete", 261);
        define("right", 262);
        define("left", 263);
        define("down", 264);
        define("up", 265);
        define("page.up", 266);
        define("page.down", 267);
        define("home", 268);
        define("end", 269);
        define("caps.lock", 280);
        define("left.shift", 340);
        define("left.control", 341);
        define("left.alt", 342);
        define("right.shift", 344);
        define("right.control", 345);
        define("right.alt", 346);
    }

    public static final Key UNKNOWN = new Key("key.keyboard.unknown", -1);

    private static void define(String shortName, int code) {
        Key key = new Key("key.keyboard." + shortName, code);
        BY_NAME.put(key.getName(), key);
        BY_CODE.put(code, key);
    }

    /** The key with this name: "key.keyboard.j", or short forms like "J", "ESCAPE", "page.up". */
    public static Key getKey(String name) {
        // Short names such as "ESCAPE" or "page_up" are lowercased and widened to
        // "key.keyboard.escape" or "key.keyboard.page.up" here; Minecraft's getKey looks up the
        // name exactly as given and does not expand short forms.
        String lower = name.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("key.")) {
            lower = "key.keyboard." + lower.replace('_', '.');
        }
        Key key = BY_NAME.get(lower);
        if (key == null && !lower.equals(UNKNOWN.getName())) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        return key == null ? UNKNOWN : key;
    }

    /**
     * Only KEYSYM exists in this stub; Minecraft's type also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM;

        /** The key of this type with that code; codes outside the named keys are unknown. */
        public Key getOrCreate(int code) {
            // A code with no named key gives UNKNOWN in this stub; Minecraft's getOrCreate makes
            // and caches a new key for any code.
            return BY_CODE.getOrDefault(code, UNKNOWN);
        }
    }

    public static final class Key {
        private final String name;
        private final int value;

        Key(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Keys are compared by code alone here; Minecraft's keys also compare their type.
            return o instanceof Key other && other.value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
