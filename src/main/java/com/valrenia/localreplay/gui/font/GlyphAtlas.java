/*
 * Rasterizes every displayable code point of one 256-code-point page of a FontFace into a 16x16
 * grid of equal cells. The image is white on transparent. A Glyph is recorded per code point with
 * its cell position and measured ink bounds, and the image is then registered as a Minecraft
 * DynamicTexture with linear filtering. The cell size is fixed per page from the widest advance
 * and the font height, and the atlas is built entirely in the constructor. Code points the face
 * cannot show get no Glyph, and getGlyph returns null for them. delete frees the texture; FontFace
 * calls it on close.
 */
package com.valrenia.localreplay.gui.font;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

final class GlyphAtlas {
    private static final int GRID = 16;
    /**
     * Logical gap around each glyph inside its cell; it becomes at least 2 raster pixels after
     * scaling.
     */
    private static final float LOGICAL_PADDING = 2.0f;

    private final int atlasWidth;
    private final int atlasHeight;
    private final int lineHeight;
    private final ResourceLocation textureLocation;
    private final DynamicTexture texture;
    private final Map<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();

    GlyphAtlas(Minecraft minecraft, FontFace face, int pageIndex) {
        int firstCodePoint = pageIndex << 8;
        float rasterScale = face.getRasterScale();
        int padding = Math.max(2, Math.round(LOGICAL_PADDING * rasterScale));
        FontMetrics metrics = face.getMetrics();
        // The first pass only measures, to size one cell that fits the widest glyph on the page.
        int maxAdvance = 1;
        for (int i = 0; i < 256; i++) {
            int cp = firstCodePoint + i;
            if (!Character.isValidCodePoint(cp) || !face.canDisplay(cp)) continue;
            maxAdvance = Math.max(maxAdvance, (int) Math.ceil(face.getAdvanceRaw(cp)));
        }
        // For example, a widest advance of 24 with padding 4 gives cell width 24+8+2=34. Then
        // 16*34=544 rounds up to an atlas width of 1024; a height of 28 gives cell height 38, then
        // 608 rounds up to 1024.
        int cellWidth = Math.max(8, maxAdvance + padding * 2 + 2);
        int cellHeight = Math.max(8, metrics.getHeight() + padding * 2 + 2);
        this.lineHeight = Math.max(1, Math.round(metrics.getHeight() / rasterScale));
        this.atlasWidth = nextPowerOfTwo(cellWidth * GRID);
        this.atlasHeight = nextPowerOfTwo(cellHeight * GRID);

        BufferedImage image = new BufferedImage(atlasWidth, atlasHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // The Src composite overwrites every pixel with transparent white so the image starts
            // with alpha 0. SrcOver is restored before any glyph is drawn.
            g.setComposite(AlphaComposite.Src);
            g.setColor(new Color(255, 255, 255, 0));
            g.fillRect(0, 0, atlasWidth, atlasHeight);
            g.setComposite(AlphaComposite.SrcOver);
            face.configureGraphics(g);
            g.setFont(face.getFont());
            g.setColor(Color.WHITE);
            for (int i = 0; i < 256; i++) {
                int cp = firstCodePoint + i;
                if (!Character.isValidCodePoint(cp) || !face.canDisplay(cp)) continue;
                String text = new String(Character.toChars(cp));
                float advanceRaw = Math.max(0.0f, face.getAdvanceRaw(cp));
                // The scan width is capped at the cell width so the scan never reads into the next
                // column.
                int rawDrawWidth = Math.min(cellWidth, Math.max(1, (int) Math.ceil(advanceRaw) + (padding * 2) + 2));
                int rawDrawHeight = cellHeight;
                // i & 15 gives the column and i >> 4 the row; for example, i = 37 gives column 5,
                // row 2.
                int col = i & (GRID - 1);
                int row = i >> 4;
                int x = col * cellWidth;
                int y = row * cellHeight;
                // The baseline sits padding plus ascent below the cell top, so the line box starts
                // padding pixels into the cell.
                g.drawString(text, x + padding, y + padding + metrics.getAscent());

                // Scan the cell for the bounding box of non-transparent pixels
                int minAlphaX = rawDrawWidth;
                int minAlphaY = rawDrawHeight;
                int maxAlphaX = -1;
                int maxAlphaY = -1;
                for (int py = 0; py < rawDrawHeight; py++) {
                    for (int px = 0; px < rawDrawWidth; px++) {
                        int alpha = (image.getRGB(x + px, y + py) >>> 24) & 0xFF;
                        if (alpha == 0) continue;
                        if (px < minAlphaX) minAlphaX = px;
                        if (py < minAlphaY) minAlphaY = py;
                        if (px > maxAlphaX) maxAlphaX = px;
                        if (py > maxAlphaY) maxAlphaY = py;
                    }
                }
                float logicalPadding = padding / rasterScale;
                // The minima start at the scan size and the maxima at -1, so a cell with no
                // nonzero alpha ends with max below min. It is marked blank, and its ink box stays
                // all zero.
                boolean hasInk = maxAlphaX >= minAlphaX && maxAlphaY >= minAlphaY;
                float inkMinX = 0.0f;
                float inkMinY = 0.0f;
                float inkMaxX = 0.0f;
                float inkMaxY = 0.0f;
                if (hasInk) {
                    // Pixel bounds become logical units relative to the padded content corner; the
                    // maxima use the pixel after the last inked one. For example, minAlphaX 5 at
                    // scale 2 with padding 4 gives -2 + 2.5 = 0.5.
                    inkMinX = -logicalPadding + minAlphaX / rasterScale;
                    inkMinY = -logicalPadding + minAlphaY / rasterScale;
                    inkMaxX = -logicalPadding + (maxAlphaX + 1) / rasterScale;
                    inkMaxY = -logicalPadding + (maxAlphaY + 1) / rasterScale;
                }
                glyphs.put(cp, new Glyph(cp, advanceRaw / rasterScale, rawDrawWidth / rasterScale, rawDrawHeight / rasterScale,
                        logicalPadding,
                        rawDrawWidth, rawDrawHeight, x, y, inkMinX, inkMinY, inkMaxX, inkMaxY, hasInk));
            }
        } finally {
            g.dispose();
        }
        this.texture = new DynamicTexture(image);
        // The key combines the face id and page index, so each face's page registers under its own
        // name.
        String key = "localreplay_font_" + face.getInternalId() + "_" + pageIndex;
        this.textureLocation = minecraft.func_110434_K().func_110578_a(key, texture);
        // The 2D texture binding from before is saved and handed back to GlStateManager once the
        // linear filters are set.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        minecraft.func_110434_K().func_110577_a(textureLocation);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager.func_179144_i(previousTexture);
    }

    Glyph getGlyph(int codePoint) {
        return glyphs.get(codePoint);
    }

    int getAtlasWidth() { return atlasWidth; }
    int getAtlasHeight() { return atlasHeight; }
    int getLineHeight() { return lineHeight; }

    ResourceLocation getTextureLocation() { return textureLocation; }

    void delete() {
        texture.func_147631_c();
    }

    /**
     * Smallest power of two not below value; for example, 544 gives 1024, and any value of 1 or
     * less gives 1.
     */
    private static int nextPowerOfTwo(int value) {
        int result = 1;
        while (result < value) result <<= 1;
        return result;
    }
}
