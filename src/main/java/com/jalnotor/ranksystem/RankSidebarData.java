/*
 * Holds the data for the HUD leaderboard overlay, filled from server JSON by fromJson. Only active
 * is required at the top level. Every other top-level key falls back to the same value as its
 * field initializer. List entries and ownEntrySeparate are parsed with the same per-entry rules,
 * and ownEntrySeparate remains null when the key is missing.
 */
package com.jalnotor.ranksystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Daten für die HUD-Overlay-Rangliste (Client-seitig). */
public class RankSidebarData {

    public boolean active;
    /** Rundenende in epoch-ms; 0, falls nicht gesendet. */
    public long endTime = 0;
    /** Start der nächsten Runde in epoch-ms; 0, falls nicht gesendet. */
    public long pendingStartTime = 0;
    /**
     * Stays empty when the entries key is absent.
     */
    public List<Entry> entries = new ArrayList<>();
    /** Eigener Eintrag, separat von den übrigen Einträgen. */
    public Entry ownEntrySeparate;
    public int guiTheme = 0;
    /** Größe der Rangliste. */
    public int sidebarSize = 1;
    /** Hintergrund-Deckkraft-Stufe. */
    public int sidebarOpacity = 2;
    /** Manuelle Position (-1 = nicht gesetzt). */
    public int posX = -1;
    /**
     * posX and posY fall back to -1 independently, so one can be set while the other is not.
     */
    public int posY = -1;

    /**
     * rank, name and points are required per entry; multiplier falls back to 1.
     */
    public static class Entry {
        public int rank;
        public String name;
        public int points;
        /** Effektiver Multiplikator; 1, falls nicht gesendet. */
        public int multiplier = 1;
    }

    public static RankSidebarData fromJson(String json) {
        RankSidebarData d = new RankSidebarData();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // The only required top-level key; without it the parse fails.
        d.active = root.get("active").getAsBoolean();
        d.endTime = root.has("endTime") ? root.get("endTime").getAsLong() : 0;
        d.pendingStartTime = root.has("pendingStartTime") ? root.get("pendingStartTime").getAsLong() : 0;
        d.guiTheme = root.has("guiTheme") ? root.get("guiTheme").getAsInt() : 0;
        d.sidebarSize = root.has("sidebarSize") ? root.get("sidebarSize").getAsInt() : 1;
        d.sidebarOpacity = root.has("sidebarOpacity") ? root.get("sidebarOpacity").getAsInt() : 2;
        d.posX = root.has("posX") ? root.get("posX").getAsInt() : -1;
        d.posY = root.has("posY") ? root.get("posY").getAsInt() : -1;
        if (root.has("entries")) {
            JsonArray arr = root.getAsJsonArray("entries");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject o = arr.get(i).getAsJsonObject();
                Entry e = new Entry();
                e.rank = o.get("rank").getAsInt();
                e.name = o.get("name").getAsString();
                e.points = o.get("points").getAsInt();
                e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
                d.entries.add(e);
            }
        }
        // Parsed like a list entry; absent means the field stays null.
        if (root.has("ownEntrySeparate")) {
            JsonObject o = root.getAsJsonObject("ownEntrySeparate");
            Entry e = new Entry();
            e.rank = o.get("rank").getAsInt();
            e.name = o.get("name").getAsString();
            e.points = o.get("points").getAsInt();
            e.multiplier = o.has("multiplier") ? o.get("multiplier").getAsInt() : 1;
            d.ownEntrySeparate = e;
        }
        return d;
    }
}
