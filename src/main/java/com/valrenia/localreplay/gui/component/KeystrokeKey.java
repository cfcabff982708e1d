/*
 * Shows a key cap that lights up while a supplied condition is true, and is display-only. It polls
 * the supplier on every draw instead of storing any state, and it turns away every hit test.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

import java.util.function.BooleanSupplier;

public final class KeystrokeKey extends GuiElement {
    private final String text;
    private final BooleanSupplier pressedSupplier;

    public KeystrokeKey(int x, int y, int width, int height, String text, BooleanSupplier pressedSupplier) {
        super(x, y, width, height);
        this.text = text == null ? "" : text;
        this.pressedSupplier = pressedSupplier;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        // A null supplier leaves the key unpressed for good.
        boolean pressed = pressedSupplier != null && pressedSupplier.getAsBoolean();
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        int bg = pressed ? LocalReplayTheme.CONTROL_HOVER : LocalReplayTheme.CONTROL;
        int border = pressed ? LocalReplayTheme.LINE_CONTROL : LocalReplayTheme.LINE;
        int textColor = pressed ? LocalReplayTheme.TEXT_STRONG : LocalReplayTheme.TEXT_MUTED;
        // The radius is a fifth of the height with a floor of 2 and, unlike Button, no upper cap.
        ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, Math.max(2, height / 5), border, bg);
        textRenderer.drawCenteredString(text, ax + width * 0.5f, ay + height * 0.5f, textColor, FontRole.UI);
    }

    @Override
    public boolean contains(int mouseX, int mouseY) {
        return false;
    }
}
