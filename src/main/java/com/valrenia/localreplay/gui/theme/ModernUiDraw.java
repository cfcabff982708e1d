package com.valrenia.localreplay.gui.theme;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

import org.lwjgl.opengl.GL11;

/**
 * Untextured shapes in GUI coordinates; float coordinates let edges fall between GUI pixels.
 */
public final class ModernUiDraw {
    /**
     * Each 90-degree corner arc is drawn with this many segments.
     */
    private static final int CORNER_SEGMENTS = 8;

    private ModernUiDraw() {
    }

    /**
     * The radius is clamped to half the shorter side, so the corners never overlap; 0 draws square
     * corners. Empty or inverted rectangles draw nothing.
     */
    public static void roundedRect(float x1, float y1, float x2, float y2, float radius, int argb) {
        if (x2 <= x1 || y2 <= y1) return;
        // Example: a 30 by 8 rectangle with radius 10 gets r = 4, so its short ends are full
        // half-circles; a negative radius gives 0.
        float r = Math.max(0.0f, Math.min(radius, Math.min(x2 - x1, y2 - y1) * 0.5f));
        // Alpha is the top byte, so 0x80FFFFFF draws at about half opacity.
        float a = ((argb >>> 24) & 255) / 255.0f;
        float red = ((argb >> 16) & 255) / 255.0f;
        float green = ((argb >> 8) & 255) / 255.0f;
        float blue = (argb & 255) / 255.0f;

        GlStateManager.func_179147_l();
        GlStateManager.func_179090_x();
        // Colour blends by source alpha; the target's alpha is replaced by the shape's.
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        // A fan from the centre round the four corner arcs, clockwise on screen from the top left.
        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b((x1 + x2) * 0.5, (y1 + y2) * 0.5, 0.0).func_181666_a(red, green, blue, a).func_181675_d();
        // With r = 0 each arc collapses to its corner point, giving a plain rectangle.
        corner(buffer, x1 + r, y1 + r, r, 180, red, green, blue, a);
        corner(buffer, x2 - r, y1 + r, r, 270, red, green, blue, a);
        corner(buffer, x2 - r, y2 - r, r, 0, red, green, blue, a);
        corner(buffer, x1 + r, y2 - r, r, 90, red, green, blue, a);
        // Repeating the first vertex closes the left edge.
        buffer.func_181662_b(x1, y1 + r, 0.0).func_181666_a(red, green, blue, a).func_181675_d();
        tessellator.func_78381_a();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
    }

    /**
     * A one-pixel border in borderArgb around a fill in fillArgb, the fill's corners following the
     * border's inner edge.
     */
    public static void roundedBorder(float x1, float y1, float x2, float y2, float radius, int borderArgb, int fillArgb) {
        roundedRect(x1, y1, x2, y2, radius, borderArgb);
        // The fill is blended over the border, so a translucent fill shows the border colour
        // beneath it. At 2 pixels or less across the fill is empty and only the border draws.
        roundedRect(x1 + 1, y1 + 1, x2 - 1, y2 - 1, Math.max(0.0f, radius - 1), fillArgb);
    }

    public static void horizontalLine(float x1, float x2, float y, int argb) {
        // One pixel thick below y; the endpoints may come in either order, and equal ones draw
        // nothing.
        roundedRect(Math.min(x1, x2), y, Math.max(x1, x2), y + 1, 0.0f, argb);
    }

    public static void verticalLine(float x, float y1, float y2, int argb) {
        roundedRect(x, Math.min(y1, y2), x + 1, Math.max(y1, y2), 0.0f, argb);
    }

    private static void corner(BufferBuilder buffer, float centerX, float centerY, float radius, int startDegrees,
                               float red, float green, float blue, float alpha) {
        // Nine vertices per arc, both ends included; the straight sides are the edges joining
        // neighbouring arcs.
        for (int i = 0; i <= CORNER_SEGMENTS; i++) {
            double angle = Math.toRadians(startDegrees + 90.0 * i / CORNER_SEGMENTS);
            buffer.func_181662_b(centerX + Math.cos(angle) * radius, centerY + Math.sin(angle) * radius, 0.0)
                    .func_181666_a(red, green, blue, alpha).func_181675_d();
        }
    }
}
