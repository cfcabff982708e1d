// Stand-in for the host's renderer (Minecraft's GL state cache): capability switches go to the GL
// stand-in only when they change the cached state, as the host's do; everything else draws nothing.
package net.minecraft.client.renderer;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    public enum SourceFactor {
        ONE(1),
        ZERO(0),
        SRC_ALPHA(770),
        ONE_MINUS_SRC_ALPHA(771);

        public final int field_187395_p;

        SourceFactor(int factor) {
            this.field_187395_p = factor;
        }
    }

    public enum DestFactor {
        ONE(1),
        ZERO(0),
        SRC_ALPHA(770),
        ONE_MINUS_SRC_ALPHA(771);

        public final int field_187345_o;

        DestFactor(int factor) {
            this.field_187345_o = factor;
        }
    }

    private static final Set<Integer> CACHED_ENABLED = new HashSet<Integer>();

    private static void setState(int cap, boolean enabled) {
        if (CACHED_ENABLED.contains(cap) != enabled) {
            if (enabled) {
                CACHED_ENABLED.add(cap);
                GL11.glEnable(cap);
            } else {
                CACHED_ENABLED.remove(cap);
                GL11.glDisable(cap);
            }
        }
    }

    public static void func_179094_E() {
        GL11.glPushMatrix();
    }

    public static void func_179121_F() {
        GL11.glPopMatrix();
    }

    /**
     * Matrix translate and scale do nothing here, while Minecraft passes them on to GL.
     */
    public static void func_179109_b(float x, float y, float z) {
    }

    public static void func_179137_b(double x, double y, double z) {
    }

    public static void func_179152_a(float x, float y, float z) {
    }

    public static void func_179139_a(double x, double y, double z) {
    }

    public static void func_179147_l() {
        setState(GL11.GL_BLEND, true);
    }

    public static void func_179084_k() {
        setState(GL11.GL_BLEND, false);
    }

    public static void func_179098_w() {
        setState(GL11.GL_TEXTURE_2D, true);
    }

    public static void func_179090_x() {
        setState(GL11.GL_TEXTURE_2D, false);
    }

    public static void func_179126_j() {
        setState(GL11.GL_DEPTH_TEST, true);
    }

    public static void func_179097_i() {
        setState(GL11.GL_DEPTH_TEST, false);
    }

    public static void func_179089_o() {
        setState(GL11.GL_CULL_FACE, true);
    }

    public static void func_179129_p() {
        setState(GL11.GL_CULL_FACE, false);
    }

    public static void func_179142_g() {
        setState(GL11.GL_COLOR_MATERIAL, true);
    }

    public static void func_179119_h() {
        setState(GL11.GL_COLOR_MATERIAL, false);
    }

    /**
     * Blend factors are dropped here; Minecraft sends them to GL.
     */
    public static void func_179120_a(int srcFactor, int dstFactor, int srcFactorAlpha, int dstFactorAlpha) {
    }

    public static void func_187428_a(SourceFactor srcFactor, DestFactor dstFactor, SourceFactor srcFactorAlpha,
            DestFactor dstFactorAlpha) {
        func_179120_a(srcFactor.field_187395_p, dstFactor.field_187345_o, srcFactorAlpha.field_187395_p,
                dstFactorAlpha.field_187345_o);
    }

    /**
     * Colour and bound texture are dropped here; Minecraft caches each and sends changes to GL.
     */
    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179144_i(int texture) {
    }
}
