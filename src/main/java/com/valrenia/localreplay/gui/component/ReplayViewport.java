/*
 * Draws the replay image through a ReplayViewportRenderer in one of two ways. With the frame on,
 * the image is fitted inside a one-unit frame; with it off, the image fills exactly the element's
 * bounds.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;
import com.valrenia.localreplay.render.ReplayViewportRenderer;

public final class ReplayViewport extends GuiElement {
    private final ReplayViewportRenderer viewportRenderer;
    private boolean frameVisible = true;

    public ReplayViewport(int x, int y, int width, int height, ReplayViewportRenderer viewportRenderer) {
        super(x, y, width, height);
        this.viewportRenderer = viewportRenderer;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        if (frameVisible) {
            ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, 0.0f, LocalReplayTheme.LINE_STRONG, LocalReplayTheme.SURFACE_SUBTLE);
            // The inner area is inset by one unit on every side, so a 100 by 60 element gives 98
            // by 58; any size below 2 clamps to 0.
            viewportRenderer.drawFitted(ax + 1, ay + 1, Math.max(0, width - 2), Math.max(0, height - 2));
        } else {
            // Frameless drawing calls drawExact on the full bounds and draws no background.
            viewportRenderer.drawExact(ax, ay, width, height);
        }
    }

    public void setFrameVisible(boolean frameVisible) {
        this.frameVisible = frameVisible;
    }
}
