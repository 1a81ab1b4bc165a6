/*
 * Holds eight fixed ARGB palettes of seven colours each, indexed by theme number, plus a helper
 * that draws a framed rectangle. themeOrDefault turns a stored index into one palette, and callers
 * then read its slots by position; drawBevelRect paints a filled area with two-pixel edges whose
 * light and dark colours swap when pressed.
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Farbthemen fuer die RankSystem-GUI.
 */
public class RankTheme {

    /** Anzeigenamen der Themen */
    public static final String[] THEME_NAMES = {
        "Blau", "Grün", "Rot", "Lila", "Orange", "Türkis", "Pink", "Diamant"
    };

    /**
     * Jedes Thema = [panelBg, highlight, shadow,
     *                outerBorder, headerBg, headerText, accentColor]
     */
    public static final int[][] THEMES = {
        { // 0: Blau
            0xFF2F3A4A, 0xFF4F5F73, 0xFF14181F, 0xFF0A0C10,
            0xFF3A4658, 0xFF2F3A4A, 0xFFC9A227
        },
        { // 1: Grün
            0xFF2A3A2E, 0xFF4A6650, 0xFF10180F, 0xFF080C08,
            0xFF35492E, 0xFF2A3A2E, 0xFF8FAE3F
        },
        { // 2: Rot
            0xFF3A2A2C, 0xFF664A4D, 0xFF180F10, 0xFF0C0708,
            0xFF49342E, 0xFF3A2A2C, 0xFFB5481F
        },
        { // 3: Lila
            0xFF332A3E, 0xFF564A6E, 0xFF14101A, 0xFF0A080D,
            0xFF40345A, 0xFF332A3E, 0xFF9B5FC9
        },
        { // 4: Orange
            0xFF3A2F24, 0xFF66523F, 0xFF180F0A, 0xFF0C0705,
            0xFF493C2C, 0xFF3A2F24, 0xFFD9842F
        },
        { // 5: Türkis
            0xFF243A3A, 0xFF3F6666, 0xFF0A1818, 0xFF050C0C,
            0xFF2C4949, 0xFF243A3A, 0xFF2FB5B0
        },
        { // 6: Pink
            0xFF3A242F, 0xFF663F57, 0xFF180A14, 0xFF0C050A,
            0xFF492C3C, 0xFF3A242F, 0xFFC9447F
        },
        { // 7: Diamant
            0xFF3A4448, 0xFF6E8288, 0xFF14181A, 0xFF0A0C0D,
            0xFF49565A, 0xFF3A4448, 0xFF5FD6E8
        }
    };

    /** Holt die aktuellen Theme-Farben anhand des Index (mit Fallback auf Blau) */
    public static int[] themeOrDefault(int index) {
        // An out-of-range index, e.g. -1 or 8, returns palette 0 instead of throwing, so a bad
        // stored value still renders.
        if (index < 0 || index >= THEMES.length) return THEMES[0];
        return THEMES[index];
    }

    /** Zeichnet ein "Bevel"-Rechteck im Minecraft-GUI-Stil. */
    public static void drawBevelRect(GuiGraphics guiGraphics,
                                     int x, int y, int w, int h,
                                     int fillColor, int highlight, int shadow,
                                     boolean pressed) {
        // Pressed swaps the edge colours, so the top and left edges get the shadow and the bottom
        // and right get the highlight, making the rectangle look sunken.
        int hi = pressed ? shadow : highlight;
        int lo = pressed ? highlight : shadow;
        // Hauptflaeche
        guiGraphics.fill(x, y, x + w, y + h, fillColor);
        // 2px Highlight oben/links, 2px Shadow unten/rechts
        guiGraphics.fill(x, y, x + w, y + 2, hi);
        guiGraphics.fill(x, y, x + 2, y + h, hi);
        // The dark edges are painted after the light ones, so in the top-right and bottom-left 2x2
        // corners the dark colour wins.
        guiGraphics.fill(x, y + h - 2, x + w, y + h, lo);
        guiGraphics.fill(x + w - 2, y, x + w, y + h, lo);
    }
}
