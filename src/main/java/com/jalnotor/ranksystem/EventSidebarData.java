/*
 * Parses the sidebar JSON sent by the server into public fields that the client reads directly.
 * fromJson requires "active" and fills every other top-level value from the JSON when its key is
 * present, otherwise from a default equal to the field's initializer. Each element of "entries",
 * and the optional "ownEntrySeparate" object, becomes an Entry.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lightweight parsed state of the event sidebar sent by the server.
 */
public class EventSidebarData {

    /**
     * Read from the required "active" key; unlike the other fields it has no fallback.
     */
    public boolean active;
    public String timeLine = "";
    public String remainingLine = "";
    public List<Entry> entries = new ArrayList<>();
    /** Additional entry for the own player, null if not sent. */
    public Entry ownEntrySeparate;
    /** Active GUI theme. */
    public int guiTheme = 0;
    /** Sidebar panel size. */
    public int sidebarSize = 1;
    /** Sidebar opacity level. */
    public int sidebarOpacity = 2;
    /** Custom sidebar X position. -1 = default. */
    public int posX = -1;
    /** Custom sidebar Y position. -1 = default. */
    public int posY = -1;

    /**
     * One ranking row; rank, name and points must be present in the JSON, while multiplier falls
     * back to 1.
     */
    public static class Entry {
        public int rank;
        public String name;
        public int points;
        /** Player's active multiplier for the event (1 = no bonus). */
        public int multiplier = 1;
    }

    /**
     * Throws if the text is not valid JSON or not an object; a missing "active" key, or a missing
     * rank, name or points in an entry, also makes the parse fail.
     */
    public static EventSidebarData fromJson(String json) {
        EventSidebarData data = new EventSidebarData();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();

        data.active = root.get("active").getAsBoolean();
        data.timeLine = root.has("timeLine") ? root.get("timeLine").getAsString() : "";
        data.remainingLine = root.has("remainingLine") ? root.get("remainingLine").getAsString() : "";
        // Each fallback repeats the field's initializer, e.g. an absent "posX" leaves -1, which
        // marks the default position.
        data.guiTheme      = root.has("guiTheme")      ? root.get("guiTheme").getAsInt()      : 0;
        data.sidebarSize    = root.has("sidebarSize")    ? root.get("sidebarSize").getAsInt()    : 1;
        data.sidebarOpacity = root.has("sidebarOpacity") ? root.get("sidebarOpacity").getAsInt() : 2;
        data.posX           = root.has("posX")           ? root.get("posX").getAsInt()           : -1;
        data.posY           = root.has("posY")           ? root.get("posY").getAsInt()           : -1;

        // Entries keep the array's order; an absent "entries" key leaves the list empty rather
        // than null.
        if (root.has("entries")) {
            JsonArray arr = root.getAsJsonArray("entries");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject o = arr.get(i).getAsJsonObject();
                Entry e = new Entry();
                e.rank = o.get("rank").getAsInt();
                e.name = o.get("name").getAsString();
                e.points = o.get("points").getAsInt();
                e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
                data.entries.add(e);
            }
        }

        // Parsed like a list entry; when the key is absent the field stays null.
        if (root.has("ownEntrySeparate")) {
            JsonObject o = root.getAsJsonObject("ownEntrySeparate");
            Entry e = new Entry();
            e.rank = o.get("rank").getAsInt();
            e.name = o.get("name").getAsString();
            e.points = o.get("points").getAsInt();
            e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
            data.ownEntrySeparate = e;
        }

        return data;
    }
}
