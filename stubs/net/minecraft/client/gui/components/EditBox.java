package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's text field: while focused it takes typed characters up to its maximum
 * length (backspace removes the last one) and tells its responder each new value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changeValue(value.substring(0, maxLength));
        }
    }

    public void setValue(String text) {
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '§') {
            return false;
        }
        if (value.length() < maxLength) {
            // Always appends at the end, as this stub has no cursor; Minecraft inserts at the
            // cursor and replaces any selection.
            changeValue(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled, and it removes the last character; Minecraft also handles
        // cursor keys, delete, select-all, copy and paste, and deletes at the cursor.
        if (canConsumeInput() && keyCode == InputConstants.KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                changeValue(value.substring(0, value.length() - 1));
            }
            return true;
        }
        return false;
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    private void changeValue(String newValue) {
        value = newValue;
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, getX() + 4, textY, 0x808080);
        } else {
            guiGraphics.drawString(font, value, getX() + 4, textY, 0xE0E0E0, true);
        }
    }
}
