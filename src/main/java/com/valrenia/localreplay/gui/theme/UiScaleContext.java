/*
 * Maps Minecraft's scaled GUI coordinates to a design space where one unit is DESIGN_ZOOM physical
 * pixels. forScreen derives the factor from the current GUI scale and sizes a virtual canvas to
 * match. Screens lay out in that space, draw between begin and end, and convert mouse positions
 * with toDesignX/Y. The static helpers convert and snap sizes in the same space.
 */
package com.valrenia.localreplay.gui.theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;

public final class UiScaleContext {
    public static final float DESIGN_ZOOM = 1.25F;

    private final float designToMinecraftScale;
    private final float minecraftToDesignScale;
    private final int virtualWidth;
    private final int virtualHeight;

    private UiScaleContext(float designToMinecraftScale, int virtualWidth, int virtualHeight) {
        this.designToMinecraftScale = designToMinecraftScale;
        this.minecraftToDesignScale = 1.0F / designToMinecraftScale;
        // Clamped to at least 1 so a tiny GUI never yields a zero-sized canvas.
        this.virtualWidth = Math.max(1, virtualWidth);
        this.virtualHeight = Math.max(1, virtualHeight);
    }

    public static UiScaleContext forScreen(Minecraft minecraft, int guiWidth, int guiHeight) {
        int minecraftScale = 1;
        try {
            // Any failure leaves the scale at 1.
            minecraftScale = Math.max(1, new ScaledResolution(minecraft).func_78325_e());
        } catch (Throwable ignored) {
            // Falls back to a scale factor of 1 when the resolution cannot be read.
        }

        // Example: GUI scale 2 gives toMinecraft = 1.25 / 2 = 0.625, so a 480-wide GUI becomes a
        // 768-wide virtual canvas.
        float toMinecraft = DESIGN_ZOOM / minecraftScale;
        return new UiScaleContext(
                toMinecraft,
                Math.round(guiWidth / toMinecraft),
                Math.round(guiHeight / toMinecraft));
    }

    public int getVirtualWidth() {
        return virtualWidth;
    }

    public int getVirtualHeight() {
        return virtualHeight;
    }

    public int toDesignX(int minecraftGuiX) {
        // Inverse of the draw scale; with a factor of 0.625, GUI x = 100 maps to design x = 160.
        return Math.round(minecraftGuiX * minecraftToDesignScale);
    }

    public int toDesignY(int minecraftGuiY) {
        return Math.round(minecraftGuiY * minecraftToDesignScale);
    }

    /**
     * Saves the current transform and scales x and y by the design factor; each call must be
     * followed by end.
     */
    public void begin() {
        GlStateManager.func_179094_E();
        GlStateManager.func_179152_a(designToMinecraftScale, designToMinecraftScale, 1.0F);
    }

    public void end() {
        GlStateManager.func_179121_F();
    }

    public static int fromPhysical(int physicalPixels) {
        // Non-positive input gives 0, and positive input never rounds down to 0, e.g. 1 gives
        // round(0.8) = 1 and 26 gives 21.
        if (physicalPixels <= 0) {
            return 0;
        }
        return Math.max(1, Math.round(physicalPixels / DESIGN_ZOOM));
    }

    public static float physicalPixel() {
        return 1.0F / DESIGN_ZOOM;
    }

    public static float snap(float value) {
        // Rounds to the nearest whole physical pixel, which is a multiple of 0.8 design units;
        // snap(1.0) = round(1.25) / 1.25 = 0.8.
        return Math.round(value * DESIGN_ZOOM) / DESIGN_ZOOM;
    }

    public static float snapLength(float value) {
        // Same rounding as snap, but negative results are clamped to 0.
        return Math.max(0.0F, Math.round(value * DESIGN_ZOOM) / DESIGN_ZOOM);
    }
}
