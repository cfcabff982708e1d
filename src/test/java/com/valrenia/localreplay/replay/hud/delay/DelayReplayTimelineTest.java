/*
 * Checks that DelayReplayTimeline counts, for each tick, how many ground ticks have passed since
 * the player last landed. An airborne tick keeps the count it had before.
 */
package com.valrenia.localreplay.replay.hud.delay;

import static com.valrenia.localreplay.TestTicks.tick;
import static org.junit.Assert.assertEquals;

import com.valrenia.localreplay.TestTicks;
import com.valrenia.localreplay.replay.data.ReplayTick;

import org.junit.Test;

public class DelayReplayTimelineTest {
    @Test
    public void groundTicksCountFromEachLandingAndHoldThroughTheAir() {
        boolean[] onGround = {false, true, true, true, false, true, true};
        ReplayTick[] ticks = new ReplayTick[onGround.length];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = tick(64.0D, i, 0.0F, onGround[i], "");
        }
        DelayReplayTimeline timeline = new DelayReplayTimeline(TestTicks.data(0L, ticks));
        // Tick 1 lands (0), ticks 2 and 3 stay down (1, 2), airborne tick 4 holds 2, and tick 5
        // lands again and restarts at 0.
        int[] expected = {0, 0, 1, 2, 2, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], timeline.getGroundTicks(i));
        }
        // Indices outside the replay clamp to the first tick (0) or the last tick (1).
        assertEquals(0, timeline.getGroundTicks(-3));
        assertEquals(1, timeline.getGroundTicks(99));
    }
}
