package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's client: the local player, the open screen (at a GUI size of 854x480),
 * HUD layers, key mappings, sounds and models. The host drives it with renderFrame and the
 * input methods (keys by name, mouse in GUI coordinates), as a player would.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<ResourceLocation, LayeredDraw.Layer> guiLayers = new LinkedHashMap<>();
    private final DeltaTracker deltaTracker = new DeltaTracker() {
    };
    private GuiGraphics lastFrame;
    private final Map<ResourceLocation, GuiGraphics> lastLayerFrames = new LinkedHashMap<>();
    private List<RenderType> lastModels = List.of();
    private double mouseX;
    private double mouseY;
    /** Tasks handed to execute while an input event is being handled; they run once it is done. */
    private final ArrayDeque<Runnable> pendingTasks = new ArrayDeque<>();
    private int inputDepth;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens a screen (null: back to the game); the old one is told it was removed. */
    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * Runs a task on the client thread; the host is that thread, so it runs at once, except while
     * the client is handling an input event: then it runs right after that event, as a packet that
     * arrives while the game handles a click is only processed once the click is done.
     */
    public void execute(Runnable task) {
        if (inputDepth > 0) {
            pendingTasks.add(task);
        } else {
            task.run();
        }
    }

    /** Handles one input event, then runs the tasks that arrived meanwhile. */
    private <T> T input(Supplier<T> event) {
        inputDepth++;
        try {
            return event.get();
        } finally {
            if (--inputDepth == 0) {
                while (!pendingTasks.isEmpty()) {
                    pendingTasks.poll().run();
                }
            }
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** The HUD layers registered through RegisterGuiLayersEvent, by id in drawing order. */
    public Map<ResourceLocation, LayeredDraw.Layer> guiLayers() {
        return guiLayers;
    }

    /** Renders the open screen at the mouse position, then each HUD layer (unless the GUI is hidden). */
    public void renderFrame() {
        renderBuffers.bufferSource().clear();
        lastFrame = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        if (screen != null) {
            screen.render(lastFrame, (int) mouseX, (int) mouseY, 0f);
        }
        lastLayerFrames.clear();
        if (!options.hideGui) {
            for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : guiLayers.entrySet()) {
                GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
                layer.getValue().render(graphics, deltaTracker);
                lastLayerFrames.put(layer.getKey(), graphics);
            }
        }
        lastModels = List.copyOf(renderBuffers.bufferSource().requested());
    }

    /** What the open screen drew in the last frame, or null before the first. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    /** What each HUD layer drew in the last frame. */
    public Map<ResourceLocation, GuiGraphics> lastLayerFrames() {
        return lastLayerFrames;
    }

    /** Binds a registered key mapping (e.g. "key.ranksystem.open_rank_gui") to a key ("J" or "key.keyboard.j"). */
    public void bindKey(String mappingName, String keyName) {
        InputConstants.Key key = InputConstants.getKey(keyName);
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getName().equals(mappingName)) {
                mapping.setKey(key);
                return;
            }
        }
        throw new IllegalArgumentException("No key mapping " + mappingName);
    }

    /** Presses a key: an open screen gets it (ESCAPE closes one that allows it), else each mapping bound to it is clicked. */
    public boolean pressKey(String keyName) {
        InputConstants.Key key = InputConstants.getKey(keyName);
        if (screen != null) {
            return input(() -> screen.keyPressed(key.getValue(), 0, 0));
        }
        boolean clicked = false;
        for (KeyMapping mapping : options.keyMappings) {
            if (!mapping.isUnbound() && mapping.getKey().equals(key)) {
                mapping.click();
                clicked = true;
            }
        }
        return clicked;
    }

    /** A left click (press and release) at GUI coordinates on the open screen. */
    public boolean mouseClick(double x, double y) {
        moveMouse(x, y);
        if (screen == null) {
            return false;
        }
        boolean taken = input(() -> screen.mouseClicked(x, y, 0));
        if (screen != null) {
            input(() -> screen.mouseReleased(x, y, 0));
        }
        return taken;
    }

    /** Presses the left button at (x1, y1), drags to (x2, y2) and releases it there. */
    public boolean mouseDrag(double x1, double y1, double x2, double y2) {
        moveMouse(x1, y1);
        if (screen == null) {
            return false;
        }
        input(() -> screen.mouseClicked(x1, y1, 0));
        moveMouse(x2, y2);
        boolean taken = screen != null && input(() -> screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1));
        if (screen != null) {
            input(() -> screen.mouseReleased(x2, y2, 0));
        }
        return taken;
    }

    /** Turns the mouse wheel at (x, y) by delta notches (positive: up). */
    public boolean mouseScroll(double x, double y, double delta) {
        moveMouse(x, y);
        return screen != null && input(() -> screen.mouseScrolled(x, y, 0, delta));
    }

    /** Types text into the open screen, one character at a time. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (screen == null) {
                return;
            }
            input(() -> screen.charTyped(c, 0));
        }
    }

    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** The open screen, its widgets, and what it and the HUD layers drew in the last frame. */
    public String describeScreen() {
        StringBuilder out = new StringBuilder();
        if (screen == null) {
            out.append("Screen: none\n");
        } else {
            out.append("Screen: ").append(screen.getClass().getSimpleName())
                    .append(" \"").append(Font.plain(screen.getTitle().getString())).append("\"\n");
            out.append("Widgets:\n");
            for (GuiEventListener child : screen.children()) {
                out.append("  ").append(describe(child)).append('\n');
            }
            if (lastFrame != null) {
                out.append("Drawn:\n");
                describeDrawn(out, lastFrame);
            }
        }
        Map<String, Integer> models = new LinkedHashMap<>();
        lastModels.forEach(model -> models.merge(model.toString(), 1, Integer::sum));
        models.forEach((model, count) -> out.append("  model ").append(model).append(" x").append(count).append('\n'));
        for (Map.Entry<ResourceLocation, GuiGraphics> layer : lastLayerFrames.entrySet()) {
            out.append("HUD ").append(layer.getKey()).append(":\n");
            describeDrawn(out, layer.getValue());
        }
        return out.toString().stripTrailing();
    }

    private static String describe(GuiEventListener child) {
        if (!(child instanceof AbstractWidget widget)) {
            return child.getClass().getSimpleName();
        }
        StringBuilder s = new StringBuilder(widget.getClass().getSimpleName())
                .append(" [").append(widget.getX()).append(',').append(widget.getY()).append(' ')
                .append(widget.getWidth()).append('x').append(widget.getHeight()).append("] \"")
                .append(Font.plain(widget.getMessage().getString())).append('"');
        if (widget instanceof EditBox box) {
            s.append(" value \"").append(box.getValue()).append('"');
        }
        if (widget.getTooltip() != null) {
            s.append(" tooltip \"").append(Font.plain(widget.getTooltip().message().getString()).replace("\n", "\\n")).append('"');
        }
        if (!widget.active) {
            s.append(" inactive");
        }
        if (!widget.visible) {
            s.append(" hidden");
        }
        if (widget.isFocused()) {
            s.append(" focused");
        }
        return s.toString();
    }

    private static void describeDrawn(StringBuilder out, GuiGraphics graphics) {
        for (GuiGraphics.Text text : graphics.texts()) {
            String plain = Font.plain(text.text());
            if (!plain.isBlank()) {
                out.append("  text (").append(text.x()).append(',').append(text.y()).append(") ").append(plain).append('\n');
            }
        }
        for (GuiGraphics.Item item : graphics.items()) {
            out.append("  item (").append(item.x()).append(',').append(item.y()).append(") ").append(item.stack()).append('\n');
        }
        for (GuiGraphics.Texture texture : graphics.textures()) {
            out.append("  texture (").append(texture.x()).append(',').append(texture.y()).append(' ')
                    .append(texture.width()).append('x').append(texture.height()).append(") ")
                    .append(texture.texture()).append('\n');
        }
    }
}
