/*
 * Connects Forge client events to the replay recorder and controller. At the end of each client
 * tick it advances recording and playback, and closes a ReplayScreen left open after playback
 * stops. It also opens Local Replay or the Replay Library when their key goes from up to down, but
 * only while no replay is active and minecraft.field_71462_r is null or a GuiGameOver. While a
 * replay is active it neutralizes live movement input, moves the camera each render frame and
 * hides the HUD under ReplayScreen. It exits the replay when a non-replay GUI opens. It also
 * forces the field_74329_Q setting off during replay and restores its earlier value afterwards.
 */
package com.valrenia.localreplay.client;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.gui.screen.ReplayLibraryScreen;
import com.valrenia.localreplay.gui.screen.ReplayScreen;
import com.valrenia.localreplay.input.LocalReplayKeyBindings;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.record.ReplayRecorder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGameOver;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.InputUpdateEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.Logger;

/**
 * Thin client event adapter. Recording and playback state are delegated to the recorder and controller.
 */
public final class ClientEventHandler {
    private final Minecraft minecraft;
    private final ReplayRecorder recorder;
    private final ReplayController replayController;
    private final Logger logger;

    /**
     * Set to the last snapshot that passed the empty check; it is read only through
     * getLatestSnapshot.
     */
    private ReplayData latestSnapshot;
    /**
     * These hold key states from the previous tick, so an action fires on the press edge only and
     * a held key opens a screen once.
     */
    private boolean openReplayWasDown;
    private boolean openLibraryWasDown;
    /**
     * The captured flag makes the pre-replay value of field_74329_Q be read once per replay, so
     * the value forced to false is never saved in its place.
     */
    private boolean profilerChartStateCaptured;
    private boolean profilerChartStateBeforeReplay;

    public ClientEventHandler(Minecraft minecraft, ReplayRecorder recorder, ReplayController replayController, Logger logger) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (recorder == null) {
            throw new IllegalArgumentException("recorder cannot be null");
        }
        if (replayController == null) {
            throw new IllegalArgumentException("replayController cannot be null");
        }
        this.minecraft = minecraft;
        this.recorder = recorder;
        this.replayController = replayController;
        this.logger = logger;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // The START phase only prepares input isolation for the coming tick; recording and
        // playback run at END.
        if (event.phase == TickEvent.Phase.START) {
            replayController.updateInputIsolationBeforeClientTick();
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The recorder ticks before the controller, and the profiler policy runs after both, so it
        // sees any state change the controller made this tick.
        recorder.tick();
        replayController.tick();
        updateReplayDebugProfilerPolicy();

        // If playback ended while its screen is still shown, the screen is closed by passing null.
        if (!replayController.isActive() && minecraft.field_71462_r instanceof ReplayScreen) {
            minecraft.func_147108_a(null);
        }

        // The previous key state is stored even while a replay is active, so a key held through
        // the end of a replay does not fire on the next tick.
        boolean openReplayDown = LocalReplayKeyBindings.OPEN_LOCAL_REPLAY.func_151470_d();
        if (openReplayDown && !openReplayWasDown && !replayController.isActive()) {
            openLocalReplay();
        }
        openReplayWasDown = openReplayDown;

        boolean openLibraryDown = LocalReplayKeyBindings.OPEN_REPLAY_LIBRARY.func_151470_d();
        if (openLibraryDown && !openLibraryWasDown && !replayController.isActive()) {
            openReplayLibrary();
        }
        openLibraryWasDown = openLibraryDown;
    }

    /**
     * LOWEST priority makes this run after other handlers, so event.getGui() holds the screen they
     * settled on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onGuiOpen(GuiOpenEvent event) {
        if (!replayController.isActive()) {
            return;
        }

        GuiScreen nextScreen = event.getGui();
        // Screens the controller counts as replay UI keep the replay running; any other screen
        // ends it.
        if (replayController.isReplayUiScreen(nextScreen)) {
            return;
        }

        logInfo("Replay UI ownership ended; cleaning up replay camera before GUI transition.");
        replayController.exitReplay();
        // Applies the profiler policy in this same event if exitReplay left the controller
        // inactive, without waiting for the tick end.
        updateReplayDebugProfilerPolicy();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onInputUpdate(InputUpdateEvent event) {
        if (!replayController.isActive()) {
            return;
        }
        // Only live input is neutralized, and only while a replay is active, so normal movement is
        // untouched otherwise.
        replayController.neutralizeLiveMovementInput(event.getMovementInput());
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // renderTickTime is the partial tick, passed on so the camera can be placed between whole
        // ticks.
        if (event.phase == TickEvent.Phase.START && replayController.isActive()) {
            replayController.updateCameraForRender(event.renderTickTime);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRenderGameOverlayPre(RenderGameOverlayEvent.Pre event) {
        // Cancelling the ALL element at HIGHEST priority suppresses the whole vanilla HUD while
        // ReplayScreen is open; other element types are not checked.
        if (replayController.isActive()
                && minecraft.field_71462_r instanceof ReplayScreen
                && event.getType() == RenderGameOverlayEvent.ElementType.ALL) {
            event.setCanceled(true);
        }
    }

    public ReplayData getLatestSnapshot() {
        return latestSnapshot;
    }

    private void openLocalReplay() {
        if (!LocalReplayMod.getConfig().isRecording()) {
            logInfo("Local Replay skipped: recording is disabled.");
            return;
        }
        GuiScreen returnScreen = minecraft.field_71462_r;
        // Any screen other than a death screen blocks opening; returnScreen, null or a
        // GuiGameOver, is handed to the controller.
        if (returnScreen != null && !(returnScreen instanceof GuiGameOver)) {
            return;
        }
        ReplayData snapshot = recorder.createSnapshot();
        // Empty snapshots stop here, which logSnapshot depends on because it reads index 0 and
        // size() - 1.
        if (snapshot == null || snapshot.isEmpty()) {
            logInfo("Local Replay skipped: no replay data available.");
            return;
        }
        latestSnapshot = snapshot;
        logSnapshot(snapshot);
        // ReplayScreen opens only if the controller accepts the snapshot, and the policy runs
        // first so field_74329_Q is already off when the screen appears.
        if (replayController.openLocalReplay(snapshot, returnScreen)) {
            updateReplayDebugProfilerPolicy();
            minecraft.func_147108_a(new ReplayScreen(replayController));
        }
    }

    private void openReplayLibrary() {
        // Unlike Local Replay, the library needs field_71441_e and field_71439_g set, but it does
        // not check whether recording is enabled.
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            logInfo("Replay Library skipped: enter a world first.");
            return;
        }
        GuiScreen returnScreen = minecraft.field_71462_r;
        if (returnScreen != null && !(returnScreen instanceof GuiGameOver)) {
            return;
        }
        minecraft.func_147108_a(new ReplayLibraryScreen(replayController, returnScreen));
    }

    private void updateReplayDebugProfilerPolicy() {
        // While active, the pre-replay value is captured on the first call only and the setting is
        // forced false on every call; once inactive, the value is restored a single time.
        if (replayController.isActive()) {
            if (!profilerChartStateCaptured) {
                profilerChartStateBeforeReplay = minecraft.field_71474_y.field_74329_Q;
                profilerChartStateCaptured = true;
            }
            minecraft.field_71474_y.field_74329_Q = false;
            return;
        }
        if (profilerChartStateCaptured) {
            minecraft.field_71474_y.field_74329_Q = profilerChartStateBeforeReplay;
            profilerChartStateCaptured = false;
        }
    }

    private void logSnapshot(ReplayData snapshot) {
        // For a 5-tick snapshot this samples ticks 0, 2 and 4; with a single tick, all three are
        // the same tick.
        ReplayTick first = snapshot.getTick(0);
        ReplayTick middle = snapshot.getTick(snapshot.size() / 2);
        ReplayTick last = snapshot.getTick(snapshot.size() - 1);
        int ticksWithInput = 0;
        for (int i = 0; i < snapshot.size(); i++) {
            // A tick counts if any of the low 8 input-flag bits is set; higher bits are ignored.
            if ((snapshot.getTick(i).getInputFlags() & 0xFF) != 0) {
                ticksWithInput++;
            }
        }
        logInfo(
                "Local Replay snapshot captured: "
                        + snapshot.size()
                        + " ticks. first=("
                        + first.getX()
                        + ", "
                        + first.getY()
                        + ", "
                        + first.getZ()
                        + "), middle=("
                        + middle.getX()
                        + ", "
                        + middle.getY()
                        + ", "
                        + middle.getZ()
                        + "), last=("
                        + last.getX()
                        + ", "
                        + last.getY()
                        + ", "
                        + last.getZ()
                        + "), inputTicks="
                        + ticksWithInput
        );
    }

    private void logInfo(String message) {
        // The logger may be null because the constructor does not check it.
        if (logger != null) {
            logger.info(message);
        }
    }
}
