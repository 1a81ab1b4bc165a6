package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GUI drawing: nothing is drawn; the text, items, textures and fills it is
 * given are kept, at their screen position after the pose, so a run can read what a frame shows.
 * What lies wholly outside the active scissor is clipped away, as on screen.
 */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Item(ItemStack stack, int x, int y) {}
    public record Texture(ResourceLocation texture, int x, int y, int width, int height) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Texture> textures = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Nothing is queued, so there is nothing to flush. */
    public void flush() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] r = area(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        if (r != null) {
            fills.add(new Fill(r[0], r[1], r[2], r[3], color));
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int width = font.width(text);
        int[] r = area(x, y, x + width, y + font.lineHeight);
        if (r != null) {
            texts.add(new Text(text, r[0], r[1], color));
        }
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        int[] r = area(x, y, x + 16, y + 16);
        if (r != null) {
            items.add(new Item(stack, r[0], r[1]));
        }
    }

    /** Draws the stack size in the slot's lower right corner when it is more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    /** Draws the width x height region at (u, v) of a textureWidth x textureHeight texture. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        int[] r = area(x, y, x + width, y + height);
        if (r != null) {
            textures.add(new Texture(texture, r[0], r[1], r[2] - r[0], r[3] - r[1]));
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Item> items() {
        return items;
    }

    public List<Texture> textures() {
        return textures;
    }

    public List<Fill> fills() {
        return fills;
    }

    /** The rectangle on screen after the pose, or null when the scissor clips all of it. */
    private int[] area(int x1, int y1, int x2, int y2) {
        float[] a = pose.transform(x1, y1);
        float[] b = pose.transform(x2, y2);
        int[] r = {Math.round(Math.min(a[0], b[0])), Math.round(Math.min(a[1], b[1])),
                Math.round(Math.max(a[0], b[0])), Math.round(Math.max(a[1], b[1]))};
        int[] s = scissors.peek();
        if (s != null && (r[2] <= s[0] || r[0] >= s[2] || r[3] <= s[1] || r[1] >= s[3])) {
            return null;
        }
        return r;
    }
}
