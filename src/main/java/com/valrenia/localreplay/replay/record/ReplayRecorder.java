/*
 * Keeps a rolling buffer of per-tick samples of the client player and decides on each client tick
 * whether to sample, freeze or restart it. tick() starts a fresh buffer whenever the world, player
 * or dimension differs from the observed one. It also rebuilds the buffer when the configured
 * length changes, stops sampling while the player is dead and replaces the buffer once the player
 * is alive again. Between beginReplaySession and endReplaySession, samples wait in a pending list
 * and enter the buffer only when movement is seen. createSnapshot copies the buffer into
 * ReplayData with metadata and key names.
 */
package com.valrenia.localreplay.replay.record;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.config.LocalReplayConfig;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayKeyBindings;
import com.valrenia.localreplay.replay.data.ReplayMetadata;
import com.valrenia.localreplay.replay.data.ReplayTick;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;

import org.apache.logging.log4j.Logger;

public final class ReplayRecorder {
    private static final int TICKS_PER_SECOND = 20;
    /**
     * The number of consecutive stationary transitions that ends capture while a replay is open.
     */
    private static final int REPLAY_STATIONARY_TICKS_REQUIRED = 5;
    /**
     * The largest change on each of x, y and z that still counts as standing still. Rotation is
     * not compared.
     */
    private static final double STATIONARY_POSITION_EPSILON = 1.0E-4D;

    private final Minecraft minecraft;
    private final Supplier<LocalReplayConfig> configSupplier;
    private final Logger logger;

    private ReplayBuffer buffer;
    private WorldClient observedWorld;
    private EntityPlayerSP observedPlayer;
    /**
     * Reset to Integer.MIN_VALUE together with a null world and player, so the next recording tick
     * after a reset sees a context change and calls startSession.
     */
    private int observedDimension = Integer.MIN_VALUE;
    private boolean deathFrozen;
    /**
     * Remembers that recording was on during the previous tick, so turning it off resets the
     * session once, even if no buffer was ever created.
     */
    private boolean recordingWasEnabled;

    private boolean replaySessionActive;
    private boolean replayCaptureSuppressed;
    private int replayStationaryTicks;
    private ReplayTick replayLastObservedTick;
    /**
     * Samples taken during a replay session that wait for proof of movement before they are added
     * to the buffer.
     */
    private final List<ReplayTick> replayPendingTicks = new ArrayList<>();

    /**
     * The logger may be null, in which case logInfo drops its messages.
     */
    public ReplayRecorder(
            Minecraft minecraft,
            Supplier<LocalReplayConfig> configSupplier,
            Logger logger
    ) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (configSupplier == null) {
            throw new IllegalArgumentException("configSupplier cannot be null");
        }
        this.minecraft = minecraft;
        this.configSupplier = configSupplier;
        this.logger = logger;
    }

    /**
     * While a replay session is active, the normal path is skipped, so the context and capacity
     * checks below do not run and the buffer is not replaced.
     */
    public void tick() {
        if (replaySessionActive) {
            tickDuringReplay();
            return;
        }

        LocalReplayConfig config = configSupplier.get();
        if (config == null || !config.isRecording()) {
            if (recordingWasEnabled || buffer != null) {
                resetSession("recording disabled");
            }
            recordingWasEnabled = false;
            return;
        }

        recordingWasEnabled = true;
        WorldClient world = minecraft.field_71441_e;
        EntityPlayerSP player = minecraft.field_71439_g;
        if (world == null || player == null) {
            if (observedWorld != null || observedPlayer != null || buffer != null) {
                resetSession("world/player unavailable");
            }
            return;
        }

        int dimension = player.field_71093_bK;
        // Objects are compared by identity. Any new world or player instance, or a different
        // dimension, makes startSession discard the recorded ticks.
        boolean contextChanged = world != observedWorld
                || player != observedPlayer
                || dimension != observedDimension;

        if (contextChanged) {
            startSession(world, player, dimension, config.getReplayLengthSeconds());
        } else {
            ensureCapacity(config.getReplayLengthSeconds());
        }

        // Dead ticks are not sampled, so the buffer keeps only the ticks up to death.
        boolean dead = player.field_70128_L || player.func_110143_aJ() <= 0.0F;
        if (dead) {
            deathFrozen = true;
            return;
        }

        // The first live tick after a death replaces the frozen buffer. Pre-death ticks are
        // dropped only at that point.
        if (deathFrozen) {
            replaceBuffer(config.getReplayLengthSeconds());
            deathFrozen = false;
            logInfo("Recording restarted after respawn.");
        }

        buffer.add(sample(player));
    }

    /**
     * Always marks the session active, then chooses the starting capture mode. Capture is
     * suppressed when there is no buffer to extend, when the player is dead, or when the last five
     * buffered ticks show no movement; otherwise it continues until the player stops.
     * replayLastObservedTick is seeded here so the first replay tick has a position to compare
     * against.
     */
    public void beginReplaySession() {
        replaySessionActive = true;
        replayStationaryTicks = 0;
        replayLastObservedTick = null;
        replayPendingTicks.clear();

        EntityPlayerSP player = minecraft.field_71439_g;
        if (player == null || buffer == null || buffer.isEmpty()) {
            replayCaptureSuppressed = true;
            logInfo("Replay recording gap started with no active rolling buffer.");
            return;
        }

        boolean dead = deathFrozen
                || player.field_70128_L
                || player.func_110143_aJ() <= 0.0F;
        if (dead) {
            replayCaptureSuppressed = true;
            logInfo("Replay recording gap started while death buffer is frozen.");
            return;
        }

        replayLastObservedTick = sample(player);
        if (hasStationaryTail(buffer, REPLAY_STATIONARY_TICKS_REQUIRED)) {
            replayCaptureSuppressed = true;
            // Setting the counter to the threshold has no effect on counting: it is reset to 0
            // whenever capture resumes.
            replayStationaryTicks = REPLAY_STATIONARY_TICKS_REQUIRED;
            logInfo("Replay recording gap started immediately: player already stationary.");
        } else {
            replayCaptureSuppressed = false;
            logInfo("Replay opened while player is moving; recording will continue until stationary.");
        }
    }

    /**
     * Pending ticks were never confirmed as movement, so they are dropped rather than committed.
     * The buffer itself is left untouched on every path. The dead check only selects the log
     * message, and deathFrozen stays set so tick() replaces the buffer later.
     */
    public void endReplaySession() {
        if (!replaySessionActive) {
            return;
        }

        int discardedPendingTicks = replayPendingTicks.size();
        replayPendingTicks.clear();
        replaySessionActive = false;
        replayCaptureSuppressed = false;
        replayStationaryTicks = 0;
        replayLastObservedTick = null;

        EntityPlayerSP player = minecraft.field_71439_g;
        boolean dead = deathFrozen
                && player != null
                && (player.field_70128_L || player.func_110143_aJ() <= 0.0F);
        if (dead && buffer != null && !buffer.isEmpty()) {
            logInfo("Death replay closed; preserving pre-death buffer until respawn.");
            return;
        }

        if (discardedPendingTicks > 0) {
            logInfo("Replay closed; discarded " + discardedPendingTicks
                    + " pending stationary replay-viewing ticks.");
        }
        logInfo("Replay closed; rolling recording buffer preserved.");
    }

    public void suspendForReplay() {
        beginReplaySession();
    }

    public void resumeAfterReplay() {
        endReplaySession();
    }

    public boolean isSuspendedForReplay() {
        return replaySessionActive && replayCaptureSuppressed;
    }

    public boolean isReplaySessionActive() {
        return replaySessionActive;
    }

    public boolean isReplayCaptureSuppressed() {
        return replaySessionActive && replayCaptureSuppressed;
    }

    /**
     * Returns null when nothing has been recorded. The metadata tick count comes from the copied
     * array, so it matches the ticks handed to ReplayData. Key names are read at snapshot time,
     * not at recording time.
     */
    public ReplayData createSnapshot() {
        if (buffer == null || buffer.isEmpty()) {
            return null;
        }

        ReplayTick[] ticks = buffer.snapshot();
        ReplayMetadata metadata = new ReplayMetadata(
                2,
                LocalReplayMod.MINECRAFT_VERSION,
                LocalReplayMod.VERSION,
                System.currentTimeMillis(),
                ticks.length,
                captureKeyBindings()
        );
        return new ReplayData(metadata, ticks);
    }

    public int getBufferedTickCount() {
        return buffer == null ? 0 : buffer.size();
    }

    public int getCapacityTicks() {
        return buffer == null ? 0 : buffer.capacity();
    }

    public boolean isDeathFrozen() {
        return deathFrozen;
    }

    /**
     * Unlike endReplaySession, this also drops the buffer and the observed context, so the next
     * recording tick starts a new session.
     */
    public void clear() {
        replaySessionActive = false;
        replayCaptureSuppressed = false;
        replayStationaryTicks = 0;
        replayLastObservedTick = null;
        replayPendingTicks.clear();
        resetSession("manual clear");
    }

    /**
     * Samples only while the world, player and dimension are the ones the buffer was started for;
     * in any other case nothing is recorded and no session starts. Example with a threshold of 5:
     * a moving tick commits itself and any pending ticks. The following stationary ticks wait in
     * the pending list; if five pass without movement, all five are discarded and capture is
     * suppressed. If movement comes on the third instead, the two waiting ticks and the new one
     * are committed.
     */
    private void tickDuringReplay() {
        LocalReplayConfig config = configSupplier.get();
        if (config == null || !config.isRecording()) {
            return;
        }

        WorldClient world = minecraft.field_71441_e;
        EntityPlayerSP player = minecraft.field_71439_g;
        if (world == null || player == null || world != observedWorld || player != observedPlayer) {
            return;
        }
        if (player.field_71093_bK != observedDimension) {
            return;
        }

        boolean dead = player.field_70128_L || player.func_110143_aJ() <= 0.0F;
        // Death marks the buffer frozen, as in tick(), drops any unconfirmed samples and forgets
        // the last position.
        if (dead) {
            deathFrozen = true;
            replayCaptureSuppressed = true;
            replayLastObservedTick = null;
            replayStationaryTicks = 0;
            replayPendingTicks.clear();
            return;
        }

        if (buffer == null) {
            replayPendingTicks.clear();
            return;
        }

        ReplayTick current = sample(player);
        if (replayCaptureSuppressed) {
            // While capture is suppressed, only the newest sample is compared. The first moving
            // sample is committed alone, so time spent standing still while viewing a replay
            // leaves nothing in the buffer.
            if (replayLastObservedTick != null
                    && !isStationaryTransition(replayLastObservedTick, current)) {
                replayCaptureSuppressed = false;
                replayStationaryTicks = 0;
                replayPendingTicks.clear();
                replayPendingTicks.add(current);
                commitReplayPendingTicks();
                logInfo("Real player moved during replay; recording resumed until stationary.");
            }
            replayLastObservedTick = current;
            return;
        }

        replayPendingTicks.add(current);

        if (replayLastObservedTick != null && isStationaryTransition(replayLastObservedTick, current)) {
            replayStationaryTicks++;
            if (replayStationaryTicks >= REPLAY_STATIONARY_TICKS_REQUIRED) {
                int discarded = replayPendingTicks.size();
                replayPendingTicks.clear();
                replayCaptureSuppressed = true;
                logInfo("Real player is stationary; discarded " + discarded
                        + " pending confirmation ticks and omitted replay-viewing time.");
            }
        } else {
            replayStationaryTicks = 0;
            commitReplayPendingTicks();
        }

        replayLastObservedTick = current;
    }

    private void startSession(
            WorldClient world,
            EntityPlayerSP player,
            int dimension,
            int replayLengthSeconds
    ) {
        observedWorld = world;
        observedPlayer = player;
        observedDimension = dimension;
        deathFrozen = false;
        replaceBuffer(replayLengthSeconds);
        logInfo("Recording started. dimension=" + dimension
                + ", capacity=" + buffer.capacity() + " ticks");
    }

    /**
     * A changed replay length rebuilds the buffer at the new size, discarding all recorded ticks
     * and any pending replay samples.
     */
    private void ensureCapacity(int replayLengthSeconds) {
        int desiredCapacity = capacityForSeconds(replayLengthSeconds);
        if (buffer != null && buffer.capacity() == desiredCapacity) {
            return;
        }
        replaceBuffer(replayLengthSeconds);
        deathFrozen = false;
        replayStationaryTicks = 0;
        replayLastObservedTick = null;
        replayPendingTicks.clear();
        logInfo("Replay length changed. Buffer reset to " + desiredCapacity + " ticks.");
    }

    private void replaceBuffer(int replayLengthSeconds) {
        buffer = new ReplayBuffer(capacityForSeconds(replayLengthSeconds));
    }

    /**
     * Clears the observed context along with the buffer. The replay session flags are not changed
     * here.
     */
    private void resetSession(String reason) {
        if (buffer != null && !buffer.isEmpty()) {
            logInfo("Recording buffer cleared (" + reason + "). ticks=" + buffer.size());
        }
        buffer = null;
        observedWorld = null;
        observedPlayer = null;
        observedDimension = Integer.MIN_VALUE;
        deathFrozen = false;
        replayStationaryTicks = 0;
        replayLastObservedTick = null;
        replayPendingTicks.clear();
    }

    /**
     * Moves pending ticks into the buffer in arrival order and then empties the list. If there is
     * no buffer, the pending ticks are discarded.
     */
    private void commitReplayPendingTicks() {
        if (replayPendingTicks.isEmpty()) {
            return;
        }
        if (buffer == null) {
            replayPendingTicks.clear();
            return;
        }
        for (ReplayTick tick : replayPendingTicks) {
            buffer.add(tick);
        }
        replayPendingTicks.clear();
    }

    /**
     * The seven key bindings are passed in the same order as in captureKeyBindings.
     */
    private ReplayTick sample(EntityPlayerSP player) {
        // Only record gameplay keys while no vanilla GUI, chat, or inventory is open.
        boolean acceptGameplayKeys = minecraft.field_71462_r == null;
        GameSettings settings = minecraft.field_71474_y;

        byte inputFlags = ReplayTick.buildInputFlags(
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74351_w),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74370_x),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74368_y),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74366_z),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74314_A),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_151444_V),
                acceptGameplayKeys && GameSettings.func_100015_a(settings.field_74311_E)
        );

        byte stateFlags = ReplayTick.buildStateFlags(
                player.field_70122_E,
                player.field_71075_bZ != null && player.field_71075_bZ.field_75100_b,
                player.func_70051_ag()
        );

        return new ReplayTick(
                player.field_70165_t,
                player.field_70163_u,
                player.field_70161_v,
                player.field_70159_w,
                player.field_70181_x,
                player.field_70179_y,
                player.field_70177_z,
                player.field_70125_A,
                inputFlags,
                stateFlags
        );
    }

    private ReplayKeyBindings captureKeyBindings() {
        GameSettings settings = minecraft.field_71474_y;
        return new ReplayKeyBindings(
                safeKeyName(settings.field_74351_w),
                safeKeyName(settings.field_74370_x),
                safeKeyName(settings.field_74368_y),
                safeKeyName(settings.field_74366_z),
                safeKeyName(settings.field_74314_A),
                safeKeyName(settings.field_151444_V),
                safeKeyName(settings.field_74311_E)
        );
    }

    /**
     * Checks the transitions among the last requiredTicks samples, which takes requiredTicks - 1
     * comparisons. With a value of 5, it compares the last five samples pairwise in order. A
     * buffer holding fewer samples than required counts as not stationary.
     */
    private static boolean hasStationaryTail(ReplayBuffer source, int requiredTicks) {
        ReplayTick[] ticks = source.snapshot();
        if (ticks.length < requiredTicks) {
            return false;
        }
        int start = ticks.length - requiredTicks;
        for (int i = start + 1; i < ticks.length; i++) {
            if (!isStationaryTransition(ticks[i - 1], ticks[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only position is compared, with each axis allowed a change of up to 1.0E-4, so turning in
     * place counts as stationary. A delta of 0.00005 passes, while 0.0002 counts as movement. A
     * null sample counts as movement.
     */
    private static boolean isStationaryTransition(ReplayTick previous, ReplayTick current) {
        if (previous == null || current == null) {
            return false;
        }
        return Math.abs(current.getX() - previous.getX()) <= STATIONARY_POSITION_EPSILON
                && Math.abs(current.getY() - previous.getY()) <= STATIONARY_POSITION_EPSILON
                && Math.abs(current.getZ() - previous.getZ()) <= STATIONARY_POSITION_EPSILON;
    }

    /**
     * A blank or null display name becomes "UNKNOWN", so every key slot in the metadata has a
     * non-empty name.
     */
    private static String safeKeyName(KeyBinding binding) {
        String displayName = binding.getDisplayName();
        if (displayName == null || displayName.trim().isEmpty()) {
            return "UNKNOWN";
        }
        return displayName.trim();
    }

    /**
     * Converts seconds to ticks at 20 per second; for example, 30 seconds gives 600. multiplyExact
     * throws ArithmeticException on int overflow instead of wrapping around.
     */
    private static int capacityForSeconds(int replayLengthSeconds) {
        return Math.multiplyExact(replayLengthSeconds, TICKS_PER_SECOND);
    }

    private void logInfo(String message) {
        if (logger != null) {
            logger.info(message);
        }
    }
}
