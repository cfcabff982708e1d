/*
 * Lays out a row of adjacent segments inside one rounded outline, each with its own label, width
 * and action, and draws one index as the primary segment. drawSelf walks the segments from left to
 * right with a running x cursor. segmentAt repeats the same walk to map a click to an index.
 * mouseClicked stores that index in pressedIndex and runs its action, and mouseReleased resets it.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;
import com.valrenia.localreplay.gui.theme.UiScaleContext;

public final class SegmentedControl extends GuiElement {
    private final String[] labels;
    private final int[] widths;
    private final Runnable[] actions;
    /**
     * This index only changes how segments look; an index outside the arrays leaves no segment
     * primary.
     */
    private final int primaryIndex;
    /**
     * A value of -1 means that no segment is held.
     */
    private int pressedIndex = -1;

    public SegmentedControl(int x, int y, int height, String[] labels, int[] widths, Runnable[] actions, int primaryIndex) {
        // super runs before the checks below, so sum accepts a null array and returns 0 before the
        // exception is thrown.
        super(x, y, sum(widths), height);
        if (labels == null || widths == null || actions == null || labels.length != widths.length || labels.length != actions.length || labels.length == 0) {
            throw new IllegalArgumentException("Segment arrays must be non-empty and have matching lengths");
        }
        // These copies keep later changes to the caller's arrays from reaching the control;
        // setSegmentText edits the copy.
        this.labels = labels.clone();
        this.widths = widths.clone();
        this.actions = actions.clone();
        this.primaryIndex = primaryIndex;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer tr, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        int radius = Math.max(3, UiScaleContext.fromPhysical(7));
        ModernUiDraw.roundedBorder(ax, ay, ax + width, ay + height, radius, applyOpacity(LocalReplayTheme.LINE), applyOpacity(LocalReplayTheme.CONTROL));
        int cursor = ax;
        for (int i = 0; i < labels.length; i++) {
            int segmentW = widths[i];
            // Hover is tested for each segment against the pointer, not with the element's hovered
            // flag, so only the segment under the pointer lights up.
            boolean segmentHover = enabled && mouseX >= cursor && mouseX < cursor + segmentW && mouseY >= ay && mouseY < ay + height;
            boolean primary = i == primaryIndex;
            if (primary) {
                int inset = UiScaleContext.fromPhysical(2);
                // The primary segment is always filled, inset by 2 physical pixels, with a
                // brighter fill while it is hovered or held.
                ModernUiDraw.roundedRect(cursor + inset, ay + inset, cursor + segmentW - inset, ay + height - inset, Math.max(2, radius - inset), applyOpacity(segmentHover || pressedIndex == i ? LocalReplayTheme.CONTROL_PRIMARY_HOVER : LocalReplayTheme.CONTROL_ACTIVE));
            } else if (segmentHover || pressedIndex == i) {
                int inset = UiScaleContext.fromPhysical(1);
                ModernUiDraw.roundedRect(cursor + inset, ay + inset, cursor + segmentW - inset, ay + height - inset, Math.max(2, radius - inset), applyOpacity(LocalReplayTheme.CONTROL_HOVER));
            }
            if (i > 0) {
                // A divider sits at the left edge of every segment after the first, shortened by 6
                // physical pixels at the top and bottom.
                ModernUiDraw.verticalLine(cursor, ay + UiScaleContext.fromPhysical(6), ay + height - UiScaleContext.fromPhysical(6), applyOpacity(LocalReplayTheme.LINE));
            }
            FontRole role = primary ? FontRole.UI_SEMIBOLD : FontRole.MONO;
            int color = enabled ? (primary ? LocalReplayTheme.TEXT_STRONG : LocalReplayTheme.TEXT) : LocalReplayTheme.TEXT_FAINT;
            tr.drawCenteredString(labels[i], cursor + segmentW * 0.5f, ay + height * 0.5f, applyOpacity(color), role);
            cursor += segmentW;
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (super.mouseClicked(mouseX, mouseY, mouseButton)) return true;
        if (!visible || !enabled || mouseButton != 0 || !contains(mouseX, mouseY)) return false;
        int index = segmentAt(mouseX);
        if (index < 0) return false;
        pressedIndex = index;
        Runnable action = actions[index];
        if (action != null) action.run();
        return true;
    }

    @Override
    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        boolean handled = super.mouseReleased(mouseX, mouseY, state);
        if (state == 0 && pressedIndex >= 0) {
            pressedIndex = -1;
            return true;
        }
        return handled;
    }

    public void setSegmentText(int index, String text) {
        if (index >= 0 && index < labels.length) labels[index] = text == null ? "" : text;
    }

    private int segmentAt(int mouseX) {
        int local = mouseX - getAbsoluteX();
        int cursor = 0;
        // For example, with widths {30, 40, 30} and a local x of 50, the cursor becomes 30 (no
        // match), then 70 (match), so segment 1 is returned.
        for (int i = 0; i < widths.length; i++) {
            cursor += widths[i];
            if (local < cursor) return i;
        }
        return -1;
    }

    private static int sum(int[] values) {
        int total = 0;
        if (values == null) return 0;
        // Each width counts as at least 1 when the element is sized, so zero or negative widths
        // still add one unit.
        for (int value : values) total += Math.max(1, value);
        return total;
    }
}
