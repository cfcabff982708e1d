package com.valrenia.localreplay.replay.hud.delay;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;

/**
 * Reconstructs Delay Mod's ground-tick HUD from a Local Replay replay file.
 *
 * The important bit is that we do not compute this value in the overlay. Instead, the whole timeline
 * is prepared before playback so arrowing through the replay becomes a constant-time lookup.
 */
public final class DelayReplayTimeline {
    /**
     * Holds one precomputed count per replay tick, indexed the same as the replay data.
     */
    private final int[] groundTicks;

    public DelayReplayTimeline(ReplayData data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }

        groundTicks = new int[data.size()];
        int value = 0;
        // Starting as airborne means the first tick never counts as ground, even if the player
        // begins on ground.
        boolean wasOnGround = false;

        for (int i = 0; i < data.size(); i++) {
            ReplayTick tick = data.getTick(i);
            boolean nowOnGround = tick.isOnGround();

            // A tick counts as ground only when both this and the previous tick are on ground, so
            // landing ticks add nothing.
            boolean isGround = wasOnGround && nowOnGround;
            boolean groundStarted = !wasOnGround && nowOnGround;

            // The count restarts on each landing and then holds its value through the air until
            // the next landing; for example ground flags F,T,T,T give 0,0,1,2.
            if (groundStarted) {
                value = 0;
            }
            if (isGround) {
                value++;
            }

            groundTicks[i] = value;
            wasOnGround = nowOnGround;
        }
    }

    /**
     * Out-of-range indices clamp to the first or last tick, and an empty replay always gives 0.
     */
    public int getGroundTicks(int tickIndex) {
        if (groundTicks.length == 0) {
            return 0;
        }
        if (tickIndex <= 0) {
            return groundTicks[0];
        }
        if (tickIndex >= groundTicks.length) {
            return groundTicks[groundTicks.length - 1];
        }
        return groundTicks[tickIndex];
    }
}
