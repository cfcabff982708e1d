/*
 * Runs one replay session on top of the live client. Opening a session records the current world,
 * player, dimension and death state, starts a ReplayPlayback, tells the input guard and recorder
 * that a replay began, and passes an initial pose to the camera manager. On each client tick the
 * controller checks that recorded state and checks that a registered replay screen is open before
 * it advances playback. On each render frame it samples a pose for the camera. Transport calls go
 * straight to the playback, and exitReplay undoes every step of the open.
 */
package com.valrenia.localreplay.replay;

import com.valrenia.localreplay.config.LocalReplayConfig;
import com.valrenia.localreplay.input.ReplayInputGuard;
import com.valrenia.localreplay.replay.camera.ReplayCameraManager;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;
import com.valrenia.localreplay.replay.playback.ReplayPose;
import com.valrenia.localreplay.replay.record.ReplayRecorder;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.MovementInput;

import org.apache.logging.log4j.Logger;

public final class ReplayController {
    private final Minecraft minecraft;
    private final ReplayRecorder recorder;
    private final Supplier<LocalReplayConfig> configSupplier;
    private final ReplayCameraManager cameraManager;
    private final ReplayInputGuard inputGuard;
    private final Logger logger;
    private ReplayPlayback playback;
    private ReplaySource source;
    private GuiScreen returnScreen;
    private WorldClient replayWorld;
    private int replayDimension;
    private EntityPlayerSP replayPlayer;
    private boolean startedWhileDead;
    private boolean exiting;
    /**
     * Screens are compared by identity, so a screen counts only if it is the same object that was
     * registered. The set is cleared on every open and exit.
     */
    private final Set<GuiScreen> replayUiScreens = Collections.newSetFromMap(new IdentityHashMap<GuiScreen, Boolean>());

    public ReplayController(Minecraft minecraft, ReplayRecorder recorder, Supplier<LocalReplayConfig> configSupplier, Logger logger) {
        if (minecraft == null) throw new IllegalArgumentException("minecraft cannot be null");
        if (recorder == null) throw new IllegalArgumentException("recorder cannot be null");
        if (configSupplier == null) throw new IllegalArgumentException("configSupplier cannot be null");
        this.minecraft = minecraft;
        this.recorder = recorder;
        this.configSupplier = configSupplier;
        this.cameraManager = new ReplayCameraManager(minecraft);
        this.inputGuard = new ReplayInputGuard(minecraft);
        this.logger = logger;
    }

    public boolean openLocalReplay(ReplayData data, GuiScreen returnScreen) {
        return openReplay(data, ReplaySource.LOCAL_REPLAY, returnScreen);
    }

    public boolean openFileReplay(ReplayData data, GuiScreen returnScreen) {
        return openReplay(data, ReplaySource.FILE_REPLAY, returnScreen);
    }

    private boolean openReplay(ReplayData data, ReplaySource replaySource, GuiScreen returnScreen) {
        // Returns false without touching any running session when there is nothing to replay or no
        // current world or player.
        if (data == null || data.isEmpty() || replaySource == null || minecraft.field_71441_e == null || minecraft.field_71439_g == null) return false;

        // Tears down any previous session first, so its camera, recorder session and input
        // isolation are released before the new state is stored.
        exitReplay();
        replayUiScreens.clear();
        playback = new ReplayPlayback(data);
        source = replaySource;
        this.returnScreen = returnScreen;
        // The world, player, dimension and death state captured here are what isContextValid
        // compares against on every tick.
        replayWorld = minecraft.field_71441_e;
        replayPlayer = minecraft.field_71439_g;
        replayDimension = minecraft.field_71439_g.field_71093_bK;
        startedWhileDead = minecraft.field_71439_g.field_70128_L || minecraft.field_71439_g.func_110143_aJ() <= 0.0F;

        inputGuard.beginReplay();
        recorder.beginReplaySession();
        // The camera starts at time 0.0 of the recording, sampled with the current interpolation
        // setting.
        ReplayPose initialPose = playback.sample(0.0D, isInterpolationEnabled());
        cameraManager.activate(replayWorld, initialPose);
        logInfo("Replay opened. source=" + replaySource + ", ticks=" + data.size() + ", state=PAUSED, speed=1.00x");
        return true;
    }

    /**
     * Context is checked before UI ownership, so a world or player change is logged as that even
     * if the replay screen is also gone. If no screen is registered between openReplay and the
     * first tick, that tick closes the session, because the identity set is still empty.
     */
    public void tick() {
        if (!isActive()) return;
        if (!isContextValid()) {
            logInfo("Replay closed because the Minecraft world/player context changed.");
            exitReplay();
            return;
        }
        if (!hasValidReplayUiOwner()) {
            logInfo("Replay closed because no registered replay UI screen owns the session.");
            exitReplay();
            return;
        }
        playback.tick();
    }

    /**
     * Runs whether or not a session is active, and passes the active flag so the guard also
     * handles the inactive case.
     */
    public void updateInputIsolationBeforeClientTick() {
        inputGuard.beforeClientTick(isActive());
    }

    public void neutralizeLiveMovementInput(MovementInput input) {
        if (isActive()) inputGuard.neutralizeMovementInput(input);
    }

    /**
     * Skips the frame when the camera belongs to a different world than the current one. The next
     * tick then closes the session through isContextValid, because the camera's world is the
     * recorded replayWorld.
     */
    public void updateCameraForRender(float partialTicks) {
        if (!isActive() || !cameraManager.isValidFor(minecraft.field_71441_e)) return;
        ReplayPose pose = playback.sampleForRender(partialTicks, isInterpolationEnabled());
        cameraManager.updatePose(pose);
    }

    /**
     * This and the transport controls below do nothing while no session is open.
     */
    public void play() {
        if (playback != null) playback.play();
    }

    public void pause() {
        if (playback != null) playback.pause();
    }

    public void togglePlayPause() {
        if (playback != null) playback.togglePlayPause();
    }

    public void seek(int tick) {
        if (playback != null) playback.seek(tick);
    }

    public void stepTicks(int amount) {
        if (playback != null) playback.stepTicks(amount);
    }

    public void speedUp() {
        if (playback != null) playback.speedUp();
    }

    public void slowDown() {
        if (playback != null) playback.slowDown();
    }

    public void cycleSpeed() {
        if (playback != null) playback.cycleSpeed();
    }

    public void exitReplay() {
        // The exiting flag makes re-entrant calls during teardown return at once, and the finally
        // block clears it even if a step throws.
        if (exiting) return;
        exiting = true;
        try {
            // A camera still active without any playback also counts, so that case is still
            // logged.
            boolean wasActive = isActive() || cameraManager.isActive();
            cameraManager.deactivate();
            playback = null;
            source = null;
            replayWorld = null;
            replayPlayer = null;
            // Integer.MIN_VALUE marks that no dimension is recorded.
            replayDimension = Integer.MIN_VALUE;
            startedWhileDead = false;
            replayUiScreens.clear();
            // The recorder session is ended only if it is still running, so repeated exits do not
            // end it twice.
            if (recorder.isReplaySessionActive()) recorder.endReplaySession();
            inputGuard.endReplay();
            if (wasActive) logInfo("Replay closed. Rolling recording history was preserved.");
        } finally {
            exiting = false;
        }
    }

    /**
     * Ignored when no session is open, so a screen cannot be registered ahead of openReplay;
     * openReplay would clear it anyway.
     */
    public void registerReplayUiScreen(GuiScreen screen) {
        if (screen == null || !isActive()) return;
        replayUiScreens.add(screen);
    }

    public boolean isReplayUiScreen(GuiScreen screen) {
        return screen != null && replayUiScreens.contains(screen);
    }

    /**
     * True only when the screen currently held in field_71462_r is one registered for this
     * session.
     */
    public boolean hasValidReplayUiOwner() {
        return isActive() && isReplayUiScreen(minecraft.field_71462_r);
    }

    public boolean isActive() {
        return playback != null;
    }

    public ReplayPlayback getPlayback() {
        return playback;
    }

    public ReplaySource getSource() {
        return source;
    }

    /**
     * exitReplay does not clear returnScreen, so it can still be read after the session ends,
     * until the next open replaces it.
     */
    public GuiScreen getReturnScreen() {
        return returnScreen;
    }

    /**
     * Fails when the world or player object changed or field_71093_bK moved away from the recorded
     * dimension. The death test must also match the state at open. A session started with
     * field_70128_L set or func_110143_aJ() at most 0 stays valid only while that remains true. A
     * session started otherwise ends once it becomes true, for example when func_110143_aJ() drops
     * from 4.0 to 0.0.
     */
    public boolean isContextValid() {
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) return false;
        if (minecraft.field_71441_e != replayWorld || minecraft.field_71439_g != replayPlayer || minecraft.field_71439_g.field_71093_bK != replayDimension) return false;
        if (startedWhileDead) return minecraft.field_71439_g.field_70128_L || minecraft.field_71439_g.func_110143_aJ() <= 0.0F;
        return !minecraft.field_71439_g.field_70128_L && minecraft.field_71439_g.func_110143_aJ() > 0.0F;
    }

    /**
     * A missing config counts as interpolation on.
     */
    private boolean isInterpolationEnabled() {
        LocalReplayConfig config = configSupplier.get();
        return config == null || config.isInterpolation();
    }

    /**
     * The logger is optional; when it is null, messages are dropped.
     */
    private void logInfo(String message) {
        if (logger != null) logger.info(message);
    }
}
