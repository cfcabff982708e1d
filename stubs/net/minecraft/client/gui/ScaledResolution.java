// Stand-in for the host (Minecraft): the GUI size, the display divided by the largest whole scale
// that keeps the GUI at least 320x240.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaleFactor;
    private final int scaledWidth;
    private final int scaledHeight;

    public ScaledResolution(Minecraft minecraft) {
        int width = minecraft.field_71443_c;
        int height = minecraft.field_71440_d;
        int scale = 1;
        // Ignores the game's GUI scale setting, which can cap the scale.
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        this.scaleFactor = scale;
        this.scaledWidth = (int) Math.ceil((double) width / scale);
        this.scaledHeight = (int) Math.ceil((double) height / scale);
    }

    public int func_78325_e() {
        return scaleFactor;
    }

    public int func_78326_a() {
        return scaledWidth;
    }

    public int func_78328_b() {
        return scaledHeight;
    }
}
