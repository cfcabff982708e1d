package com.valrenia.localreplay.gui;

import com.valrenia.localreplay.gui.font.TrueTypeRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the mod's GUI components. Positions are relative to the parent, so moving a parent moves
 * its children; children draw after their parent and take clicks before it.
 */
public abstract class GuiElement {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean enabled = true;
    protected boolean visible = true;
    protected boolean hovered;
    protected boolean focused;

    private GuiElement parent;
    private final List<GuiElement> children = new ArrayList<GuiElement>();

    protected GuiElement(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The child's x and y become offsets from this element.
     */
    public void addChild(GuiElement child) {
        if (child == null) {
            throw new IllegalArgumentException("child cannot be null");
        }
        child.parent = this;
        children.add(child);
    }

    /**
     * Sums the offsets up the parent chain; a child at x 5 inside a parent at absolute x 100 sits
     * at 105.
     */
    public int getAbsoluteX() {
        return parent == null ? x : parent.getAbsoluteX() + x;
    }

    public int getAbsoluteY() {
        return parent == null ? y : parent.getAbsoluteY() + y;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Right and bottom edges are exclusive: at x 10 with width 20 it covers 10 to 29. Only this
     * element's own visibility is checked.
     */
    public boolean contains(int mouseX, int mouseY) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        return visible && mouseX >= ax && mouseX < ax + width && mouseY >= ay && mouseY < ay + height;
    }

    public void render(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        if (!visible) return;
        // Set before drawSelf so the drawing sees this frame's hover; a hidden element and its
        // children keep their last value.
        hovered = contains(mouseX, mouseY);
        drawSelf(textRenderer, mouseX, mouseY, partialTicks);
        for (GuiElement child : children) {
            child.render(textRenderer, mouseX, mouseY, partialTicks);
        }
    }

    protected abstract void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks);

    /**
     * Offers the click to the children, the last added (drawn on top) first; true once one takes it.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        // The base class never takes a click itself; an element that reacts must override this.
        if (!visible) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).mouseClicked(mouseX, mouseY, mouseButton)) return true;
        }
        return false;
    }

    /**
     * Every child hears the release, so a press started on one ends wherever the pointer is.
     */
    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        // Unlike clicks, hidden elements hear the release too.
        boolean handled = false;
        for (GuiElement child : children) {
            handled |= child.mouseReleased(mouseX, mouseY, state);
        }
        return handled;
    }

    /**
     * Elements are drawn fully opaque, so the colour is used as given.
     */
    protected int applyOpacity(int argb) {
        return argb;
    }
}
