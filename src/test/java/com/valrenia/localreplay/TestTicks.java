/*
 * Builds ReplayTick and ReplayData values by hand. tick packs a string of key letters into input
 * flags and an on-ground flag into state flags, ground makes an idle grounded tick at y 64, and
 * data wraps ticks in format-2 metadata for 1.12.2 that uses the KEYS binding set.
 */
package com.valrenia.localreplay;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayKeyBindings;
import com.valrenia.localreplay.replay.data.ReplayMetadata;
import com.valrenia.localreplay.replay.data.ReplayTick;

/**
 * Hand-made replay ticks.
 */
public final class TestTicks {
    public static final ReplayKeyBindings KEYS = new ReplayKeyBindings("W", "A", "S", "D", "SPACE", "LCONTROL", "LSHIFT");

    private TestTicks() {
    }

    /**
     * keys: the movement keys held, W A S D, J for jump, P for sprint, N for sneak.
     */
    public static ReplayTick tick(double y, double z, float yaw, boolean onGround, String keys) {
        // Each letter is checked with contains, so order and repeats do not matter: "WJP" sets
        // forward, jump and sprint.
        byte input = ReplayTick.buildInputFlags(keys.contains("W"), keys.contains("A"), keys.contains("S"), keys.contains("D"),
                keys.contains("J"), keys.contains("P"), keys.contains("N"));
        // Only y, z, yaw and the two flag bytes vary; every other numeric argument is 0.
        return new ReplayTick(0, y, z, 0, 0, 0, yaw, 0, input, ReplayTick.buildStateFlags(onGround, false, false));
    }

    public static ReplayTick ground(double z) {
        return tick(64, z, 0, true, "");
    }

    public static ReplayData data(long createdAt, ReplayTick... ticks) {
        // The metadata takes its tick count from ticks.length, so it always matches the array
        // passed in.
        return new ReplayData(new ReplayMetadata(2, "1.12.2", "0.1.0", createdAt, ticks.length, KEYS), ticks);
    }
}
