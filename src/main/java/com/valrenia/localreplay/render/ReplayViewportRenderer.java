/*
 * Holds one GL texture that receives copies of the current framebuffer, and draws it as a textured
 * quad either stretched to a rectangle or letterboxed to keep its aspect ratio. captureWorldFrame
 * calls ensureTexture, which reallocates the texture when the size of the object from
 * func_147110_a changes, and then copies pixels in. The draw methods draw nothing until a copy has
 * been made. The FittedBounds values from getFittedBounds are also what
 * ReplayDebugOverlayRenderer.render takes, and each method that binds the texture restores the
 * previous binding afterwards.
 */
package com.valrenia.localreplay.render;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

import org.lwjgl.opengl.GL11;

public final class ReplayViewportRenderer {
    /**
     * OpenGL's clamp-to-edge enum, written as a number because the GL11 class holds only OpenGL
     * 1.1 constants.
     */
    private static final int GL_CLAMP_TO_EDGE = 33071;

    private final Minecraft minecraft;
    /**
     * -1 means no texture is allocated, and the width and height are 0 in that state.
     */
    private int textureId = -1;
    private int textureWidth;
    private int textureHeight;
    /**
     * True only after pixels have been copied into the current texture; reallocation and close
     * reset it.
     */
    private boolean hasCapturedFrame;

    public ReplayViewportRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void captureWorldFrame() {
        if (minecraft.func_147110_a() == null) {
            return;
        }

        // Clamped to at least 1 so a zero-sized framebuffer still yields a valid texture size.
        int width = Math.max(1, minecraft.func_147110_a().field_147621_c);
        int height = Math.max(1, minecraft.func_147110_a().field_147618_d);
        ensureTexture(width, height);

        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager.func_179144_i(textureId);
        // Copies the lower-left width-by-height block of the current read buffer to offset 0,0.
        // ensureTexture has just sized the texture to exactly that block.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        GlStateManager.func_179144_i(previousTexture);

        hasCapturedFrame = true;
    }

    /**
     * Letterboxes the capture inside the given rectangle through getFittedBounds, then draws at
     * the result.
     */
    public void drawFitted(int x, int y, int width, int height) {
        if (!hasCapturedFrame || textureId < 0 || textureWidth <= 0 || textureHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }

        FittedBounds fitted = getFittedBounds(x, y, width, height);
        if (fitted == null) {
            return;
        }

        drawTexture(fitted.getX(), fitted.getY(), fitted.getWidth(), fitted.getHeight());
    }

    /**
     * Stretches the capture to fill the rectangle exactly, with no aspect correction.
     */
    public void drawExact(int x, int y, int width, int height) {
        if (!hasCapturedFrame || textureId < 0 || textureWidth <= 0 || textureHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        drawTexture(x, y, width, height);
    }

    private void drawTexture(int drawX, int drawY, int drawWidth, int drawHeight) {
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        // The attribute push restores blend, depth and texture enables, so they are switched on
        // GL itself, leaving the state manager's cache as true after the pop as before; the
        // texture binding is restored separately in finally.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        try {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_BLEND);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179144_i(textureId);

            // Texture rows are bottom-up, so the V coordinate is flipped.
            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
            buffer.func_181662_b(drawX, drawY + drawHeight, 0.0D).func_187315_a(0.0D, 0.0D).func_181675_d();
            buffer.func_181662_b(drawX + drawWidth, drawY + drawHeight, 0.0D).func_187315_a(1.0D, 0.0D).func_181675_d();
            buffer.func_181662_b(drawX + drawWidth, drawY, 0.0D).func_187315_a(1.0D, 1.0D).func_181675_d();
            buffer.func_181662_b(drawX, drawY, 0.0D).func_187315_a(0.0D, 1.0D).func_181675_d();
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179144_i(previousTexture);
            GL11.glPopAttrib();
            // Reset after the pop so later drawing starts from opaque white in the GlStateManager
            // cache.
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Shrinks one side so the texture's aspect ratio is kept and centres the result; integer
     * division drops an odd leftover pixel. Example: a 1920x1080 texture in 400x400 at (0,0) has
     * the narrower target, so height becomes round(400 / 1.778) = 225 and y becomes 87. In
     * 800x300, width becomes round(300 * 1.778) = 533 and x becomes 133. Only the texture size is
     * checked, so it answers once a texture exists and returns null before that or after close.
     */
    public FittedBounds getFittedBounds(int x, int y, int width, int height) {
        if (textureWidth <= 0 || textureHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }

        double sourceAspect = (double) textureWidth / textureHeight;
        double targetAspect = (double) width / height;

        int drawWidth = width;
        int drawHeight = height;
        if (targetAspect > sourceAspect) {
            drawWidth = Math.max(1, (int) Math.round(height * sourceAspect));
        } else {
            drawHeight = Math.max(1, (int) Math.round(width / sourceAspect));
        }

        int drawX = x + (width - drawWidth) / 2;
        int drawY = y + (height - drawHeight) / 2;
        return new FittedBounds(drawX, drawY, drawWidth, drawHeight);
    }

    /**
     * Immutable rectangle in the caller's coordinates, created only by getFittedBounds.
     */
    public static final class FittedBounds {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private FittedBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Once the texture is gone, repeated calls only clear the flag.
     */
    public void close() {
        hasCapturedFrame = false;
        if (textureId >= 0) {
            GL11.glDeleteTextures(textureId);
            textureId = -1;
            textureWidth = 0;
            textureHeight = 0;
        }
    }

    /**
     * Keeps the texture while the size matches. Otherwise the old one is deleted and a new one
     * gets RGBA8 storage with no initial data, so hasCapturedFrame is reset until the next copy
     * fills it. Linear filtering smooths scaled draws, and edge clamping keeps border texels from
     * sampling the opposite side.
     */
    private void ensureTexture(int width, int height) {
        if (textureId >= 0 && textureWidth == width && textureHeight == height) {
            return;
        }
        if (textureId >= 0) {
            GL11.glDeleteTextures(textureId);
        }

        textureId = GL11.glGenTextures();
        textureWidth = width;
        textureHeight = height;
        hasCapturedFrame = false;

        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager.func_179144_i(textureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GlStateManager.func_179144_i(previousTexture);
    }
}
