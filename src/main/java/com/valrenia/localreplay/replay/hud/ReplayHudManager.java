/*
 * Chooses the HUD adapters for one replay when it is constructed and then draws them each frame in
 * the order they were added. The MPK and CYV adapters share a single timeline built from the
 * replay's ticks, while the delay adapter reads the data itself.
 */
package com.valrenia.localreplay.replay.hud;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.hud.cyv.CyvHudAdapter;
import com.valrenia.localreplay.replay.hud.delay.DelayHudAdapter;
import com.valrenia.localreplay.replay.hud.mpk.MpkModVariant;
import com.valrenia.localreplay.replay.hud.mpk1.Mpk1HudAdapter;
import com.valrenia.localreplay.replay.hud.mpk2.Mpk2HudAdapter;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;

import org.apache.logging.log4j.Logger;

/**
 * The HUD adapters of one replay, sharing one timeline built once from its data.
 */
public final class ReplayHudManager {
    private final Minecraft minecraft;
    private final List<ReplayHudAdapter> adapters = new ArrayList<ReplayHudAdapter>();

    public ReplayHudManager(Minecraft minecraft, ReplayData data, Logger logger) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        this.minecraft = minecraft;
        // Built once here and passed to both the MPK and CYV adapters, which then share it.
        ReplayHudTimeline timeline = new ReplayHudTimeline(data);
        // The game directory is the parent of the replay root, where the other mods keep config/.
        Path gameDirectory = LocalReplayMod.getPaths() == null ? null : LocalReplayMod.getPaths().getRootDirectory().getParent();
        // When the mod's paths are not set, detect receives null; at most one MPK adapter is
        // added, none when the result is neither MPK1 nor MPK2.
        MpkModVariant variant = MpkModVariant.detect(gameDirectory);
        if (variant == MpkModVariant.MPK1) {
            adapters.add(new Mpk1HudAdapter(minecraft, data, timeline, logger));
        } else if (variant == MpkModVariant.MPK2) {
            adapters.add(new Mpk2HudAdapter(minecraft, data, timeline, logger));
        }
        // Added unconditionally; whether they draw is decided per frame by isActive.
        adapters.add(new CyvHudAdapter(minecraft, timeline, logger));
        adapters.add(new DelayHudAdapter(minecraft, data, logger));
    }

    public boolean hasActiveAdapters() {
        for (ReplayHudAdapter adapter : adapters) {
            if (adapter.isActive()) return true;
        }
        return false;
    }

    /**
     * Draws each active adapter with its origin at x, y; while the F3 debug info is shown only the
     * adapters visible in debug draw.
     */
    public void render(ReplayPlayback playback, int x, int y, int width, int height, float partialTicks) {
        boolean debugShown = minecraft.field_71474_y.field_74330_P;
        for (ReplayHudAdapter adapter : adapters) {
            // Example: with F3 shown, an adapter keeping the default isVisibleInDebug of false is
            // skipped even when active.
            if (!adapter.isActive() || (debugShown && !adapter.isVisibleInDebug())) continue;
            // The matrix saved here is restored in the finally block, so the translation to x, y
            // does not reach the next adapter or later drawing, even when an adapter throws.
            GlStateManager.func_179094_E();
            try {
                GlStateManager.func_179109_b(x, y, 0.0F);
                adapter.render(playback, width, height, partialTicks);
            } finally {
                GlStateManager.func_179121_F();
            }
        }
    }
}
