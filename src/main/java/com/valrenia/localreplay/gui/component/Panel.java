/*
 * Fills a rectangle with a background color, optionally framed in a border color and optionally
 * with rounded corners. Every color passes through applyOpacity.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

public class Panel extends GuiElement {
    private int backgroundColor;
    private int borderColor;
    /**
     * The border is on by default; setBorder(false) leaves only the fill.
     */
    private boolean border = true;
    private int cornerRadius;

    public Panel(int x, int y, int width, int height, int backgroundColor, int borderColor) {
        super(x, y, width, height);
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        // Radii of 0 and 1 both take the square-corner path below, which uses a radius of 0.
        if (cornerRadius > 1) {
            // The border is skipped when either side is 1 or less, which leaves a plain fill; a
            // 1-wide divider, for example, is drawn as fill only.
            if (border && width > 1 && height > 1) {
                ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, cornerRadius, applyOpacity(borderColor), applyOpacity(backgroundColor));
            } else {
                ModernUiDraw.roundedRect(ax, ay, ax + width, ay + height, cornerRadius, applyOpacity(backgroundColor));
            }
            return;
        }
        if (border && width > 1 && height > 1) {
            ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, 0.0f, applyOpacity(borderColor), applyOpacity(backgroundColor));
        } else {
            ModernUiDraw.roundedRect(ax, ay, ax + width, ay + height, 0.0f, applyOpacity(backgroundColor));
        }
    }

    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setBorderColor(int borderColor) { this.borderColor = borderColor; }
    public void setBorder(boolean border) { this.border = border; }
    /**
     * Negative radii are clamped to 0.
     */
    public void setCornerRadius(int cornerRadius) { this.cornerRadius = Math.max(0, cornerRadius); }
}
