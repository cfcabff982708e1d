package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;

/**
 * Clickable text button drawn in one of four styles; the action fires on press, not on release.
 */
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
        // Disabled buttons never show hover or press feedback, whatever the pointer does.
        boolean activePointer = enabled && (hovered || pressed);
        int bg;
        int border;
        switch (style) {
            case PRIMARY:
                bg = activePointer ? 0xFF3974C8 : 0xFF2E66B8;
                border = activePointer ? 0xFF6EA8FE : 0xFF4F83D1;
                break;
            case DANGER:
                bg = activePointer ? 0xFF3A2328 : 0xFF1A2027;
                border = activePointer ? 0xFF79454B : 0xFF3B4754;
                break;
            case GHOST:
                // GHOST keeps zero alpha at rest, so nothing is filled or outlined until the
                // pointer is over it.
                bg = activePointer ? 0xFF222A33 : 0x00151A20;
                border = activePointer ? 0xFF536171 : 0x002B343F;
                break;
            default:
                // Only DEFAULT gives pressing its own shade, distinct from hover.
                bg = pressed ? 0xFF27313B : (activePointer ? 0xFF222A33 : 0xFF1A2027);
                border = activePointer ? 0xFF536171 : 0xFF3B4754;
                break;
        }
        int textColor = enabled ? 0xFFEEF2F5 : 0xFF6F7B86;
        // Corner radius follows height but stays within 2..5; a 20-high button gets 4.
        int r = Math.max(2, Math.min(5, height / 5));
        if (style != Style.GHOST || activePointer) {
            ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, r, applyOpacity(border), applyOpacity(bg));
        }
        textRenderer.drawCenteredString(text, ax + width * 0.5f, ay + height * 0.5f, applyOpacity(style == Style.GHOST && !activePointer ? 0xFF98A4AF : textColor), style == Style.PRIMARY ? FontRole.UI_SEMIBOLD : FontRole.UI);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // Children get the click first; if one takes it, this button neither presses nor runs its
        // action.
        if (super.mouseClicked(mouseX, mouseY, mouseButton)) return true;
        if (!visible || !enabled || mouseButton != 0 || !contains(mouseX, mouseY)) return false;
        // Clicking a button clears this element's focus flag.
        focused = false;
        pressed = true;
        if (onClick != null) onClick.run();
        return true;
    }

    @Override
    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        boolean handled = super.mouseReleased(mouseX, mouseY, state);
        // Only a left-button release clears the press, and it reports handled even if the pointer
        // has left the button.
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
