/*
 * Draws a labeled on/off switch. The label sits on the left, vertically centered, and a rounded
 * track with a round knob is flush with the right edge. A left click inside the bounds flips the
 * stored value and passes the new value to the listener. setValue changes the state without
 * calling the listener.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

import java.util.function.Consumer;

public class Toggle extends GuiElement {
    private String label;
    private boolean value;
    private Consumer<Boolean> listener;

    public Toggle(int x, int y, int width, int height, String label, boolean value, Consumer<Boolean> listener) {
        super(x, y, width, height);
        // A null label becomes empty so drawString always gets a string.
        this.label = label == null ? "" : label;
        this.value = value;
        this.listener = listener;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        int lineHeight = textRenderer.getLineHeight(FontRole.UI);
        int textY = ay + Math.max(0, (height - lineHeight) / 2);
        int textColor = enabled ? LocalReplayTheme.TEXT : LocalReplayTheme.TEXT_FAINT;
        textRenderer.drawString(label, ax, textY, applyOpacity(textColor), FontRole.UI);

        // The switch height is the element height minus 4, capped at 18 and never below 10. For
        // example, height 20 gives switchH 16, then switchW round(16*1.75)=28 and radius 8.
        int switchH = Math.max(10, Math.min(height - 4, 18));
        int switchW = Math.max(20, (int) Math.round(switchH * 1.75));
        int sx = ax + width - switchW;
        int sy = ay + (height - switchH) / 2;
        int radius = switchH / 2;
        int track = value ? 0xFF275F9F : 0xFF303A44;
        // The hover highlight replaces the state-colored border only while the toggle is enabled.
        int border = hovered && enabled ? LocalReplayTheme.FOCUS_SOFT : (value ? 0xFF4F86C7 : 0xFF44505C);
        ModernUiDraw.roundedBorder(sx, sy, sx + switchW, sy + switchH, radius, applyOpacity(border), applyOpacity(track));
        // The knob is 6 px smaller than the track, at least 6, and sits 3 px in from the left edge
        // when off or the right edge when on. For example, switchH 16 gives a 10 px knob.
        int knob = Math.max(6, switchH - 6);
        int knobX = value ? sx + switchW - knob - 3 : sx + 3;
        int knobY = sy + (switchH - knob) / 2;
        ModernUiDraw.roundedRect(knobX, knobY, knobX + knob, knobY + knob, knob / 2, applyOpacity(value ? 0xFFFFFFFF : 0xFFA6B0B8));
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // The base class gets the click first, and if it reports it consumed, the value does not
        // flip. Otherwise only button 0 inside the bounds counts, and only while visible and
        // enabled.
        if (super.mouseClicked(mouseX, mouseY, mouseButton)) return true;
        if (visible && enabled && mouseButton == 0 && contains(mouseX, mouseY)) {
            value = !value;
            if (listener != null) listener.accept(value);
            return true;
        }
        return false;
    }

    public boolean getValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
}
