/*
 * Draws a label and a ground-tick count for the current replay position, but only while a mod with
 * id "delaymod" is loaded. The constructor builds a DelayReplayTimeline from the replay data up
 * front and reads config/delaymod.cfg into a DelayConfigSnapshot once. render then looks up the
 * count for the playback's current tick index, formats it through the config template and draws
 * the label and the value side by side, clamped inside the source area. The config is not read
 * again after construction.
 */
package com.valrenia.localreplay.replay.hud.delay;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.hud.ReplayHudAdapter;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.Logger;

/**
 * Replay-only HUD compatibility for Delay Mod.
 *
 * This adapter purposely does not reference Delay classes, so Local Replay still loads normally when
 * Delay Mod is absent. When Delay Mod is installed, it draws a ground-tick HUD using the replay timeline
 * instead of reading real player ground state.
 */
public final class DelayHudAdapter implements ReplayHudAdapter {
    private static final String MOD_ID = "delaymod";

    private final Minecraft minecraft;
    private final DelayReplayTimeline timeline;
    private final DelayConfigSnapshot config;
    /**
     * Fixed at construction from Loader.isModLoaded. The timeline and config are built even when
     * this is false, but render and the info log then do nothing.
     */
    private final boolean active;

    public DelayHudAdapter(Minecraft minecraft, ReplayData data, Logger logger) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        this.minecraft = minecraft;
        this.timeline = new DelayReplayTimeline(data);
        this.active = Loader.isModLoaded(MOD_ID);
        // This is null when minecraft.field_71412_D is null, and DelayConfigSnapshot.load then
        // returns all defaults.
        Path configPath = minecraft.field_71412_D == null
                ? null
                : minecraft.field_71412_D.toPath().resolve("config").resolve("delaymod.cfg");
        this.config = DelayConfigSnapshot.load(configPath, logger);
        if (logger != null && active) {
            logger.info("Delay Mod replay HUD compatibility enabled (read-only config adapter). config={}", configPath);
        }
    }

    @Override
    public String getId() {
        return "Delay Mod";
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isVisibleInDebug() {
        return true;
    }

    @Override
    public void render(ReplayPlayback playback, int sourceWidth, int sourceHeight, float partialTicks) {
        // A missing playback or a non-positive source dimension draws nothing.
        if (!active || playback == null || sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        FontRenderer font = minecraft.field_71466_p;
        if (font == null) {
            return;
        }

        // The timeline clamps an out-of-range index to its first or last entry, and an empty
        // timeline gives 0.
        int groundTicks = timeline.getGroundTicks(playback.getCurrentTickIndex());
        String label = config.getLabelText();
        String value = config.formatValue(groundTicks);
        int labelWidth = font.func_78256_a(label);
        // The 4-unit gap between label and value counts only when labelWidth is positive, so an
        // empty label puts the value at x itself.
        int totalWidth = labelWidth + font.func_78256_a(value) + (labelWidth > 0 ? 4 : 0);
        int totalHeight = font.field_78288_b;

        // Keeps the whole block inside the source area. With sourceWidth 100, totalWidth 40 and
        // hudX 90, x becomes 60. If the block is wider than the area, the upper bound is 0 and so
        // x is 0. Negative configured positions clamp to 0.
        int x = clamp(config.getHudX(), 0, Math.max(0, sourceWidth - totalWidth));
        int y = clamp(config.getHudY(), 0, Math.max(0, sourceHeight - totalHeight));

        font.func_175063_a(label, x, y, config.getLabelColor());
        // This offset must use the same gap as totalWidth, or the clamping above would not account
        // for where the value ends.
        font.func_175063_a(value, x + labelWidth + (labelWidth > 0 ? 4 : 0), y, config.getValueColor());
    }

    /**
     * min is applied before max, so the result is min when max < min; the callers here pass a max
     * of at least 0, which equals min.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }
}
