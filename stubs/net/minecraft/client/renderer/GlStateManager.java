// Stand-in for the host's renderer (Minecraft's GL state cache): capability switches go to the GL
// stand-in, everything else draws nothing.
package net.minecraft.client.renderer;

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

    public static void func_179094_E() {
        GL11.glPushMatrix();
    }

    public static void func_179121_F() {
        GL11.glPopMatrix();
    }

    public static void func_179109_b(float x, float y, float z) {
    }

    public static void func_179137_b(double x, double y, double z) {
    }

    public static void func_179152_a(float x, float y, float z) {
    }

    public static void func_179139_a(double x, double y, double z) {
    }

    public static void func_179147_l() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void func_179084_k() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void func_179098_w() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179090_x() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179126_j() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179097_i() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179089_o() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void func_179129_p() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void func_179142_g() {
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
    }

    public static void func_179119_h() {
        GL11.glDisable(GL11.GL_COLOR_MATERIAL);
    }

    public static void func_179120_a(int srcFactor, int dstFactor, int srcFactorAlpha, int dstFactorAlpha) {
    }

    public static void func_187428_a(SourceFactor srcFactor, DestFactor dstFactor, SourceFactor srcFactorAlpha,
            DestFactor dstFactorAlpha) {
        func_179120_a(srcFactor.field_187395_p, dstFactor.field_187345_o, srcFactorAlpha.field_187395_p,
                dstFactorAlpha.field_187345_o);
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179144_i(int texture) {
    }
}
