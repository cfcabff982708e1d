/*
 * Turns wall-clock time into a fractional tick position over a non-empty ReplayData and samples
 * poses at that position. The position is kept as a pair: playhead is the tick value at the
 * instant baseTimeNanos, and while PLAYING the live value adds elapsed time times 20 ticks per
 * second times the current speed preset. Each control method reads the live value first, then
 * writes playhead and baseTimeNanos together, so elapsed time is never counted twice. Reaching the
 * last tick is detected lazily by the state queries and tick(), which pause there.
 */
package com.valrenia.localreplay.replay.playback;

import com.valrenia.localreplay.replay.ReplayState;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;

import net.minecraft.util.math.MathHelper;

public final class ReplayPlayback {
    private static final double TICKS_PER_SECOND = 20.0D;
    /**
     * Multipliers are ordered from slowest to fastest. speedIndex starts at 4, which selects 1.00.
     */
    private static final double[] SPEED_PRESETS = new double[] {
            0.05D, 0.10D, 0.25D, 0.50D, 1.00D, 1.50D, 2.00D
    };

    private final ReplayData data;
    /**
     * Holds the tick value valid at baseTimeNanos. While playback is not PLAYING, it is the
     * position itself.
     */
    private double playhead;
    private long baseTimeNanos;
    private ReplayState state = ReplayState.PAUSED;
    private int speedIndex = 4;

    public ReplayPlayback(ReplayData data) {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("Replay data cannot be null or empty");
        }
        this.data = data;
        this.baseTimeNanos = System.nanoTime();
    }

    public ReplayData getData() {
        return data;
    }

    public ReplayState getState() {
        updateEndState(System.nanoTime());
        return state;
    }

    public boolean isPlaying() {
        updateEndState(System.nanoTime());
        return state == ReplayState.PLAYING;
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    public double getPlayhead() {
        return currentPlayhead(System.nanoTime());
    }

    public int getCurrentTickIndex() {
        return clampTick((int) Math.floor(getPlayhead()));
    }

    public int getLastTickIndex() {
        return data.size() - 1;
    }

    public double getSpeed() {
        return SPEED_PRESETS[speedIndex];
    }

    public double getRenderPlayhead(float partialTicks) {
        return getPlayhead();
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    /**
     * Calling play at the end restarts from tick 0 rather than starting and immediately pausing
     * again at the last tick.
     */
    public void play() {
        long now = System.nanoTime();
        double current = currentPlayhead(now);
        if (current >= getLastTickIndex()) {
            current = 0.0D;
        }
        playhead = current;
        baseTimeNanos = now;
        state = ReplayState.PLAYING;
    }

    /**
     * The paused position is floored to a whole tick, so pausing at 12.7 leaves the playhead at
     * 12.0.
     */
    public void pause() {
        long now = System.nanoTime();
        double current = currentPlayhead(now);
        state = ReplayState.PAUSED;
        playhead = clampPlayhead(Math.floor(current));
        baseTimeNanos = now;
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void tick() {
        updateEndState(System.nanoTime());
    }

    /**
     * Seeking always pauses. The target is clamped, so -5 becomes 0 and a value past the end
     * becomes the last tick index.
     */
    public void seek(int tick) {
        state = ReplayState.PAUSED;
        playhead = clampTick(tick);
        baseTimeNanos = System.nanoTime();
    }

    /**
     * Steps from the floored live position and then pauses. Stepping +1 from 12.7 lands on 13, and
     * negative amounts step back, clamped at both ends.
     */
    public void stepTicks(int amount) {
        long now = System.nanoTime();
        double current = currentPlayhead(now);
        state = ReplayState.PAUSED;
        int base = (int) Math.floor(current);
        playhead = clampTick(base + amount);
        baseTimeNanos = now;
    }

    /**
     * synchronizeBase must run before the index changes, so time already elapsed is credited at
     * the old speed. Without it, the playhead would jump when the speed switches.
     */
    public void speedUp() {
        if (speedIndex >= SPEED_PRESETS.length - 1) {
            return;
        }
        synchronizeBase(System.nanoTime());
        speedIndex++;
    }

    public void slowDown() {
        if (speedIndex <= 0) {
            return;
        }
        synchronizeBase(System.nanoTime());
        speedIndex--;
    }

    /**
     * Wraps from the fastest preset back to the slowest: index 6 (2.00) goes to index 0 (0.05).
     */
    public void cycleSpeed() {
        synchronizeBase(System.nanoTime());
        speedIndex = (speedIndex + 1) % SPEED_PRESETS.length;
    }

    public ReplayPose sampleForRender(float partialTicks, boolean interpolation) {
        return sample(getPlayhead(), interpolation);
    }

    /**
     * The requested position is clamped, then split into a whole tick and a fraction. For example,
     * 12.25 blends ticks 12 and 13 at 0.25, giving x = x12 + (x13 - x12) * 0.25. On the last tick,
     * or with interpolation off, that tick's pose is returned unblended.
     */
    public ReplayPose sample(double requestedPlayhead, boolean interpolation) {
        double p = clampPlayhead(requestedPlayhead);
        int fromIndex = clampTick((int) Math.floor(p));
        ReplayTick from = data.getTick(fromIndex);

        if (interpolation && fromIndex < getLastTickIndex()) {
            int toIndex = fromIndex + 1;
            ReplayTick to = data.getTick(toIndex);
            double fraction = p - fromIndex;
            double x = lerp(from.getX(), to.getX(), fraction);
            double y = lerp(from.getY(), to.getY(), fraction);
            double z = lerp(from.getZ(), to.getZ(), fraction);
            float yaw = lerpAngle(from.getYaw(), to.getYaw(), (float) fraction);
            float pitch = lerpAngle(from.getPitch(), to.getPitch(), (float) fraction);
            return new ReplayPose(x, y, z, yaw, pitch);
        }

        return poseOf(from);
    }

    public ReplayTick getDisplayedTick() {
        return data.getTick(getCurrentTickIndex());
    }

    private double currentPlayhead(long now) {
        if (state != ReplayState.PLAYING) {
            return clampPlayhead(playhead);
        }

        // A negative clock difference counts as zero elapsed time. Example: playhead 10 at speed
        // 0.50 after 2 seconds gives 10 + 2 * 20 * 0.5 = 30.
        double elapsedSeconds = Math.max(0L, now - baseTimeNanos) / 1_000_000_000.0D;
        double value = playhead + (elapsedSeconds * TICKS_PER_SECOND * getSpeed());
        if (value >= getLastTickIndex()) {
            return getLastTickIndex();
        }
        return clampPlayhead(value);
    }

    private void synchronizeBase(long now) {
        playhead = currentPlayhead(now);
        baseTimeNanos = now;
    }

    /**
     * Only a running playback can end. When it reaches the last tick, the playhead is pinned there
     * and the state becomes PAUSED, which getState and isPlaying then report.
     */
    private void updateEndState(long now) {
        if (state != ReplayState.PLAYING) {
            return;
        }
        double current = currentPlayhead(now);
        if (current >= getLastTickIndex()) {
            playhead = getLastTickIndex();
            baseTimeNanos = now;
            state = ReplayState.PAUSED;
        }
    }

    private ReplayPose poseOf(ReplayTick tick) {
        return new ReplayPose(
                tick.getX(),
                tick.getY(),
                tick.getZ(),
                tick.getYaw(),
                tick.getPitch()
        );
    }

    /**
     * Passes 0 and the last tick index as bounds to MathHelper.func_76125_a. The constructor
     * rejects empty data, so the upper bound is at least 0.
     */
    private int clampTick(int tick) {
        return MathHelper.func_76125_a(tick, 0, getLastTickIndex());
    }

    private double clampPlayhead(double value) {
        if (value < 0.0D) {
            return 0.0D;
        }
        double max = getLastTickIndex();
        if (value > max) {
            return max;
        }
        return value;
    }

    private static double lerp(double a, double b, double t) {
        return a + ((b - a) * t);
    }

    private static float lerpAngle(float a, float b, float t) {
        float delta = MathHelper.func_76142_g(b - a);
        return a + (delta * t);
    }
}
