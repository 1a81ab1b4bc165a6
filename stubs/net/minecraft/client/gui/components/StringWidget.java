package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's text label widget: draws its message centered in its box, or left-aligned. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private boolean left;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget alignLeft() {
        left = true;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Wider text is not trimmed here, unlike Minecraft's label, which cuts it to the box.
        int textX = left ? getX() : getX() + (width - font.width(getMessage())) / 2;
        guiGraphics.drawString(font, getMessage(), textX, getY() + (height - font.lineHeight) / 2, 0xFFFFFF);
    }
}
