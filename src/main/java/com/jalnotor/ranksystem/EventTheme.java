package com.jalnotor.ranksystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Pixel-art theme palettes for the event GUIs. Each theme is drawn in an 8-bit /
 * Minecraft-like style: a solid dark frame around a beveled (raised) panel.
 * Indices 0-7 map to the names in {@link #THEME_NAMES}.
 *
 * Palette layout (all ARGB):
 *  [0] fill         – panel face
 *  [1] topLeft      – bevel highlight (top/left)
 *  [2] bottomRight  – bevel shadow (bottom/right)
 *  [3] frame        – outer frame / border line
 *  [6] accent       – title bar / divider accent
 */
public class EventTheme {

    /** Theme names, index-aligned with {@link #THEMES}. */
    public static final String[] THEME_NAMES = {
            "Blau", "Grün", "Rot", "Lila", "Orange", "Türkis", "Pink", "Diamant"
    };

    /** ARGB palettes per theme. Each row holds 7 colors (see class docs). */
    public static final int[][] THEMES = {
            // Blau
            { 0xFF2F3A4A, 0xFF4F5F73, 0xFF14181F, 0xFF0A0C10, 0xFF3A4658, 0xFF2F3A4A, 0xFFC9A227 },
            // Grün
            { 0xFF2A3A2E, 0xFF4A6650, 0xFF10180F, 0xFF080C08, 0xFF35492E, 0xFF2A3A2E, 0xFF8FAE3F },
            // Rot
            { 0xFF3A2A2C, 0xFF664A4D, 0xFF180F10, 0xFF0C0708, 0xFF49342E, 0xFF3A2A2C, 0xFFB5481F },
            // Lila
            { 0xFF332A3E, 0xFF564A6E, 0xFF14101A, 0xFF0A080D, 0xFF40345A, 0xFF332A3E, 0xFF9B5FC9 },
            // Orange
            { 0xFF3A2F24, 0xFF66523F, 0xFF180F0A, 0xFF0C0705, 0xFF493C2C, 0xFF3A2F24, 0xFFD9842F },
            // Türkis
            { 0xFF243A3A, 0xFF3F6666, 0xFF0A1818, 0xFF050C0C, 0xFF2C4949, 0xFF243A3A, 0xFF2FB5B0 },
            // Pink
            { 0xFF3A242F, 0xFF663F57, 0xFF180A14, 0xFF0C050A, 0xFF492C3C, 0xFF3A242F, 0xFFC9447F },
            // Diamant
            { 0xFF3A4448, 0xFF6E8288, 0xFF14181A, 0xFF0A0C0D, 0xFF49565A, 0xFF3A4448, 0xFF5FD6E8 },
    };

    public static int[] themeOrDefault(int idx) {
        // Any out-of-range index, including negative ones, falls back to the first palette instead
        // of throwing.
        if (idx < 0 || idx >= THEMES.length) return THEMES[0];
        return THEMES[idx];
    }

    /**
     * Draws an 8-bit style beveled panel: solid fill with a 2px bevel, raised (light top/left,
     * dark bottom/right) or inset when {@code inset} is true. Any outer frame has to be drawn
     * by the caller.
     */
    public static void drawBevelRect(GuiGraphics g, int x, int y, int w, int h,
                                     int fill, int hiColor, int loColor, boolean inset) {
        // Inset swaps highlight and shadow, so the panel reads as pressed in.
        int top = inset ? loColor : hiColor;
        int bot = inset ? hiColor : loColor;
        // Order matters: the fill goes first and the bands overdraw it. Bottom and right come
        // last, so the top-right and bottom-left 2x2 corners take the bottom colour.
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 2, top);            // top band
        g.fill(x, y, x + 2, y + h, top);            // left band
        // With w or h below 4 the bands overlap, and the bottom/right colour wins.
        g.fill(x, y + h - 2, x + w, y + h, bot);    // bottom band
        g.fill(x + w - 2, y, x + w, y + h, bot);    // right band
    }
}
