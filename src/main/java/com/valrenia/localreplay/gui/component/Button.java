/*
 * Draws a rounded clickable button and runs its callback on a left-button press. Its fill, border
 * and text color depend on one of four styles plus hover, press and enabled state. mouseClicked
 * sets the pressed flag and fires the callback at once, mouseReleased clears the flag, and
 * drawSelf reads that flag with hovered and enabled on every frame to pick its colors.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

public class Button extends GuiElement {
    public enum Style { DEFAULT, PRIMARY, DANGER, GHOST }

    private String text;
    private Runnable onClick;
    private boolean pressed;
    private Style style = Style.DEFAULT;

    public Button(int x, int y, int width, int height, String text, Runnable onClick) {
        super(x, y, width, height);
        this.text = text == null ? "" : text;
        this.onClick = onClick;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        // The highlight applies while the button is hovered or held, but never while it is
        // disabled.
        boolean activePointer = enabled && (hovered || pressed);
        int bg;
        int border;
        switch (style) {
            case PRIMARY:
                bg = activePointer ? LocalReplayTheme.CONTROL_PRIMARY_HOVER : LocalReplayTheme.CONTROL_PRIMARY;
                border = activePointer ? LocalReplayTheme.FOCUS : LocalReplayTheme.FOCUS_SOFT;
                break;
            case DANGER:
                bg = activePointer ? LocalReplayTheme.CONTROL_DANGER_HOVER : LocalReplayTheme.CONTROL;
                border = activePointer ? 0xFF79454B : LocalReplayTheme.LINE_STRONG;
                break;
            case GHOST:
                bg = activePointer ? LocalReplayTheme.CONTROL_HOVER : 0x00151A20;
                border = activePointer ? LocalReplayTheme.LINE_CONTROL : 0x002B343F;
                break;
            default:
                // DEFAULT is the only style with a separate pressed fill, and that fill is checked
                // before hover.
                bg = pressed ? LocalReplayTheme.CONTROL_PRESSED : (activePointer ? LocalReplayTheme.CONTROL_HOVER : LocalReplayTheme.CONTROL);
                border = activePointer ? LocalReplayTheme.LINE_CONTROL : LocalReplayTheme.LINE_STRONG;
                break;
        }
        int textColor = enabled ? LocalReplayTheme.TEXT_STRONG : LocalReplayTheme.TEXT_FAINT;
        // The corner radius is a fifth of the height, clamped to 2..5: height 20 gives 4, height
        // 40 gives 5 and height 8 gives 2.
        int r = Math.max(2, Math.min(5, height / 5));
        // A GHOST button at rest draws no frame, only muted text; the frame appears while it is
        // hovered or pressed.
        if (style != Style.GHOST || activePointer) {
            ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, r, applyOpacity(border), applyOpacity(bg));
        }
        textRenderer.drawCenteredString(text, ax + width * 0.5f, ay + height * 0.5f, applyOpacity(style == Style.GHOST && !activePointer ? LocalReplayTheme.TEXT_MUTED : textColor), style == Style.PRIMARY ? FontRole.UI_SEMIBOLD : FontRole.UI);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (super.mouseClicked(mouseX, mouseY, mouseButton)) return true;
        // Only a left-button (0) press counts, and only inside the bounds of a visible, enabled
        // button.
        if (!visible || !enabled || mouseButton != 0 || !contains(mouseX, mouseY)) return false;
        focused = false;
        pressed = true;
        // The callback runs on press, not on release, so the click counts even if the pointer
        // leaves before release.
        if (onClick != null) onClick.run();
        return true;
    }

    @Override
    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        boolean handled = super.mouseReleased(mouseX, mouseY, state);
        // Release clears pressed wherever the pointer is, so a press dragged off the button still
        // ends; it reports handled when this button held the press.
        if (state == 0 && pressed) {
            pressed = false;
            return true;
        }
        return handled;
    }

    public void setText(String text) { this.text = text == null ? "" : text; }
    public String getText() { return text; }
    public void setOnClick(Runnable onClick) { this.onClick = onClick; }
    public void setStyle(Style style) { this.style = style == null ? Style.DEFAULT : style; }
    public Style getStyle() { return style; }
}
