/*
 * Builds short hand-made replays and reads ReplayHudTimeline states by tick index. The checks
 * cover jump takeoff and landing values, airtime, yaw turns around a jump, z velocity, and timing
 * labels from when W starts compared with J. Yaw wrapping into -180..180 is checked too. A state
 * holds values as they stood at its own tick, so a later jump does not change an earlier state.
 */
package com.valrenia.localreplay.replay.hud;

import static com.valrenia.localreplay.TestTicks.tick;
import static org.junit.Assert.assertEquals;

import com.valrenia.localreplay.TestTicks;

import org.junit.Test;

public class ReplayHudTimelineTest {
    /**
     * Two ground ticks, a jump taking off on tick 2 and landing on tick 6, then a ground tick.
     */
    private static ReplayHudTimeline jump(String keys1, String keys2, String keys3) {
        // keys1 to keys3 set the inputs of ticks 1 to 3, so each test can move the point where W
        // and J begin; yaws run 0, 3, 5, then 12.
        return new ReplayHudTimeline(TestTicks.data(0L,
                tick(64.0D, 0.0D, 0.0F, true, ""),
                tick(64.0D, 0.0D, 3.0F, true, keys1),
                tick(64.42D, 0.3D, 5.0F, false, keys2),
                tick(64.75D, 0.6D, 12.0F, false, keys3),
                tick(64.5D, 0.9D, 12.0F, false, "W"),
                tick(64.1D, 1.2D, 12.0F, false, "W"),
                tick(64.0D, 1.5D, 12.0F, true, "W"),
                tick(64.0D, 1.8D, 12.0F, true, "")));
    }

    @Test
    public void aJumpGivesItsTakeoffLandingAirtimeAndTurns() {
        ReplayHudTimeline timeline = jump("", "WJP", "WP");
        // Tick 2 is the first tick off the ground, so airtime is 1 and the jump values come from
        // tick 2; preturn is tick 1's yaw minus tick 0's, 3 - 0.
        ReplayHudState takeoff = timeline.getState(2);
        assertEquals(1, takeoff.getAirtime());
        assertEquals(0.3D, takeoff.getJumpZ(), 0.0D);
        assertEquals(64.42D, takeoff.getJumpY(), 0.0D);
        assertEquals(5.0F, takeoff.getJumpYaw(), 0.0F);
        assertEquals(3.0F, takeoff.getPreturn(), 0.0F);
        assertEquals("W", takeoff.getLastInput());
        // Second turn is tick 3's yaw minus tick 2's, 12 - 5 = 7, and z velocity is 0.6 - 0.3.
        assertEquals(7.0F, timeline.getState(3).getSecondTurn(), 0.0F);
        assertEquals(0.3D, timeline.getState(3).getVelocityZ(), 1.0E-9D);

        // Tick 6 lands: airtime 5 counts ticks 2 through 6. Landing values come from tick 5, the
        // last tick in the air, and hit values from tick 6. Hit velocity is 1.5 - 1.2 = 0.3.
        ReplayHudState landing = timeline.getState(6);
        assertEquals(5, landing.getAirtime());
        assertEquals(1.2D, landing.getLandingZ(), 0.0D);
        assertEquals(64.1D, landing.getLandingY(), 0.0D);
        assertEquals(1.5D, landing.getHitZ(), 0.0D);
        assertEquals(12.0F, landing.getHitYaw(), 0.0F);
        assertEquals(0.3D, landing.getHitVelocityZ(), 1.0E-9D);
        // On tick 7 airtime drops to 0 and last airtime keeps 5; turning angle 0 is 5 - 3 across
        // takeoff and angle 1 is 12 - 5 just after it.
        ReplayHudState after = timeline.getState(7);
        assertEquals(0, after.getAirtime());
        assertEquals(5, after.getLastAirtime());
        assertEquals(2.0F, after.getTurningAngle(0), 0.0F);
        assertEquals(7.0F, after.getTurningAngle(1), 0.0F);
        // Indices past the ends read the first and last tick.
        assertEquals(after, timeline.getState(99));
        assertEquals(timeline.getState(0), timeline.getState(-1));
    }

    @Test
    public void eachTickKeepsTheTurningAnglesAsTheyStoodThen() {
        // Two jumps, on ticks 1 and 4.
        ReplayHudTimeline timeline = new ReplayHudTimeline(TestTicks.data(0L,
                tick(64.0D, 0.0D, 0.0F, true, ""),
                tick(64.42D, 0.0D, 2.0F, false, "J"),
                tick(64.0D, 0.0D, 2.0F, true, ""),
                tick(64.0D, 0.0D, 2.0F, true, ""),
                tick(64.42D, 0.0D, 11.0F, false, "J"),
                tick(64.0D, 0.0D, 11.0F, true, "")));
        // Tick 1's state keeps 2 - 0 from the first jump, while tick 4's state holds 11 - 2 = 9
        // from the second.
        assertEquals(2.0F, timeline.getState(1).getTurningAngle(0), 0.0F);
        assertEquals(9.0F, timeline.getState(4).getTurningAngle(0), 0.0F);
    }

    @Test
    public void timingLabelsFollowWhenMovementStartedAgainstTheJump() {
        // W and J starting on the same tick give "Jam", W one tick before J gives "HH 1 ticks",
        // and J one tick before W gives "Max Pessi", read at tick 3 where W begins.
        assertEquals("Jam", jump("", "WJP", "WP").getState(2).getLastTiming());
        assertEquals("HH 1 ticks", jump("W", "WJ", "W").getState(2).getLastTiming());
        assertEquals("Max Pessi", jump("", "J", "W").getState(3).getLastTiming());
        // wrapYaw brings angles into -180..180: 350 - 360 = -10 and -190 + 360 = 170.
        assertEquals(-10.0F, ReplayHudTimeline.wrapYaw(350.0F), 0.0F);
        assertEquals(170.0F, ReplayHudTimeline.wrapYaw(-190.0F), 0.0F);
    }
}
