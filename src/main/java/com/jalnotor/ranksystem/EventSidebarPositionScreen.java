/*
 * Lets the player drag the event sidebar to a new spot on screen and save it. The screen keeps the
 * box's top-left corner in boxX/boxY, and while it is open the overlay reads these through
 * getBoxX/getBoxY and draws the box there. A left press inside the scaled box starts a drag,
 * mouseDragged moves and clamps the box, and release ends the drag. The done button sends the
 * position to the server and closes the screen. Box size is recomputed from the latest data on
 * each mouse event, falling back to the 160x60 placeholder at scale 1 when no data exists.
 */
package com.jalnotor.ranksystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Verschiebbarer Editor für die Erzsplitter-Leaderboard-Position.
 * Die Box selbst zeichnet das Overlay, solange dieser Screen offen ist; beim "Fertig"
 * wird die Position über {@link EventNetworking.SetSidebarPositionPayload} gespeichert.
 */
public class EventSidebarPositionScreen extends Screen {

    private int boxX;
    private int boxY;
    private boolean dragging = false;
    /**
     * Cursor offset from the box corner at press time, so the box keeps its grip point instead of
     * jumping its corner to the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private Button doneButton;

    public EventSidebarPositionScreen(int startX, int startY) {
        super(Component.literal("Sidebar-Position"));
        this.boxX = startX;
        this.boxY = startY;
    }

    @Override
    protected void init() {
        this.doneButton = Button.builder(Component.literal("§aFertig - Position speichern"), btn -> {
            // Sends the unscaled top-left corner, the same values the overlay uses as posX/posY
            // when it places the box.
            PacketDistributor.sendToServer(new EventNetworking.SetSidebarPositionPayload(boxX, boxY));
            onClose();
        }).bounds(this.width / 2 - 100, this.height - 40, 200, 20).build();
        addRenderableWidget(doneButton);
    }

    /**
     * Left empty so the world and the HUD box stay visible behind the screen.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Kein Hintergrund, damit die HUD-Box sichtbar bleibt
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hinweis-Text oben
        guiGraphics.drawCenteredString(this.font, Component.literal(
                "§eZiehe die Box an die gewuenschte Position - dann \"Fertig\" klicken."), this.width / 2, 12, 0xFFFFFF);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit area uses the scaled size because the overlay scales around the top-left corner;
        // a 200-wide box at size 0 covers only 100 pixels.
        int bw = (int)(currentBoxWidth() * currentScale());
        int bh = (int)(currentBoxHeight() * currentScale());
        if (button == 0 && mouseX >= boxX && mouseX <= boxX + bw && mouseY >= boxY && mouseY <= boxY + bh) {
            dragging = true;
            dragOffsetX = (int) mouseX - boxX;
            dragOffsetY = (int) mouseY - boxY;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            int bw = (int)(currentBoxWidth() * currentScale());
            int bh = (int)(currentBoxHeight() * currentScale());
            // Clamped so the scaled box stays on screen: width 320, bw 100, mouse 300, offset 10
            // gives 290, which becomes min(220, 290) = 220.
            boxX = Math.max(0, Math.min(this.width - bw, (int) mouseX - dragOffsetX));
            boxY = Math.max(0, Math.min(this.height - bh, (int) mouseY - dragOffsetY));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private int currentBoxWidth() {
        EventSidebarData data = EventSidebarClientHandler.getLatestData();
        // 160 by 60 matches the placeholder rectangle the overlay draws when there is no data.
        if (data == null) return 160;
        return EventSidebarOverlay.computeBoxWidth(this.font, data);
    }

    private int currentBoxHeight() {
        EventSidebarData data = EventSidebarClientHandler.getLatestData();
        if (data == null) return 60;
        return EventSidebarOverlay.computeBoxHeight(data);
    }

    private float currentScale() {
        EventSidebarData data = EventSidebarClientHandler.getLatestData();
        if (data == null) return 1.0f;
        return EventSidebarOverlay.scaleForSize(data.sidebarSize);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release is consumed only when it ends a drag this screen started; otherwise it goes on
        // to the widgets.
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public int getBoxX() {
        return boxX;
    }

    public int getBoxY() {
        return boxY;
    }
}
