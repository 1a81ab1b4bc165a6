package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's overlay texture coordinates (u in the low 16 bits, v in the high ones). */
public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
