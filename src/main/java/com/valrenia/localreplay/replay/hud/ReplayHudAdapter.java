package com.valrenia.localreplay.replay.hud;

import com.valrenia.localreplay.replay.playback.ReplayPlayback;

/**
 * Redraws another mod's HUD over a replay from the recorded ticks, in a sourceWidth by
 * sourceHeight GUI space.
 */
public interface ReplayHudAdapter {
    String getId();

    boolean isActive();

    /**
     * Called only while isActive is true, with ReplayHudManager having already translated to the
     * HUD's origin.
     */
    void render(ReplayPlayback playback, int sourceWidth, int sourceHeight, float partialTicks);

    /**
     * Most mods hide their HUD while the F3 debug screen is shown, so adapters are skipped then
     * unless they say otherwise.
     */
    default boolean isVisibleInDebug() {
        return false;
    }
}
