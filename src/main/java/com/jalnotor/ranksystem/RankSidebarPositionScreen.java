package com.jalnotor.ranksystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen ohne Hintergrund, mit dem der Spieler die Sidebar per Drag & Drop
 * verschieben kann.
 */
public class RankSidebarPositionScreen extends Screen {

    /**
     * Top-left corner of the box in GUI coordinates. It is sent to the server only by the Done
     * button.
     */
    private int boxX;
    private int boxY;
    private boolean dragging = false;
    private int dragOffsetX;
    private int dragOffsetY;

    private Button doneButton;

    public RankSidebarPositionScreen(int startX, int startY) {
        super(Component.literal("Sidebar-Position"));
        this.boxX = startX;
        this.boxY = startY;
    }

    @Override
    protected void init() {
        // Only this button sends the position. Closing the screen any other way discards the drag.
        doneButton = Button.builder(Component.literal("§aFertig - Position speichern"), btn -> {
            PacketDistributor.sendToServer(
                new RankNetworking.SetSidebarPositionPayload(boxX, boxY));
            this.onClose();
        }).bounds(this.width / 2 - 100, this.height - 40, 200, 20).build();
        this.addRenderableWidget(doneButton);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Bewusst KEIN Hintergrund - das Spiel bleibt sichtbar, damit der Spieler
        // direkt seine globale Position sieht und anpassen kann.
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hinweis-Zeile oben
        guiGraphics.drawCenteredString(this.font,
            Component.literal("§eZiehe die Box an die gewuenschte Position - dann \"Fertig\" klicken."),
            this.width / 2, 12, 0xFFFFFF);

        // The box itself is drawn by the overlay layer, which still renders while this screen is
        // open. super only draws the widgets.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Eigene Boxbreite aus aktuellen Event-Daten oder Fallback 160. */
    private int currentBoxWidth() {
        RankSidebarData data = RankSidebarClientHandler.getLatestData();
        if (data == null) return 160;
        return RankSidebarOverlay.computeBoxWidth(this.font, data);
    }

    private int currentBoxHeight() {
        RankSidebarData data = RankSidebarClientHandler.getLatestData();
        if (data == null) return 60;
        return RankSidebarOverlay.computeBoxHeight(data);
    }

    private float currentScale() {
        RankSidebarData data = RankSidebarClientHandler.getLatestData();
        if (data == null) return 1.0f;
        return RankSidebarOverlay.scaleForSize(data.sidebarSize);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit test uses the scaled size, because the overlay scales the box around its
        // top-left corner. The edges count as inside.
        int w = (int)(currentBoxWidth() * currentScale());
        int h = (int)(currentBoxHeight() * currentScale());
        // Only the left mouse button starts a drag. Other clicks go to the widgets.
        if (button == 0 && mouseX >= boxX && mouseX <= boxX + w
                      && mouseY >= boxY && mouseY <= boxY + h) {
            dragging = true;
            // ABSOLUTE Offsets vom Box-Anfang speichern (nicht relativ zum vorherigen
            // Drag-Frame) - so bleibt der Cursor exakt am selben Punkt innerhalb der Box
            // und die Box springt nicht mit.
            dragOffsetX = (int) mouseX - boxX;
            dragOffsetY = (int) mouseY - boxY;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            int w = (int)(currentBoxWidth() * currentScale());
            int h = (int)(currentBoxHeight() * currentScale());
            // ABSOLUTE Position berechnen: Cursor-Pos minus erfasster Offset
            // ergibt die neue linke obere Ecke, die im Bildschirm bleiben soll.
            boxX = (int) mouseX - dragOffsetX;
            boxY = (int) mouseY - dragOffsetY;
            // Am Bildschirmrand clampen (mit skalierter Groesse)
            boxX = Math.max(0, Math.min(this.width - w, boxX));
            boxY = Math.max(0, Math.min(this.height - h, boxY));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends an active drag.
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Keeps the game running in singleplayer while the position is being edited.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    public int getBoxX() { return boxX; }
    public int getBoxY() { return boxY; }
}
