/*
 * Wraps one AWT font that is rasterized at rasterScale times its logical size. Advances and line
 * height are measured in raster pixels and divided by the scale to give GUI units. One GlyphAtlas
 * texture is built per 256-code-point page the first time that page is asked for. Metrics and the
 * render context are captured once, from a throwaway 8x8 image carrying the same hints later used
 * to draw atlas glyphs. close deletes every page texture built so far and empties the cache; a
 * later getAtlasFor builds fresh pages.
 */
package com.valrenia.localreplay.gui.font;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

final class FontFace {
    private final Minecraft minecraft;
    private final String internalId;
    private final Font font;
    private final float rasterScale;
    private final FontMetrics metrics;
    private final FontRenderContext renderContext;
    private final Map<Integer, GlyphAtlas> pages = new HashMap<Integer, GlyphAtlas>();

    FontFace(Minecraft minecraft, String internalId, Font font, float rasterScale) {
        this.minecraft = minecraft;
        this.internalId = internalId;
        this.font = font;
        // A scale below 1 is clamped to 1, so logical sizes never exceed raster sizes.
        this.rasterScale = Math.max(1.0f, rasterScale);
        BufferedImage metricsImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = metricsImage.createGraphics();
        try {
            configureGraphics(g);
            g.setFont(font);
            this.metrics = g.getFontMetrics(font);
            this.renderContext = g.getFontRenderContext();
        } finally {
            g.dispose();
        }
    }

    /**
     * Used both here and by GlyphAtlas, so glyphs are measured and drawn with the same
     * antialiasing and fractional metrics.
     */
    void configureGraphics(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    String getInternalId() {
        return internalId;
    }

    Font getFont() {
        return font;
    }

    FontMetrics getMetrics() {
        return metrics;
    }

    float getRasterScale() {
        return rasterScale;
    }

    boolean canDisplay(int codePoint) {
        return font.canDisplay(codePoint);
    }

    GlyphAtlas getAtlasFor(int codePoint) {
        // The page is the code point shifted right by 8. For example, 0x3042 falls on page 0x30,
        // which covers 0x3000 to 0x30FF.
        int page = codePoint >> 8;
        GlyphAtlas atlas = pages.get(page);
        if (atlas == null) {
            atlas = new GlyphAtlas(minecraft, this, page);
            pages.put(page, atlas);
        }
        return atlas;
    }

    float getAdvanceRaw(int codePoint) {
        // Code points the font cannot show measure 0 wide.
        if (!canDisplay(codePoint)) return 0.0f;
        String value = new String(Character.toChars(codePoint));
        Rectangle2D bounds = font.getStringBounds(value, renderContext);
        return (float) bounds.getWidth();
    }

    float getAdvanceLogical(int codePoint) {
        // For example, a raw advance of 14 at scale 2 gives 7.
        return getAdvanceRaw(codePoint) / rasterScale;
    }

    float getLineHeightLogical() {
        return metrics.getHeight() / rasterScale;
    }

    void close() {
        for (GlyphAtlas atlas : pages.values()) {
            atlas.delete();
        }
        pages.clear();
    }
}
