/*
 * Draws one line of text in a rounded box offset 10 px right of and below the mouse position
 * passed to drawing. The box is sized from the text width plus 12 and the line height plus 8. Its
 * own position and size stay zero, and contains always returns false, so it never takes mouse
 * input. Empty or null text draws nothing.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

public class Tooltip extends GuiElement {
    private String text;

    public Tooltip(String text) {
        super(0, 0, 0, 0);
        this.text = text == null ? "" : text;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        if (text.isEmpty()) return;
        int w = textRenderer.getStringWidth(text, FontRole.UI) + 12;
        int h = textRenderer.getLineHeight(FontRole.UI) + 8;
        int ax = mouseX + 10;
        int ay = mouseY + 10;
        // The corner radius is a fifth of the box height, at least 2. For example, line height 12
        // gives h 20 and radius 4.
        ModernUiDraw.roundedBorder(ax, ay, ax + w, ay + h, Math.max(2, h / 5), LocalReplayTheme.LINE_STRONG, LocalReplayTheme.SURFACE);
        textRenderer.drawString(text, ax + 6, ay + 4, LocalReplayTheme.TEXT, FontRole.UI);
    }

    @Override
    public boolean contains(int mouseX, int mouseY) {
        return false;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
