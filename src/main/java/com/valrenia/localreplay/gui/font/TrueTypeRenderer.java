/*
 * Draws and measures text using glyphs from atlases that a FontManager picks for each code point
 * and role. drawString walks the text one code point at a time and resolves each to a face, an
 * atlas and a glyph. It emits one textured quad per glyph and moves a pen right by the glyph's
 * advance; a '\n' sends the pen back to the start x and down one line height. getVisualBounds
 * makes the same walk without drawing and collects the union of inked rectangles, which
 * drawCenteredString uses to center the visible ink rather than the advance box.
 */
package com.valrenia.localreplay.gui.font;

import com.valrenia.localreplay.gui.theme.UiScaleContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import org.lwjgl.opengl.GL11;

public final class TrueTypeRenderer {
    private final Minecraft minecraft;
    private final FontManager fonts;

    public TrueTypeRenderer(Minecraft minecraft, FontManager fonts) {
        this.minecraft = minecraft;
        this.fonts = fonts;
    }

    /**
     * Returns the pen's rounded horizontal travel; because a newline resets x to originX,
     * multi-line text reports only the last line's width, not the widest.
     */
    public int drawString(String text, float x, float y, int argb, FontRole role) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        // Only the start point is snapped; each later glyph position adds raw advances to it.
        x = UiScaleContext.snap(x);
        y = UiScaleContext.snap(y);

        float originX = x;
        int a = (argb >>> 24) & 255;
        int r = (argb >>> 16) & 255;
        int g = (argb >>> 8) & 255;
        int b = argb & 255;

        GlStateManager.func_179147_l();
        // Color is mixed by source alpha over the destination, while the written alpha takes the
        // source value alone (ONE, ZERO).
        GlStateManager.func_187428_a(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ZERO
        );
        GlStateManager.func_179131_c(r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F);

        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);

            if (codePoint == '\n') {
                x = originX;
                y += getLineHeight(role);
                continue;
            }

            // A code point with no glyph in the chosen atlas is skipped without moving the pen, so
            // it adds no width to the drawn run.
            FontFace face = this.fonts.chooseFace(codePoint, role);
            GlyphAtlas atlas = face.getAtlasFor(codePoint);
            Glyph glyph = atlas.getGlyph(codePoint);
            if (glyph == null) {
                continue;
            }

            // The texture is bound per glyph because consecutive glyphs can come from different
            // atlases.
            this.minecraft.func_110434_K().func_110577_a(atlas.getTextureLocation());
            // The quad is shifted up and left by the padding so that the padded bitmap lines up
            // with the pen.
            float drawX = x - glyph.padding;
            float drawY = y - glyph.padding;
            float w = glyph.drawWidth;
            float h = glyph.drawHeight;
            // UVs use the raw atlas-pixel size while the quad uses drawWidth/drawHeight, so the
            // two may differ in scale; e.g. atlasX 64, rawDrawWidth 16, atlas width 256 gives u0
            // 0.25 and u1 0.3125.
            float u0 = (float) glyph.atlasX / atlas.getAtlasWidth();
            float v0 = (float) glyph.atlasY / atlas.getAtlasHeight();
            float u1 = (float) (glyph.atlasX + glyph.rawDrawWidth) / atlas.getAtlasWidth();
            float v1 = (float) (glyph.atlasY + glyph.rawDrawHeight) / atlas.getAtlasHeight();

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            // Each glyph gets its own begin/draw pair, with four vertices: bottom-left,
            // bottom-right, top-right, top-left.
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
            buffer.func_181662_b(drawX, drawY + h, 0.0D).func_187315_a(u0, v1).func_181675_d();
            buffer.func_181662_b(drawX + w, drawY + h, 0.0D).func_187315_a(u1, v1).func_181675_d();
            buffer.func_181662_b(drawX + w, drawY, 0.0D).func_187315_a(u1, v0).func_181675_d();
            buffer.func_181662_b(drawX, drawY, 0.0D).func_187315_a(u0, v0).func_181675_d();
            tessellator.func_78381_a();

            x += glyph.advance;
        }

        // Resets the color multiplier to opaque white so that later drawing is not tinted by this
        // string's color.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179084_k();
        return Math.round(x - originX);
    }

    /**
     * Centers the ink box: with minX 1, maxX 9 and centerX 50, x becomes 45. Text with no inked
     * glyphs, such as only spaces, falls back to half the advance width and half a line height.
     */
    public int drawCenteredString(String text, float centerX, float centerY, int argb, FontRole role) {
        VisualBounds bounds = getVisualBounds(text, role);
        if (bounds.empty) {
            return drawString(text, centerX - getStringWidth(text, role) / 2.0F, centerY - getLineHeight(role) / 2.0F, argb, role);
        }

        float x = centerX - ((bounds.minX + bounds.maxX) * 0.5F);
        float y = centerY - ((bounds.minY + bounds.maxY) * 0.5F);
        return drawString(text, x, y, argb, role);
    }

    /**
     * Coordinates are relative to a pen starting at (0,0), with each newline adding one line
     * height to y. The infinite starting extremes never reach the result because hasInk gates it.
     */
    public VisualBounds getVisualBounds(String text, FontRole role) {
        if (text == null || text.isEmpty()) {
            return new VisualBounds(0.0F, 0.0F, 0.0F, 0.0F, true);
        }

        float penX = 0.0F;
        float penY = 0.0F;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        boolean hasInk = false;
        int index = 0;

        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);

            if (codePoint == '\n') {
                penX = 0.0F;
                penY += getLineHeight(role);
                continue;
            }

            FontFace face = this.fonts.chooseFace(codePoint, role);
            GlyphAtlas atlas = face.getAtlasFor(codePoint);
            Glyph glyph = atlas.getGlyph(codePoint);
            if (glyph == null) {
                continue;
            }

            if (glyph.hasInk) {
                hasInk = true;
                minX = Math.min(minX, penX + glyph.inkMinX);
                minY = Math.min(minY, penY + glyph.inkMinY);
                maxX = Math.max(maxX, penX + glyph.inkMaxX);
                maxY = Math.max(maxY, penY + glyph.inkMaxY);
            }

            penX += glyph.advance;
        }

        if (!hasInk) {
            return new VisualBounds(0.0F, 0.0F, 0.0F, 0.0F, true);
        }
        return new VisualBounds(minX, minY, maxX, maxY, false);
    }

    /**
     * Sums advances from fonts.getStringAdvance per line and keeps the widest; for "a\nabc" it
     * returns the larger of the two lines' widths.
     */
    public int getStringWidth(String text, FontRole role) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        float current = 0.0F;
        float max = 0.0F;
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            index += Character.charCount(codePoint);
            if (codePoint == '\n') {
                max = Math.max(max, current);
                current = 0.0F;
                continue;
            }
            current += this.fonts.getStringAdvance(codePoint, role);
        }
        return Math.max(0, Math.round(Math.max(max, current)));
    }

    public int getLineHeight(FontRole role) {
        return this.fonts.getLineHeight(role);
    }

    /**
     * When empty is set, the width and height are 0 whatever the stored coordinates hold.
     */
    public static final class VisualBounds {
        public final float minX;
        public final float minY;
        public final float maxX;
        public final float maxY;
        public final boolean empty;

        VisualBounds(float minX, float minY, float maxX, float maxY, boolean empty) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            this.empty = empty;
        }

        public float getWidth() {
            return this.empty ? 0.0F : this.maxX - this.minX;
        }

        public float getHeight() {
            return this.empty ? 0.0F : this.maxY - this.minY;
        }
    }
}
