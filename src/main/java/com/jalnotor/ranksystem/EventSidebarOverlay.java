package com.jalnotor.ranksystem;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

/**
 * Renders the event leaderboard sidebar from the latest {@link EventSidebarData} snapshot.
 * Hides itself when the HUD is toggled off or when any screen other than
 * {@link EventSidebarPositionScreen} is open.
 */
public class EventSidebarOverlay implements LayeredDraw.Layer {

    private static final int LINE_HEIGHT = 10;
    private static final int PADDING = 6;
    private static final int MIN_WIDTH = 90;
    private static final int MAX_WIDTH = 260;

    // Default placement (top-right), used when no custom position is set.
    private static final int DEFAULT_MARGIN_RIGHT = 6;
    private static final int DEFAULT_MARGIN_TOP = 6;

    // Size 0 = 50%, 1 = 75%, 2 = 100%
    private static final float[] SCALE_FACTORS = { 0.50f, 0.75f, 1.00f };

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        // The overlay still draws under the position screen, which has an empty background so the
        // box stays visible while it is being moved.
        if (mc.screen != null && !(mc.screen instanceof EventSidebarPositionScreen)) return;

        EventSidebarData data = EventSidebarClientHandler.getLatestData();

        if (data == null) {
            // Show placeholder only while the positioning screen is open
            if (mc.screen instanceof EventSidebarPositionScreen posScreen) {
                // The 160x60 placeholder must match the no-data fallbacks in
                // EventSidebarPositionScreen, so the drag hit area covers exactly what is drawn.
                guiGraphics.fill(posScreen.getBoxX(), posScreen.getBoxY(),
                        posScreen.getBoxX() + 160, posScreen.getBoxY() + 60, 0x90202020);
                guiGraphics.drawString(mc.font,
                        Component.literal("§7Erzsplitter-Sidebar (Vorschau)"),
                        posScreen.getBoxX() + 6, posScreen.getBoxY() + 6, 0xFFFFFF, true);
            }
            return;
        }

        Font font = mc.font;
        int x, y;

        // While positioning, the box follows the screen's coordinates unclamped here, because the
        // screen clamps them while dragging.
        if (mc.screen instanceof EventSidebarPositionScreen posScreen) {
            // When positioning: follow the dragged box position
            x = posScreen.getBoxX();
            y = posScreen.getBoxY();
        } else {
            int boxWidth = computeBoxWidth(font, data);
            int boxHeight = computeBoxHeight(data);
            // Clamp to screen (account for scale)
            float scale = scaleForSize(data.sidebarSize);
            // Placing and clamping use the scaled size because the box is drawn scaled around its
            // top-left corner. At 50% a 200x102 box covers 100x51, so x may go up to guiWidth - 100.
            int scaledWidth = (int)(boxWidth * scale);
            int scaledHeight = (int)(boxHeight * scale);
            // Default: top-right with margin
            x = data.posX >= 0 ? data.posX : guiGraphics.guiWidth() - scaledWidth - DEFAULT_MARGIN_RIGHT;
            y = data.posY >= 0 ? data.posY : DEFAULT_MARGIN_TOP;
            x = Math.max(0, Math.min(guiGraphics.guiWidth() - scaledWidth, x));
            y = Math.max(0, Math.min(guiGraphics.guiHeight() - scaledHeight, y));
        }
        renderBox(guiGraphics, font, data, x, y);
    }

    public static float scaleForSize(int size) {
        // Any out-of-range size falls back to 100%.
        if (size < 0 || size >= SCALE_FACTORS.length) return 1.0f;
        return SCALE_FACTORS[size];
    }

    public static int computeBoxWidth(Font font, EventSidebarData data) {
        int w = font.width("Erzsplitter");
        w = Math.max(w, font.width(data.timeLine));
        w = Math.max(w, font.width(data.remainingLine));
        for (EventSidebarData.Entry e : data.entries) {
            // This mirrors the rendered entry text without its § colour codes. Keep it in step
            // with the drawString calls in renderBox, including the "▶ " prefix of the own entry.
            String line = "#" + e.rank + " " + e.name + " x" + e.multiplier + " - " + e.points;
            w = Math.max(w, font.width(line));
        }
        if (data.ownEntrySeparate != null) {
            EventSidebarData.Entry own = data.ownEntrySeparate;
            String line = "▶ #" + own.rank + " " + own.name + " x" + own.multiplier + " - " + own.points;
            w = Math.max(w, font.width(line));
        }
        w += PADDING * 2;
        // Padding is added before clamping. A 70 px widest line gives 82, raised to 90; a 300 px
        // line gives 312, cut to 260.
        return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, w));
    }

    public static int computeBoxHeight(EventSidebarData data) {
        // Worked example: 5 entries plus a separate own entry give 8 lines, so the height is 18 +
        // 80 + 4 = 102.
        int lines = 2 + data.entries.size() + (data.ownEntrySeparate != null ? 1 : 0);
        return PADDING * 3 + lines * LINE_HEIGHT + 4;
    }

    /**
     * Alpha values for opacity levels 0-2 of the Erzsplitter sidebar config.
     * 0 = ~40%, 1 = ~70%, 2 = 100%.
     */
    private static final int[] OPACITY_ALPHA = { 0x66, 0xB2, 0xFF };

    public static int opacityAlpha(int opacity) {
        // Any out-of-range opacity falls back to fully opaque.
        if (opacity < 0 || opacity >= OPACITY_ALPHA.length) return 0xFF;
        return OPACITY_ALPHA[opacity];
    }

    private static int withAlpha(int argb, int alpha) {
        // This replaces the whole top byte, so 0xFF2F3A4A with alpha 0x66 becomes 0x662F3A4A.
        // Alpha must stay within 0-255, which opacityAlpha guarantees.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Draws the box at the given position. */
    public static void renderBox(GuiGraphics guiGraphics, Font font, EventSidebarData data, int x, int y) {
        float scale = scaleForSize(data.sidebarSize);
        int boxWidth = computeBoxWidth(font, data);
        int boxHeight = computeBoxHeight(data);
        int alpha = opacityAlpha(data.sidebarOpacity);

        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        // Scale around the box's top-left corner
        pose.translate(x, y, 0.0f);
        pose.scale(scale, scale, 1.0f);
        pose.translate(-x, -y, 0.0f);

        // --- 8-bit / Pixel-Art style: bevel border + accent stripe ---
        int[] t = EventTheme.themeOrDefault(data.guiTheme);
        int fill = withAlpha(t[0], alpha);        // panel face
        int hi = withAlpha(t[1], alpha);          // bevel top/left (lighter)
        int lo = withAlpha(t[2], alpha);          // bevel bottom/right (darker)
        int border = withAlpha(t[3], alpha);      // outer frame
        int accent = withAlpha(t[6], alpha);      // title bar stripe

        // Outer frame (solid dark outline around the bevel)
        guiGraphics.fill(x - 2, y - 2, x + boxWidth + 2, y + boxHeight + 2, border);
        // Beveled panel (raised)
        EventTheme.drawBevelRect(guiGraphics, x, y, boxWidth, boxHeight, fill, hi, lo, false);
        // Theme accent stripe under the title
        guiGraphics.fill(x + 2, y + 2, x + boxWidth - 2, y + 2 + 4, accent);
        guiGraphics.fill(x + 2, y + 2 + 4, x + boxWidth - 2, y + 2 + 4 + 2, border);

        int textX = x + PADDING;
        // The text starts 4 px lower than the padding so it clears the accent stripe and its
        // border line, which end at y + 8.
        int lineY = y + PADDING + 4;

        guiGraphics.drawString(font, Component.literal("§6§lErzsplitter"), textX, lineY, 0xFFFFFF, true);
        lineY += LINE_HEIGHT;
        guiGraphics.drawString(font, Component.literal(data.timeLine), textX, lineY, 0xFFFFFF, true);
        lineY += LINE_HEIGHT;
        guiGraphics.drawString(font, Component.literal(data.remainingLine), textX, lineY, 0xFFFFFF, true);
        // An extra 2 px gap separates the header lines from the entries.
        lineY += LINE_HEIGHT + 2;

        for (EventSidebarData.Entry e : data.entries) {
            String color = rankColor(e.rank);
            guiGraphics.drawString(font,
                    Component.literal(color + "#" + e.rank + " " + e.name + " §dx" + e.multiplier + " §7- §f" + e.points),
                    textX, lineY, 0xFFFFFF, true);
            lineY += LINE_HEIGHT;
        }
        if (data.ownEntrySeparate != null) {
            EventSidebarData.Entry own = data.ownEntrySeparate;
            String color = rankColor(own.rank);
            guiGraphics.drawString(font,
                    Component.literal("§f§l▶ " + color + "#" + own.rank + " " + own.name + " §dx" + own.multiplier + " §7- §f" + own.points),
                    textX, lineY, 0xFFFFFF, true);
        }

        // This pop must pair with the pushPose above. There is no early return in between.
        pose.popPose();
    }

    private static String rankColor(int rank) {
        if (rank == 1) return "§6";
        if (rank == 2) return "§e";
        if (rank == 3) return "§a";
        // Only ranks 1-3 get a colour; every other rank, including 0 or negative ones, is grey.
        return "§7";
    }
}
