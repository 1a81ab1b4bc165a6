package com.jalnotor.ranksystem;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RankSidebarOverlay implements LayeredDraw.Layer {

    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 6;
    /** Untergrenze der dynamischen Box-Breite. */
    private static final int MIN_WIDTH = 90;
    /**
     * Obere Grenze der dynamischen Box-Breite. Die Breite richtet sich nach
     * dem laengsten Text (Titel / Datum...).
     */
    private static final int MAX_WIDTH = 260;
    private static final int DEFAULT_MARGIN_RIGHT = 6;
    /** Standard-Abstand zum oberen Bildschirmrand */
    private static final int DEFAULT_MARGIN_TOP = 6;

    /** Skala-Faktoren fuer Boxgroesse Index 0=Klein, 1=Mittel, 2=Gross */
    private static final float[] SCALE_FACTORS = {0.5f, 0.75f, 1.0f};

    // ---- Erzsplitter-Icon fuer die Eintraege ----
    // Quelle muss 1024x1024 sein (UV nutzen 1024 als Texturdimension).
    private static final ResourceLocation TEX_ICON_ERZSPLITTER = ResourceLocation.fromNamespaceAndPath(
        RankSystemMod.MOD_ID, "textures/gui/erzsplitter1.png");
    private static final int ERZ_SRC_X = 127;
    private static final int ERZ_SRC_Y = 113;
    private static final int ERZ_SRC_W = 787;
    private static final int ERZ_SRC_H = 776;
    private static final int ERZ_TEX_W = 1024;
    private static final int ERZ_TEX_H = 1024;
    private static final int ERZ_ICON_H = 9;
    /** Icon etwas hoeher als die Textzeile (visuell mittig) */
    private static final int ERZ_ICON_Y_OFFSET = -1;

    /** Zielbreite anhand des Quell-Seitenverhaeltnisses berechnen. */
    private static int erzIconWidth() {
        // Width follows the source aspect ratio at a fixed height of 9: 9 * 787/776 ≈ 9.13, which
        // rounds to 9.
        return Math.round(ERZ_ICON_H * (ERZ_SRC_W / (float) ERZ_SRC_H));
    }

    private static void drawErzIcon(GuiGraphics guiGraphics, int x, int y) {
        int w = erzIconWidth();
        int h = ERZ_ICON_H;
        // Skalieren (UV-Bereich -> dw x dh)
        float sx = w / (float) ERZ_SRC_W;
        // sx and sy map the 787x776 source region onto w x h, e.g. 9/787 horizontally, because
        // blit below draws the region at its full source size.
        float sy = h / (float) ERZ_SRC_H;
        // The icon PNG needs alpha blending to draw its transparent edges.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0);
        guiGraphics.pose().scale(sx, sy, 1f);
        // Texture size 1024x1024 is passed so the UV offsets 127/113 are normalised against the
        // real file size.
        guiGraphics.blit(TEX_ICON_ERZSPLITTER,
            0, 0,
            ERZ_SRC_X, ERZ_SRC_Y,
            ERZ_SRC_W, ERZ_SRC_H,
            ERZ_TEX_W, ERZ_TEX_H);
        guiGraphics.pose().popPose();
        // Blending is switched off again so later GUI draws start in the default state.
        RenderSystem.disableBlend();
    }

    /** Holt den Skala-Faktor anhand des Index (0..2). */
    public static float scaleForSize(int size) {
        // Any index outside 0..2 draws at full size instead of failing.
        if (size < 0 || size >= SCALE_FACTORS.length) return 1.0f;
        return SCALE_FACTORS[size];
    }

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        // Bei offenen Screens wird die Sidebar nicht gezeichnet.
        // Wenn aber gerade die Sidebar-Position-Seite offen ist, wollen wir
        // dem Spieler ein Preview anzeigen.
        if (mc.screen != null && !(mc.screen instanceof RankSidebarPositionScreen)) return;

        // No synced data yet. Outside the position editor nothing is drawn.
        RankSidebarData data = RankSidebarClientHandler.getLatestData();
        if (data == null) {
            // Keine Daten -> Preview-Modus fuer den Pos-Screen
            if (mc.screen instanceof RankSidebarPositionScreen posScreen) {
                // The fixed 160x60 preview matches the fallback size the position screen uses for
                // dragging and hit tests.
                guiGraphics.fill(posScreen.getBoxX(), posScreen.getBoxY(),
                                 posScreen.getBoxX() + 160, posScreen.getBoxY() + 60,
                                 0x90202020);
                guiGraphics.drawString(mc.font,
                    Component.translatable("ranksystem.sidebar.preview"),
                    posScreen.getBoxX() + PADDING,
                    posScreen.getBoxY() + PADDING,
                    0xFFFFFF, true);
            }
            return;
        }

        int x, y;
        // The editor's position is used as is. The screen already clamps it while dragging.
        if (mc.screen instanceof RankSidebarPositionScreen posScreen) {
            // Position-Editor aktiv -> Position vom Editor verwenden
            x = posScreen.getBoxX();
            y = posScreen.getBoxY();
        } else {
            // Normale Position aus dem Sync
            int boxWidth = computeBoxWidth(mc.font, data);
            int boxHeight = computeBoxHeight(data);
            // Auf dem Bildschirm clampen — mit Beruecksichtigung der skalierten Groesse
            float scale = scaleForSize(data.sidebarSize);
            // The default spot and the clamp use the scaled size because renderBox scales around
            // the top-left corner, so the visible box is scaled width by scaled height.
            int scaledWidth = (int)(boxWidth * scale);
            int scaledHeight = (int)(boxHeight * scale);
            // A negative posX or posY means no saved position. The box then sits right-aligned
            // with a 6px margin, e.g. 427 - 120 - 6 = 301 for a box 120 px wide on screen.
            x = data.posX >= 0 ? data.posX : (guiGraphics.guiWidth() - scaledWidth - DEFAULT_MARGIN_RIGHT);
            y = data.posY >= 0 ? data.posY : DEFAULT_MARGIN_TOP;
            // min is applied before max, so a box wider than the screen is pinned to 0.
            x = Math.max(0, Math.min(guiGraphics.guiWidth() - scaledWidth, x));
            y = Math.max(0, Math.min(guiGraphics.guiHeight() - scaledHeight, y));
        }

        renderBox(guiGraphics, mc.font, data, x, y);
    }

    private static String formatDate(long epochMs) {
        // A new formatter is made per call, so no instance is shared. ENGLISH fixes the weekday
        // names, and the JVM default time zone applies, e.g. "Mon 18:30".
        SimpleDateFormat fmt = new SimpleDateFormat("EEE HH:mm", Locale.ENGLISH);
        return fmt.format(new Date(epochMs));
    }

    private static String formatRemaining(long remainingMs) {
        // Negative times show as "0d 0h". Minutes are dropped: 90,000,000 ms gives "1d 1h".
        if (remainingMs < 0) remainingMs = 0;
        long days = remainingMs / (1000L * 60 * 60 * 24);
        long hours = (remainingMs / (1000L * 60 * 60)) % 24;
        return days + "d " + hours + "h";
    }

    /**
     * Berechnet die Box-Breite dynamisch anhand der Breite des laengsten
     * Text-Eintrags (Titel, Ziel-Datum, Restzeit oder einer der
     * Leaderboard-Zeilen). Wird zusaetzlich auf MIN_WIDTH/MAX_WIDTH geklemmt.
     */
    public static int computeBoxWidth(Font font, RankSidebarData data) {
        int widest = font.width(Component.translatable("ranksystem.sidebar.title"));
        // endTime <= 0 means the event has ended. The same texts as in renderBox are measured, so
        // the width fits what is drawn.
        if (data.endTime > 0) {
            widest = Math.max(widest, font.width(
                Component.translatable("ranksystem.sidebar.ends_at",
                    formatDate(data.endTime))));
            widest = Math.max(widest, font.width(
                Component.translatable("ranksystem.sidebar.remaining",
                    formatRemaining(Math.max(0, data.endTime - System.currentTimeMillis())))));
        } else {
            widest = Math.max(widest, font.width(Component.translatable("ranksystem.sidebar.ended")));
            widest = Math.max(widest, font.width(Component.translatable("ranksystem.sidebar.next_soon")));
        }
        // Eintraege: "#NN Name xM - PUNKTE"
        int erzReserve = 2 + erzIconWidth(); // 2px Abstand + ~9-10px Icon
        // Measures the line without its § colour codes. erzReserve adds room for the icon drawn
        // 2px after the text.
        for (RankSidebarData.Entry e : data.entries) {
            String line = "#" + e.rank + " " + e.name + " x" + e.multiplier + " - " + e.points;
            widest = Math.max(widest, font.width(line) + erzReserve);
        }
        if (data.ownEntrySeparate != null) {
            RankSidebarData.Entry e = data.ownEntrySeparate;
            String line = "▶ #" + e.rank + " " + e.name + " x" + e.multiplier + " - " + e.points;
            widest = Math.max(widest, font.width(line) + erzReserve);
        }
        // Padding is added on both sides, then the result is clamped. Widest 130 gives 142, and
        // widest 70 gives 82, raised to 90.
        int width = widest + PADDING * 2;
        return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, width));
    }

    /** Berechnet die Box-Hoehe anhand der Zeilenanzahl (gleiches Schema wie die Breite). */
    public static int computeBoxHeight(RankSidebarData data) {
        // Title, end date, remaining time and the 2px gap are covered by 18 + 2 lines + 4. With 5
        // entries: 18 + 70 + 4 = 92, which ends exactly below the last row.
        int lines = 2 + data.entries.size() + (data.ownEntrySeparate != null ? 1 : 0);
        return 18 + lines * LINE_HEIGHT + 4;
    }

    /** Alpha-Werte fuer die drei Transparenz-Stufen (0=40%, 1=70%, 2=100%) */
    private static final int[] OPACITY_ALPHA = {0x66, 0xB2, 0xFF};

    /** Liefert den Alpha-Wert (0-255) fuer den Stufenwert 0..2. */
    public static int opacityAlpha(int opacity) {
        // An unknown level falls back to fully opaque.
        if (opacity < 0 || opacity >= OPACITY_ALPHA.length) return 0xFF;
        return OPACITY_ALPHA[opacity];
    }

    private static int withAlpha(int argb, int alpha) {
        // Replaces only the alpha byte of the theme colour, e.g. 0xFF2F3A4A with 0x66 gives
        // 0x662F3A4A. alpha must stay within 0..255.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Zeichnet die Sidebar an der Position {@code (x, y)}
     * (linke obere Ecke der Box). Skaliert die gesamte Box nach {@code data.sidebarSize}
     * (0=Klein, 1=Mittel, 2=Gross) und setzt den Alpha-Wert nach {@code data.sidebarOpacity}.
     */
    public static void renderBox(GuiGraphics guiGraphics,
                                 Font font,
                                 RankSidebarData data,
                                 int x, int y) {
        float scale = scaleForSize(data.sidebarSize);
        int boxWidth = computeBoxWidth(font, data);
        int boxHeight = computeBoxHeight(data);
        int alpha = opacityAlpha(data.sidebarOpacity);

        // Skalierte Transformation: Box schrumpft/waechst um den Punkt (x, y)
        PoseStack pose = guiGraphics.pose();
        // Translate, scale, translate back: (x, y) stays fixed and everything else scales toward
        // it. The clamp in render relies on this.
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1.0f);
        pose.translate(-x, -y, 0);

        // Only slots 0, 1, 2, 3 and 6 of the theme are used here.
        int[] theme = RankTheme.themeOrDefault(data.guiTheme);
        int panelFill   = withAlpha(theme[0], alpha);
        int highlight   = withAlpha(theme[1], alpha);
        int shadow      = withAlpha(theme[2], alpha);
        int outerBorder = withAlpha(theme[3], alpha);
        int accent      = withAlpha(theme[6], alpha);

        // Aeusserer Detail-Rand + Bevel-Hintergrund
        guiGraphics.fill(x - 2, y - 2, x + boxWidth + 2, y + boxHeight + 2, outerBorder);
        // The bevel is drawn 2px inside the border fill, leaving a 2px outer frame.
        RankTheme.drawBevelRect(guiGraphics, x, y, boxWidth, boxHeight, panelFill, highlight, shadow, false);

        // Akzentstreifen oben, darunter ein 2px-Trennstreifen
        guiGraphics.fill(x + 2, y + 2, x + boxWidth - 2, y + 6, accent);
        // This strip starts below the 2px bevel highlight and the accent strip.
        guiGraphics.fill(x + 2, y + 6, x + boxWidth - 2, y + 8, outerBorder);

        int textX = x + PADDING;
        // The first text line starts 10px below the top, under the strips.
        int lineY = y + PADDING + 4;

        // Titel
        guiGraphics.drawString(font, Component.translatable("ranksystem.sidebar.title"),
            textX, lineY, 0xFFFFFF, true);
        lineY += LINE_HEIGHT;

        // Ziel-Datum / Restzeit
        Component endsAtLine;
        Component remainingLine;
        if (data.endTime > 0) {
            endsAtLine = Component.translatable("ranksystem.sidebar.ends_at",
                formatDate(data.endTime));
            long remaining = Math.max(0, data.endTime - System.currentTimeMillis());
            remainingLine = Component.translatable("ranksystem.sidebar.remaining",
                formatRemaining(remaining));
        } else {
            endsAtLine = Component.translatable("ranksystem.sidebar.ended");
            remainingLine = Component.translatable("ranksystem.sidebar.next_soon");
        }
        guiGraphics.drawString(font, endsAtLine, textX, lineY, 0xFFFFFF, true);
        lineY += LINE_HEIGHT;
        guiGraphics.drawString(font, remainingLine, textX, lineY, 0xFFFFFF, true);
        // The extra 2px gap is included in computeBoxHeight's constant.
        lineY += LINE_HEIGHT + 2;

        // Leaderboard-Zeilen
        for (RankSidebarData.Entry e : data.entries) {
            // Colour codes make the drawn line wider than the measured one in computeBoxWidth only
            // if the font counts them.
            String color = rankColor(e.rank);
            String lineText = color + "#" + e.rank + " " + e.name +
                " §dx" + e.multiplier + " §7- §f" + e.points;
            guiGraphics.drawString(font, Component.literal(lineText),
                textX, lineY, 0xFFFFFF, true);
            // Erzsplitter direkt hinter dem Punktestand zeichnen
            int lineWidth = font.width(lineText);
            // The 2px gap matches the 2px in erzReserve. The icon sits 1px above the text line.
            drawErzIcon(guiGraphics, textX + lineWidth + 2, lineY + ERZ_ICON_Y_OFFSET);
            lineY += LINE_HEIGHT;
        }

        // Eigener Spieler (separiert, mit Pfeil)
        if (data.ownEntrySeparate != null) {
            RankSidebarData.Entry e = data.ownEntrySeparate;
            String color = rankColor(e.rank);
            String lineText = "§f§l▶ " + color + "#" + e.rank + " " + e.name +
                " §dx" + e.multiplier + " §7- §f" + e.points;
            guiGraphics.drawString(font, Component.literal(lineText),
                textX, lineY, 0xFFFFFF, true);
            int lineWidth = font.width(lineText);
            // This is the last row, so lineY is not advanced.
            drawErzIcon(guiGraphics, textX + lineWidth + 2, lineY + ERZ_ICON_Y_OFFSET);
        }

        // Scale-Transformation wieder aufheben
        pose.popPose();
    }

    /**
     * Ranks 1 to 3 get gold, yellow and green. All other ranks, including 0 or negative, are gray.
     */
    private static String rankColor(int rank) {
        if (rank == 1) return "§6";
        if (rank == 2) return "§e";
        if (rank == 3) return "§a";
        return "§7";
    }
}
