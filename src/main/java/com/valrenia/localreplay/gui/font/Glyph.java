/*
 * Holds one rasterized glyph's placement in its atlas. This covers the advance, cell draw size and
 * padding in logical units, and the raw cell size and top-left texture pixel. It also holds the
 * ink bounding box in logical units, measured from the cell corner plus padding. hasInk is false
 * when no pixel in the cell has alpha. All fields are final and set once by GlyphAtlas.
 */
package com.valrenia.localreplay.gui.font;

final class Glyph {
    final int codePoint;
    final float advance;
    final float drawWidth;
    final float drawHeight;
    final float padding;
    final int rawDrawWidth;
    final int rawDrawHeight;
    final int atlasX;
    final int atlasY;
    final float inkMinX;
    final float inkMinY;
    final float inkMaxX;
    final float inkMaxY;
    final boolean hasInk;

    Glyph(int codePoint, float advance, float drawWidth, float drawHeight, float padding, int rawDrawWidth, int rawDrawHeight, int atlasX, int atlasY,
          float inkMinX, float inkMinY, float inkMaxX, float inkMaxY, boolean hasInk) {
        this.codePoint = codePoint;
        this.advance = advance;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.padding = padding;
        this.rawDrawWidth = rawDrawWidth;
        this.rawDrawHeight = rawDrawHeight;
        this.atlasX = atlasX;
        this.atlasY = atlasY;
        this.inkMinX = inkMinX;
        this.inkMinY = inkMinY;
        this.inkMaxX = inkMaxX;
        this.inkMaxY = inkMaxY;
        this.hasInk = hasInk;
    }
}
