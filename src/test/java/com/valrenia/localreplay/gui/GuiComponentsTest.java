/*
 * Drives GUI components directly, with no game running. GuiContainer sends a click to the topmost
 * enabled child of its root Panel, SegmentedControl hits each segment by its own width, and
 * Timeline maps x pixels onto tick indices. UiScaleContext converts between GUI units and design
 * units. Callbacks append to lists, which are then compared in order.
 */
package com.valrenia.localreplay.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.gui.component.Button;
import com.valrenia.localreplay.gui.component.Label;
import com.valrenia.localreplay.gui.component.Panel;
import com.valrenia.localreplay.gui.component.SegmentedControl;
import com.valrenia.localreplay.gui.component.Timeline;
import com.valrenia.localreplay.gui.theme.UiScaleContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GuiComponentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each button's Runnable appends its name here, so the list shows which button got each click
     * and in what order.
     */
    private final List<String> clicks = new ArrayList<String>();

    @Test
    public void theTopmostEnabledVisibleChildTakesTheClick() {
        Panel root = new Panel(10, 10, 200, 100, 0, 0);
        Button under = new Button(5, 5, 50, 20, "under", () -> clicks.add("under"));
        Button over = new Button(20, 5, 50, 20, "over", () -> clicks.add("over"));
        root.addChild(under);
        root.addChild(over);
        root.addChild(new Label(0, 0, "label", 0, null));
        GuiContainer container = new GuiContainer();
        // Before setRoot there is nothing to hit, so the click reports false.
        assertFalse(container.mouseClicked(40, 20, 0));
        container.setRoot(root);

        // Positions are relative to the parent: the overlap is 30..64 across, 15..34 down.
        assertTrue(container.mouseClicked(40, 20, 0));
        // With over disabled, the same point falls through to under, which makes the recorded
        // order "over", then "under".
        over.setEnabled(false);
        assertTrue(container.mouseClicked(40, 20, 0));
        // A press with button 1 at the same point is not handled and records nothing.
        assertFalse(container.mouseClicked(40, 20, 1));
        // x 5 lies left of the panel, which starts at 10, so nothing is hit.
        assertFalse(container.mouseClicked(5, 20, 0));
        assertEquals(java.util.Arrays.asList("over", "under"), clicks);
        // Only the first release after the handled presses returns true; a second release with no
        // press in between returns false.
        assertTrue(container.mouseReleased(0, 0, 0));
        assertFalse(container.mouseReleased(0, 0, 0));
    }

    @Test
    public void segmentsAreHitByTheirOwnWidths() {
        // At x 100 with segments 40 and 60 wide, a covers 100..139 and b covers 140..199; the
        // control's width is their sum, 100.
        SegmentedControl control = new SegmentedControl(100, 0, 20, new String[] {"a", "b"}, new int[] {40, 60},
                new Runnable[] {() -> clicks.add("a"), () -> clicks.add("b")}, 0);
        assertEquals(100, control.getWidth());
        // The clicks probe both sides of each edge: 139 hits a, 140 and 199 hit b, and 200 is past
        // the end and hits nothing.
        control.mouseClicked(139, 5, 0);
        control.mouseClicked(140, 5, 0);
        control.mouseClicked(199, 5, 0);
        control.mouseClicked(200, 5, 0);
        assertEquals(java.util.Arrays.asList("a", "b", "b"), clicks);
    }

    @Test
    public void timelinePixelsMapOntoTicksFromFirstToLastColumn() {
        List<Integer> seeks = new ArrayList<Integer>();
        // The track starts at x 50 and is 101 pixels wide, so columns 50..150 map onto ticks
        // 0..200, 2 ticks per pixel; seeks::add records every seek.
        Timeline timeline = new Timeline(50, 0, 101, 10, partial -> 0.0D, () -> 200, seeks::add);
        // The press at 50 seeks 0 and the release at 100 seeks 100 (50 columns times 2). The press
        // at 150 seeks 200, the drag to 400 is clamped to 200, and the release at -20 is clamped
        // to 0.
        timeline.mouseClicked(50, 5, 0);
        timeline.mouseReleased(100, 5, 0);
        timeline.mouseClicked(150, 5, 0);
        timeline.mouseDragged(400);
        timeline.mouseReleased(-20, 5, 0);
        // Outside the track a press does nothing and a drag without a press neither.
        timeline.mouseClicked(151, 5, 0);
        timeline.mouseDragged(100);
        assertEquals(java.util.Arrays.asList(0, 100, 200, 200, 0), seeks);
    }

    @Test
    public void uiScaleConvertsBetweenGuiAndDesignUnits() throws Exception {
        Minecraft minecraft = new Minecraft(folder.getRoot(), 854, 480);
        // A 427 by 240 GUI on the 854 by 480 window scales by 1.6 into design units: 427 gives
        // 683.2, which becomes 683, 240 gives 384, 100 gives 160 and 10 gives 16.
        UiScaleContext scale = UiScaleContext.forScreen(minecraft, 427, 240);
        assertEquals(683, scale.getVirtualWidth());
        assertEquals(384, scale.getVirtualHeight());
        assertEquals(160, scale.toDesignX(100));
        assertEquals(16, scale.toDesignY(10));
        // fromPhysical scales by 0.8 in these cases: 26 gives 20.8, which comes out 21, and 1
        // gives 0.8, which comes out 1, so a non-zero size does not collapse to 0.
        assertEquals(0, UiScaleContext.fromPhysical(0));
        assertEquals(1, UiScaleContext.fromPhysical(1));
        assertEquals(21, UiScaleContext.fromPhysical(26));
        assertEquals(0.8F, UiScaleContext.snap(1.0F), 1.0E-6F);
    }
}
