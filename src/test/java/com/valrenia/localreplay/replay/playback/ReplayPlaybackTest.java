/*
 * Checks ReplayPlayback's seeking, speed presets, timed play and pose sampling over small runs of
 * ground ticks. Tick i stands at z = i, with a chosen yaw.
 */
package com.valrenia.localreplay.replay.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.TestTicks;
import com.valrenia.localreplay.replay.ReplayState;
import com.valrenia.localreplay.replay.data.ReplayTick;

import org.junit.Test;

public class ReplayPlaybackTest {
    /**
     * One tick a yaw, tick i standing at z = i.
     */
    private static ReplayPlayback playback(float... yaws) {
        ReplayTick[] ticks = new ReplayTick[yaws.length];
        for (int i = 0; i < yaws.length; i++) {
            ticks[i] = TestTicks.tick(64.0D, i, yaws[i], true, "");
        }
        return new ReplayPlayback(TestTicks.data(0L, ticks));
    }

    @Test
    public void seekingAndSteppingStayWithinTheReplay() {
        ReplayPlayback playback = playback(0, 0, 0, 0, 0);
        // Seeks clamp to 0..4, and steps clamp the same way from the current tick.
        playback.seek(-5);
        assertEquals(0, playback.getCurrentTickIndex());
        playback.seek(99);
        assertEquals(4, playback.getCurrentTickIndex());
        playback.stepTicks(-2);
        assertEquals(2, playback.getCurrentTickIndex());
        playback.stepTicks(100);
        assertEquals(4, playback.getCurrentTickIndex());
        // Seeking and stepping leave the playback paused.
        assertEquals(ReplayState.PAUSED, playback.getState());
    }

    @Test
    public void speedMovesThroughThePresetsAndCyclesBackToTheSlowest() {
        ReplayPlayback playback = playback(0, 0);
        assertEquals(1.0D, playback.getSpeed(), 0.0D);
        for (int i = 0; i < 10; i++) playback.slowDown();
        assertEquals(0.05D, playback.getSpeed(), 0.0D);
        for (int i = 0; i < 10; i++) playback.speedUp();
        assertEquals(2.0D, playback.getSpeed(), 0.0D);
        playback.cycleSpeed();
        assertEquals(0.05D, playback.getSpeed(), 0.0D);
        playback.cycleSpeed();
        assertEquals(0.10D, playback.getSpeed(), 0.0D);
    }

    @Test
    public void playingPausesAtTheEndAndPlayAgainRestarts() throws Exception {
        ReplayPlayback playback = playback(0, 0, 0);
        // Two steps up from 1.0 reach 2.0.
        for (int i = 0; i < 2; i++) playback.speedUp();
        playback.play();
        assertTrue(playback.isPlaying());
        // Two ticks at double speed take 50 ms.
        Thread.sleep(150L);
        playback.tick();
        assertFalse(playback.isPlaying());
        // Playback stops on the last tick, index 2, and pauses itself.
        assertEquals(2.0D, playback.getPlayhead(), 0.0D);
        // At the slowest speed a tick takes a second, so the restart is still on tick 0.
        for (int i = 0; i < 6; i++) playback.slowDown();
        // Playing from the end restarts at tick 0.
        playback.play();
        assertTrue(playback.getPlayhead() < 1.0D);
        playback.pause();
        // Pausing right after the restart leaves the playhead exactly at 0.0.
        assertEquals(0.0D, playback.getPlayhead(), 0.0D);
    }

    @Test
    public void samplingBlendsNeighbouringTicksTheShortWayRoundOnlyWithInterpolation() {
        ReplayPlayback playback = playback(170.0F, -170.0F, 0.0F);
        // Halfway between yaw 170 and -170, the short way crosses 180, a 20-degree turn, instead
        // of averaging to 0.
        ReplayPose blended = playback.sample(0.5D, true);
        assertEquals(0.5D, blended.getZ(), 1.0E-9D);
        assertEquals(180.0F, blended.getYaw(), 1.0E-4F);
        // Without interpolation, the pose is tick 0's own.
        ReplayPose plain = playback.sample(0.5D, false);
        assertEquals(0.0D, plain.getZ(), 0.0D);
        assertEquals(170.0F, plain.getYaw(), 0.0F);
        // A playhead past the end samples the last tick, z 2.
        assertEquals(2.0D, playback.sample(7.0D, true).getZ(), 0.0D);
    }
}
