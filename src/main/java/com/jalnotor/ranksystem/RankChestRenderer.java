package com.jalnotor.ranksystem;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Erzsplitter truhe in 2D screen-space GUI context using a raw
 * MultiBufferSource from renderBuffers().
 */
public class RankChestRenderer {

    public static final ResourceLocation TEXTURE_LILA =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/entity/erzsplitter_truhe.png");
    public static final ResourceLocation TEXTURE_GOLD =
            ResourceLocation.fromNamespaceAndPath("ranksystem", "textures/entity/erzsplitter_truhe_gold.png");

    private static final float ROT_X = 30f;
    private static final float ROT_Y = -35f;

    private static ModelPart bottom;
    private static ModelPart lid;
    private static ModelPart lock;

    /**
     * Builds the parts once, on first render. All three are assigned together, so checking bottom
     * alone is enough.
     */
    private static void ensureModel() {
        if (bottom != null) return;
        ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.CHEST);
        bottom = root.getChild("bottom");
        lid    = root.getChild("lid");
        lock   = root.getChild("lock");
    }

    /**
     * Renders the chest model at the given screen position with a uniform scale in pixels.
     *
     * @param g        GuiGraphics to render on
     * @param centerX  Screen X center
     * @param centerY  Screen Y center
     * @param sizePx   Approximate rendered size in GUI pixels
     * @param openness 0.0 = fully closed, 1.0 = fully open
     * @param grayed   true for inactive/locked appearance
     */
    public static void render(GuiGraphics g, int centerX, int centerY, float sizePx, float openness, boolean grayed) {
        render(g, centerX, centerY, sizePx, openness, grayed, TEXTURE_LILA);
    }

    public static void render(GuiGraphics g, int centerX, int centerY, float sizePx, float openness, boolean grayed, ResourceLocation texture) {
        ensureModel();

        // Ease openness: cubic deceleration for smooth opening instead of linear
        float u = 1f - Math.max(0f, Math.min(1f, openness));
        // Eases out. For example, openness 0.5 gives u = 0.5 and inv = 1 - 0.125 = 0.875, so the
        // lid is already most of the way open.
        float inv = 1f - u * u * u;

        // Open angle: 0° closed to -90° fully open (negative = opens upward)
        float openAngle = -(inv * (float) (Math.PI / 2.0));
        // These parts are shared static state, so every call must set the angle. Lid and lock get
        // the same angle so the lock stays on the lid.
        lid.xRot  = openAngle;
        lock.xRot = openAngle;

        // Draws what GuiGraphics has queued before this separate buffer source draws on top of it.
        g.flush();
        g.pose().pushPose();
        // Z of 200 lifts the model in front of GUI content drawn at lower depth.
        g.pose().translate(centerX, centerY, 200);
        // Uniform scale: negate Y because GUI pose has Y pointing down vs. 3D world Y up
        g.pose().scale(sizePx, -sizePx, sizePx);
        g.pose().mulPose(Axis.XP.rotationDegrees(ROT_X));
        g.pose().mulPose(Axis.YP.rotationDegrees(ROT_Y));
        // Center the ~1x1x1 model so its visual middle is at the coordinate origin
        g.pose().translate(-0.5f, -0.44f, -0.5f);

        // Inventory-entity lighting is used while drawing. It is switched back to 3D-item lighting
        // afterwards so later GUI rendering is not affected.
        Lighting.setupForEntityInInventory();
        MultiBufferSource.BufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        int tint = grayed ? 0xFF606060 : 0xFFFFFFFF;
        // 0xF000F0 is full-bright packed light, so world light never darkens the chest. The gray
        // tint keeps alpha at FF.
        bottom.render(g.pose(), vc, 0xF000F0, OverlayTexture.NO_OVERLAY, tint);
        lid.render(g.pose(), vc, 0xF000F0, OverlayTexture.NO_OVERLAY, tint);
        lock.render(g.pose(), vc, 0xF000F0, OverlayTexture.NO_OVERLAY, tint);
        // Draws the batch now, while this lighting is still active.
        buffer.endBatch();
        Lighting.setupFor3DItems();

        g.pose().popPose();
    }
}
