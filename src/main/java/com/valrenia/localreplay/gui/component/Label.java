/*
 * Draws one line of text in a chosen font role and color. The text is placed either from its
 * top-left corner or centered in its box, and the label never reports that it contains the
 * pointer.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;

public class Label extends GuiElement {
    private String text;
    private int color;
    private FontRole role;
    private boolean centered;

    public Label(int x, int y, String text, int color, FontRole role) {
        // The size starts at 0 by 0, so centering has no effect until the label gets a positive
        // width and height.
        super(x, y, 0, 0);
        this.text = text == null ? "" : text;
        this.color = color;
        this.role = role == null ? FontRole.UI : role;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        // A disabled label ignores its own color and uses a fixed disabled color, still scaled by
        // applyOpacity.
        int drawColor = applyOpacity(enabled ? color : 0xFF747E86);
        if (centered && width > 0 && height > 0) {
            textRenderer.drawCenteredString(text, getAbsoluteX() + width * 0.5f, getAbsoluteY() + height * 0.5f, drawColor, role);
        } else {
            textRenderer.drawString(text, getAbsoluteX(), getAbsoluteY(), drawColor, role);
        }
    }

    @Override
    public boolean contains(int mouseX, int mouseY) {
        return false;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; }
    public void setColor(int color) { this.color = color; }
    public void setRole(FontRole role) { this.role = role == null ? FontRole.UI : role; }
    public void setCentered(boolean centered) { this.centered = centered; }
}
