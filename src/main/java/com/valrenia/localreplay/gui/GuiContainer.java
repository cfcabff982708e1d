package com.valrenia.localreplay.gui;

import com.valrenia.localreplay.gui.font.TrueTypeRenderer;

/**
 * Holds a screen's root element and hands it the screen's drawing and mouse events; nothing
 * happens before a root is set.
 */
public final class GuiContainer {
    private GuiElement root;

    /**
     * Passing null clears the root; every event is then ignored.
     */
    public void setRoot(GuiElement root) {
        this.root = root;
    }

    public void render(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        if (root != null) root.render(textRenderer, mouseX, mouseY, partialTicks);
    }

    /**
     * False without a root, so the caller can treat the click as unhandled.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        return root != null && root.mouseClicked(mouseX, mouseY, mouseButton);
    }

    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        return root != null && root.mouseReleased(mouseX, mouseY, state);
    }
}
