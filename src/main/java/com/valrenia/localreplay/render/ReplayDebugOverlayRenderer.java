/*
 * Draws the GuiOverlayDebug overlay either across the whole window or shrunk to fit a rectangle
 * produced by ReplayViewportRenderer. Both paths do nothing unless the settings flag field_74330_P
 * is set. Each saves the scissor box, the scissor enable and the depth-test enable first, restores
 * them in finally and then resets the GlStateManager color to opaque white. The fitted path scales
 * the overlay's scaled-resolution layout uniformly, centres it inside the bounds and clips drawing
 * to the bounds with a scissor rectangle in window pixels.
 */
package com.valrenia.localreplay.render;

import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiOverlayDebug;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public final class ReplayDebugOverlayRenderer {
    private final Minecraft minecraft;
    private final GuiOverlayDebug overlayDebug;

    public ReplayDebugOverlayRenderer(Minecraft minecraft) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        this.minecraft = minecraft;
        this.overlayDebug = new GuiOverlayDebug(minecraft);
    }

    public void renderFullScreen() {
        if (!minecraft.field_71474_y.field_74330_P) {
            return;
        }

        ScaledResolution scaledResolution = new ScaledResolution(minecraft);
        boolean scissorWasEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        int[] previousScissor = readScissorBox();
        try {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            // The scissor covers the full field_71443_c by field_71440_d pixel area, so a scissor
            // rectangle left over from earlier drawing cannot clip the overlay.
            GL11.glScissor(0, 0, minecraft.field_71443_c, minecraft.field_71440_d);
            overlayDebug.func_175237_a(scaledResolution);
        } finally {
            restoreScissor(scissorWasEnabled, previousScissor);
            if (depthWasEnabled) {
                GlStateManager.func_179126_j();
            } else {
                GlStateManager.func_179097_i();
            }
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    public void render(ReplayViewportRenderer.FittedBounds bounds) {
        if (bounds == null || !minecraft.field_71474_y.field_74330_P) {
            return;
        }
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }

        // Example: a 480x270 scaled GUI drawn into 240x180 bounds at (10,20) gives scale min(0.5,
        // 0.667) = 0.5, a 240x135 image and origin (10, 42.5), with equal 22.5-unit bands above
        // and below it.
        ScaledResolution scaledResolution = new ScaledResolution(minecraft);
        // Clamped to 1 so the divisions below never divide by zero.
        int sourceWidth = Math.max(1, scaledResolution.func_78326_a());
        int sourceHeight = Math.max(1, scaledResolution.func_78328_b());
        double scale = Math.min((double) bounds.getWidth() / sourceWidth,
                (double) bounds.getHeight() / sourceHeight);
        if (scale <= 0.0D || Double.isInfinite(scale) || Double.isNaN(scale)) {
            return;
        }

        double renderedWidth = sourceWidth * scale;
        double renderedHeight = sourceHeight * scale;
        double originX = bounds.getX() + (bounds.getWidth() - renderedWidth) * 0.5D;
        double originY = bounds.getY() + (bounds.getHeight() - renderedHeight) * 0.5D;

        boolean scissorWasEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        int[] previousScissor = readScissorBox();
        // Paired with func_179121_F in finally, which runs even when the overlay draw throws, so
        // the translate and scale stay confined to this call.
        GlStateManager.func_179094_E();
        try {
            // Clipping uses the whole bounds rectangle, and the scaled overlay sits centred inside
            // it.
            enableScissor(bounds);
            GlStateManager.func_179137_b(originX, originY, 0.0D);
            GlStateManager.func_179139_a(scale, scale, 1.0D);
            overlayDebug.func_175237_a(scaledResolution);
        } finally {
            GlStateManager.func_179121_F();
            restoreScissor(scissorWasEnabled, previousScissor);
            if (depthWasEnabled) {
                GlStateManager.func_179126_j();
            } else {
                GlStateManager.func_179097_i();
            }
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static int[] readScissorBox() {
        // GL_SCISSOR_BOX yields x, y, width and height in window pixels, and only those four
        // values are copied out.
        IntBuffer buffer = BufferUtils.createIntBuffer(16);
        GL11.glGetInteger(GL11.GL_SCISSOR_BOX, buffer);
        return new int[]{buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3)};
    }

    /**
     * The box is set back before the enable state, so the earlier rectangle is in place whichever
     * way the test ends up.
     */
    private static void restoreScissor(boolean wasEnabled, int[] box) {
        if (box != null && box.length >= 4) {
            GL11.glScissor(box[0], box[1], box[2], box[3]);
        }
        if (wasEnabled) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
        } else {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * Converts GUI units to window pixels with separate x and y ratios and clamps the result to
     * the window. Left and top edges round down and right and bottom edges round up, so partly
     * covered pixels stay inside. Example: a 1920x1080 window with a 480x270 GUI gives 4 pixels
     * per unit, and bounds (10,20,240,180) become left 40, right 1000, top 80 and bottom 800.
     */
    private void enableScissor(ReplayViewportRenderer.FittedBounds bounds) {
        ScaledResolution scaledResolution = new ScaledResolution(minecraft);
        int screenWidth = Math.max(1, scaledResolution.func_78326_a());
        int screenHeight = Math.max(1, scaledResolution.func_78328_b());
        double pxPerGuiX = (double) minecraft.field_71443_c / screenWidth;
        double pxPerGuiY = (double) minecraft.field_71440_d / screenHeight;

        int left = clamp((int) Math.floor(bounds.getX() * pxPerGuiX), 0, minecraft.field_71443_c);
        int right = clamp((int) Math.ceil((bounds.getX() + bounds.getWidth()) * pxPerGuiX), 0, minecraft.field_71443_c);
        int top = clamp((int) Math.floor(bounds.getY() * pxPerGuiY), 0, minecraft.field_71440_d);
        int bottom = clamp((int) Math.ceil((bounds.getY() + bounds.getHeight()) * pxPerGuiY), 0, minecraft.field_71440_d);

        int scissorX = left;
        // GL scissor y counts up from the bottom of the window, so the top-down bottom edge is
        // flipped. In the example this gives 1080 - 800 = 280, with width 960 and height 720.
        int scissorY = minecraft.field_71440_d - bottom;
        int scissorWidth = Math.max(0, right - left);
        int scissorHeight = Math.max(0, bottom - top);

        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
