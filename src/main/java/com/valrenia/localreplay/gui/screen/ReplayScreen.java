/*
 * Builds and runs the replay player interface on top of a ReplayController. func_73866_w_ lays out
 * a docked panel in design units from u(). The panel holds step and play buttons, a speed control,
 * Settings/Save/Close actions and a timeline, and each of their callbacks goes straight to the
 * controller. On every frame func_73863_a refreshes control labels from the current
 * ReplayPlayback, draws the captured world, the overlays and a marker, then draws the dock inside
 * uiScale.begin()/end(). Input handlers convert mouse positions to design space before routing
 * them, and the closing and navigatingToChild flags decide whether func_146281_b ends the replay.
 */
package com.valrenia.localreplay.gui.screen;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.gui.GuiContainer;
import com.valrenia.localreplay.gui.component.Button;
import com.valrenia.localreplay.gui.component.Label;
import com.valrenia.localreplay.gui.component.Panel;
import com.valrenia.localreplay.gui.component.ReplayViewport;
import com.valrenia.localreplay.gui.component.SegmentedControl;
import com.valrenia.localreplay.gui.component.Timeline;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.UiScaleContext;
import com.valrenia.localreplay.render.ReplayDebugOverlayRenderer;
import com.valrenia.localreplay.render.ReplayViewportRenderer;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.hud.ReplayHudManager;
import com.valrenia.localreplay.replay.io.ReplayFileException;
import com.valrenia.localreplay.replay.io.ReplayFileIO;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class ReplayScreen extends GuiScreen {
    private final ReplayController controller;
    private final GuiContainer ui = new GuiContainer();
    private final ReplayViewportRenderer viewportRenderer;
    private final ReplayDebugOverlayRenderer debugOverlayRenderer;
    /**
     * Created at most once, in func_73866_w_, and only when a playback exists then; while it is
     * null the HUD pass in func_73863_a is skipped.
     */
    private ReplayHudManager replayHudManager;

    /**
     * Stays null until func_73866_w_ runs, so the mouse handlers ignore input and func_73863_a
     * uses raw coordinates until then.
     */
    private UiScaleContext uiScale;
    private int uiWidth;
    private int uiHeight;
    private ReplayViewport viewport;
    private Panel controlOverlay;
    private Timeline timeline;
    private SegmentedControl transportControl;
    private SegmentedControl speedControl;
    private Button saveButton;
    private Label currentTimeLabel;
    private Label totalTimeLabel;
    /**
     * Set once by closeToReturnScreen and never cleared, so repeated close requests do nothing and
     * func_146281_b does not call exitReplay a second time.
     */
    private boolean closing;
    /**
     * Set just before the settings screen is shown; func_146281_b consumes and clears it so that
     * switch leaves the replay running.
     */
    private boolean navigatingToChild;
    /**
     * The Save button shows saveStatusText until this wall-clock time passes; updateControlState
     * then clears the text and restores the "Save" label.
     */
    private long saveStatusUntilMillis;
    private String saveStatusText;

    /**
     * Rejects a null controller, registers this screen with it and creates both renderers once per
     * screen instance; the layout is built later and can be rebuilt without recreating them.
     */
    public ReplayScreen(ReplayController controller) {
        if (controller == null) throw new IllegalArgumentException("controller cannot be null");
        this.controller = controller;
        controller.registerReplayUiScreen(this);
        Minecraft mc = Minecraft.func_71410_x();
        viewportRenderer = new ReplayViewportRenderer(mc);
        debugOverlayRenderer = new ReplayDebugOverlayRenderer(mc);
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // uiWidth and uiHeight are virtual sizes, and every position below is in those design
        // units rather than screen pixels.
        uiScale = UiScaleContext.forScreen(field_146297_k, field_146294_l, field_146295_m);
        uiWidth = uiScale.getVirtualWidth();
        uiHeight = uiScale.getVirtualHeight();

        TrueTypeRenderer tr = LocalReplayMod.getTrueTypeRenderer();
        // The viewport is sized with field_146294_l and field_146295_m, not the virtual size,
        // because it is drawn outside the uiScale transform and is not attached to root.
        viewport = new ReplayViewport(0, 0, field_146294_l, field_146295_m, viewportRenderer);
        viewport.setFrameVisible(false);

        // Layout: wide but not full-width dock.
        int sideMargin = u(28);
        int maxDockWidth = u(1180);
        // Clamping to 1 keeps the dock width positive on very small screens; otherwise the dock is
        // the smaller of the available width and u(1180).
        int availableWidth = Math.max(1, uiWidth - sideMargin * 2);
        int dockWidth = Math.min(maxDockWidth, availableWidth);
        int dockPadX = u(16);
        int dockPadY = u(12);
        int rowGap = u(10);
        int topRowH = u(34);
        int bottomRowH = u(28);
        // In physical pixels the terms sum to 12*2 + 34 + 10 + 28 = 96, though each term is
        // converted by u() separately.
        int dockHeight = dockPadY * 2 + topRowH + rowGap + bottomRowH;
        int dockX = (uiWidth - dockWidth) / 2;
        // Anchors the dock u(22) above the bottom edge but never closer than u(12) to the top when
        // the screen is shorter than the dock.
        int dockY = Math.max(u(12), uiHeight - dockHeight - u(22));

        // Transparent, borderless root that spans the whole virtual area and only holds the dock
        // for rendering and hit testing.
        Panel root = new Panel(0, 0, uiWidth, uiHeight, 0x00000000, 0x00000000);
        root.setBorder(false);

        controlOverlay = new Panel(dockX, dockY, dockWidth, dockHeight, LocalReplayTheme.OVERLAY_SURFACE, LocalReplayTheme.LINE);
        controlOverlay.setCornerRadius(u(10));
        root.addChild(controlOverlay);

        // contentX is just the padding, not dockX plus padding, so positions of the dock's
        // children are computed from the dock's own origin.
        int contentX = dockPadX;
        int contentW = dockWidth - dockPadX * 2;
        int topY = dockPadY;

        // Keep the dock centered visually; actions stay right, speed keeps a stable small group near the left by default.
        ControlMetrics m = controlMetrics(tr);

        int actionGap = u(6);

        // Controls on the first row, timeline on the second row.
        int[] transportWidths = new int[] {
                m.step100Width, m.step10Width, m.step1Width, m.playWidth, m.step1Width, m.step10Width, m.step100Width
        };
        int transportWidth = 0;
        for (int value : transportWidths) transportWidth += value;
        // Centred within the full dock width, not the padded content width.
        int transportX = (dockWidth - transportWidth) / 2;
        transportControl = new SegmentedControl(transportX, topY, topRowH, new String[] {"-100", "-10", "-1", "▶", "+1", "+10", "+100"}, transportWidths,
                new Runnable[] {
                        () -> controller.stepTicks(-100), () -> controller.stepTicks(-10), () -> controller.stepTicks(-1),
                        controller::togglePlayPause,
                        () -> controller.stepTicks(1), () -> controller.stepTicks(10), () -> controller.stepTicks(100)
                }, 3);
        controlOverlay.addChild(transportControl);

        int speedX = contentX;
        speedControl = new SegmentedControl(speedX, topY, topRowH, new String[] {"-", "1.00x", "+"},
                new int[] {m.speedSmallWidth, m.speedValueWidth, m.speedSmallWidth},
                new Runnable[] {controller::slowDown, controller::cycleSpeed, controller::speedUp}, -1);
        controlOverlay.addChild(speedControl);

        // The buttons start at x 0 and are moved with setBounds once the total width of the action
        // group is known.
        Button settingsButton = new Button(0, topY, m.settingsWidth, topRowH, "Settings", this::openSettings);
        settingsButton.setStyle(Button.Style.GHOST);
        Button closeButton = new Button(0, topY, m.closeWidth, topRowH, "Close", this::closeToReturnScreen);
        closeButton.setStyle(Button.Style.GHOST);
        saveButton = new Button(0, topY, m.saveWidth, topRowH, "Save", this::saveReplay);
        saveButton.setStyle(Button.Style.GHOST);
        // Two gaps separate the three buttons, and the group is right-aligned to the content edge.
        int actionsWidth = m.settingsWidth + m.saveWidth + m.closeWidth + actionGap * 2;
        int actionsX = contentX + contentW - actionsWidth;
        settingsButton.setBounds(actionsX, topY, m.settingsWidth, topRowH);
        saveButton.setBounds(actionsX + m.settingsWidth + actionGap, topY, m.saveWidth, topRowH);
        closeButton.setBounds(actionsX + m.settingsWidth + actionGap + m.saveWidth + actionGap, topY, m.closeWidth, topRowH);
        controlOverlay.addChild(settingsButton);
        controlOverlay.addChild(saveButton);
        controlOverlay.addChild(closeButton);

        int minGap = u(12);
        int transportLeft = transportX;
        int transportRight = transportX + transportControl.getWidth();
        int speedRight = speedX + speedControl.getWidth();
        if (speedRight + minGap > transportLeft) {
            speedX = contentX;
            speedControl.setBounds(speedX, topY, speedControl.getWidth(), topRowH);
        }
        // When the centred transport would reach the actions, the space between transport's right
        // edge plus minGap and the content edge is shared out. For example, with 31 units to
        // spare, Settings and Save each get 10 extra and Close takes the remaining 11. If even the
        // minimum does not fit, the widths from controlMetrics are kept.
        if (transportRight + minGap > actionsX) {
            // Keep actions on the right. If the dock is too narrow, shrink only actions, not transport.
            int availableForActions = Math.max(0, contentX + contentW - transportRight - minGap);
            // The minimum uses u(14) padding per label and no minimum widths, so it is tighter
            // than the sizes from controlMetrics.
            int minimumActions = tr.getStringWidth("Settings", FontRole.UI) + u(14)
                    + tr.getStringWidth("Save", FontRole.UI) + u(14)
                    + tr.getStringWidth("Close", FontRole.UI) + u(14) + actionGap * 2;
            if (availableForActions >= minimumActions) {
                int extra = availableForActions - minimumActions;
                m.settingsWidth = tr.getStringWidth("Settings", FontRole.UI) + u(14) + extra / 3;
                m.saveWidth = tr.getStringWidth("Save", FontRole.UI) + u(14) + extra / 3;
                m.closeWidth = availableForActions - m.settingsWidth - m.saveWidth - actionGap * 2;
                actionsWidth = m.settingsWidth + m.saveWidth + m.closeWidth + actionGap * 2;
                actionsX = contentX + contentW - actionsWidth;
                settingsButton.setBounds(actionsX, topY, m.settingsWidth, topRowH);
                saveButton.setBounds(actionsX + m.settingsWidth + actionGap, topY, m.saveWidth, topRowH);
                closeButton.setBounds(actionsX + m.settingsWidth + actionGap + m.saveWidth + actionGap, topY, m.closeWidth, topRowH);
            }
        }

        int bottomY = dockPadY + topRowH + rowGap;
        // Each time box is at least u(92) wide, or wide enough for the minutes-format string in
        // MONO_LARGE plus u(10).
        int timeBoxW = Math.max(u(92), tr.getStringWidth("00:00.000", FontRole.MONO_LARGE) + u(10));
        int timelineGap = u(12);

        currentTimeLabel = new Label(contentX, bottomY, "00:00.000", LocalReplayTheme.TEXT_STRONG, FontRole.MONO_LARGE);
        currentTimeLabel.setBounds(contentX, bottomY, timeBoxW, bottomRowH);
        currentTimeLabel.setCentered(true);
        controlOverlay.addChild(currentTimeLabel);

        totalTimeLabel = new Label(contentX + contentW - timeBoxW, bottomY, "00:00.000", LocalReplayTheme.TEXT_MUTED, FontRole.MONO_LARGE);
        totalTimeLabel.setBounds(contentX + contentW - timeBoxW, bottomY, timeBoxW, bottomRowH);
        totalTimeLabel.setCentered(true);
        controlOverlay.addChild(totalTimeLabel);

        int timelineX = contentX + timeBoxW + timelineGap;
        // The timeline fills the space between the two time boxes with a gap on each side, and is
        // never narrower than u(180).
        int timelineW = Math.max(u(180), contentW - timeBoxW * 2 - timelineGap * 2);
        // The suppliers look up the playback on every call, so the timeline reports 0 while no
        // playback exists, and seeking goes straight to controller.seek.
        timeline = new Timeline(timelineX, bottomY, timelineW, bottomRowH,
                partial -> playback() == null ? 0.0D : playback().getRenderPlayhead((float) partial),
                () -> playback() == null ? 0 : playback().getLastTickIndex(),
                controller::seek);
        controlOverlay.addChild(timeline);

        ui.setRoot(root);
        // A later call to func_73866_w_ keeps the existing HUD manager instead of building a new
        // one.
        ReplayPlayback activePlayback = playback();
        if (replayHudManager == null && activePlayback != null) {
            replayHudManager = new ReplayHudManager(field_146297_k, activePlayback.getData(), LocalReplayMod.getLogger());
        }
    }

    private ControlMetrics controlMetrics(TrueTypeRenderer tr) {
        ControlMetrics m = new ControlMetrics();
        m.step100Width = buttonWidth(tr, "-100", 48, 14, FontRole.MONO);
        m.step10Width = buttonWidth(tr, "-10", 43, 14, FontRole.MONO);
        m.step1Width = buttonWidth(tr, "-1", 38, 12, FontRole.MONO);
        m.playWidth = buttonWidth(tr, "▶", 52, 18, FontRole.UI_SEMIBOLD);
        m.speedSmallWidth = buttonWidth(tr, "+", 36, 12, FontRole.MONO);
        m.speedValueWidth = buttonWidth(tr, "1.00x", 72, 18, FontRole.MONO);
        m.settingsWidth = buttonWidth(tr, "Settings", 84, 18, FontRole.UI);
        // Measured with "Saved", the text the button shows after a successful save, so the status
        // label fits without relayout.
        m.saveWidth = buttonWidth(tr, "Saved", 68, 18, FontRole.UI);
        m.closeWidth = buttonWidth(tr, "Close", 72, 18, FontRole.UI);
        return m;
    }

    /**
     * Returns the larger of the scaled minimum and the text width plus scaled padding; with u(48)
     * = 48 and u(14) = 14, a 20-wide label gives max(48, 34) = 48.
     */
    private int buttonWidth(TrueTypeRenderer tr, String text, int minPhysicalWidth, int horizontalPaddingPhysical, FontRole role) {
        return Math.max(u(minPhysicalWidth), tr.getStringWidth(text, role) + u(horizontalPaddingPhysical));
    }

    private static final class ControlMetrics {
        private int step100Width;
        private int step10Width;
        private int step1Width;
        private int playWidth;
        private int speedSmallWidth;
        private int speedValueWidth;
        private int settingsWidth;
        private int saveWidth;
        private int closeWidth;
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // While the controller is inactive, any key closes the screen. Otherwise the checks run in
        // order and the first match returns.
        if (!controller.isActive()) {
            closeToReturnScreen();
            return;
        }

        if (keyCode == Keyboard.KEY_ESCAPE) {
            closeToReturnScreen();
            return;
        }

        if (keyCode == Keyboard.KEY_SPACE) {
            controller.togglePlayPause();
            return;
        }

        if (keyCode == Keyboard.KEY_LEFT || keyCode == Keyboard.KEY_RIGHT) {
            int amount = stepAmount();
            // LEFT steps backward and RIGHT steps forward, by 1, 10 or 100 ticks as chosen by
            // stepAmount.
            controller.stepTicks(keyCode == Keyboard.KEY_LEFT ? -amount : amount);
            return;
        }

        if (keyCode == Keyboard.KEY_MINUS || keyCode == Keyboard.KEY_SUBTRACT) {
            controller.slowDown();
            return;
        }

        if (keyCode == Keyboard.KEY_EQUALS || keyCode == Keyboard.KEY_ADD) {
            controller.speedUp();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (uiScale == null) return;
        // Clicks are dropped before layout exists; otherwise they are converted to design
        // coordinates so they match the component bounds.
        ui.mouseClicked(uiScale.toDesignX(mouseX), uiScale.toDesignY(mouseY), mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (uiScale == null) return;
        ui.mouseReleased(uiScale.toDesignX(mouseX), uiScale.toDesignY(mouseY), state);
    }

    @Override
    public void func_146274_d() throws IOException {
        // The superclass handling runs first, then the wheel delta of the same event is read.
        super.func_146274_d();

        int wheel = Mouse.getEventDWheel();
        if (wheel == 0 || !controller.isActive() || uiScale == null) return;

        // This handler receives no coordinates, so the pointer position is rebuilt from the event
        // with mouseX() and mouseY().
        int mx = uiScale.toDesignX(mouseX());
        int my = uiScale.toDesignY(mouseY());
        boolean overControls = controlOverlay != null && controlOverlay.contains(mx, my);
        boolean overTimeline = timeline != null && timeline.contains(mx, my);

        // The wheel steps ticks when the pointer is outside the dock or over the timeline; over
        // any other dock control it does nothing. Scrolling up steps forward.
        if (!overControls || overTimeline) {
            int amount = stepAmount();
            controller.stepTicks(wheel > 0 ? amount : -amount);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ReplayPlayback playback = playback();
        if (playback == null) return;

        int uiMouseX = uiScale == null ? mouseX : uiScale.toDesignX(mouseX);
        int uiMouseY = uiScale == null ? mouseY : uiScale.toDesignY(mouseY);

        // On every frame the left button is held, the design-space X is passed to the timeline, so
        // dragging follows the pointer without a drag event.
        if (timeline != null && Mouse.isButtonDown(0)) {
            timeline.mouseDragged(uiMouseX);
        }

        // The labels are refreshed before anything is drawn, so the dock shows this frame's play
        // state, speed and times.
        updateControlState(playback);

        // 1. Capture the current world frame.
        // 2. Draw it as the replay body.
        // 3. Draw replay-specific extras: debug overlay, replay HUD, and control UI.
        viewportRenderer.captureWorldFrame();
        // The viewport gets the raw mouse coordinates because it is drawn before the scale
        // transform begins.
        viewport.render(LocalReplayMod.getTrueTypeRenderer(), mouseX, mouseY, partialTicks);

        debugOverlayRenderer.renderFullScreen();
        if (replayHudManager != null && replayHudManager.hasActiveAdapters()) {
            replayHudManager.render(playback, 0, 0, field_146294_l, field_146295_m, partialTicks);
        }

        String replayMarker = "REPLAY";
        // The text is centred by subtracting half its measured width from half of field_146294_l,
        // and drawn at one fifth of field_146295_m.
        field_146297_k.field_71466_p.func_175065_a(replayMarker,
                field_146294_l / 2 - field_146297_k.field_71466_p.func_78256_a(replayMarker) / 2,
                field_146295_m / 5,
                0xFFFF0000,
                false);

        if (uiScale != null) {
            uiScale.begin();
            // end() sits in finally so the scale state is restored even if a component throws
            // while rendering.
            try {
                ui.render(LocalReplayMod.getTrueTypeRenderer(), uiMouseX, uiMouseY, partialTicks);
            } finally {
                uiScale.end();
            }
        }
        // Do not call the superclass draw here. This replay screen already draws its own world/body and controls.
    }

    /**
     * Every check is null-guarded because this can run before func_73866_w_ has created the
     * components.
     */
    private void updateControlState(ReplayPlayback playback) {
        if (transportControl != null) {
            transportControl.setSegmentText(3, playback.isPlaying() ? "Ⅱ" : "▶");
        }
        if (speedControl != null) {
            speedControl.setSegmentText(1, String.format(Locale.ROOT, "%.2fx", playback.getSpeed()));
        }
        if (currentTimeLabel != null) {
            currentTimeLabel.setText(formatTime(playback.getPlayhead()));
        }
        if (totalTimeLabel != null) {
            // The total time treats the data size as a tick count and formats it like the
            // playhead.
            totalTimeLabel.setText(formatTime(playback.getData().size()));
        }
        if (saveButton != null) {
            // A status is shown only inside its 1500 ms window, and only "ERROR" switches to the
            // DANGER style. After expiry the label and style reset and the status text is cleared.
            if (saveStatusText != null && System.currentTimeMillis() < saveStatusUntilMillis) {
                saveButton.setText(titleCase(saveStatusText));
                saveButton.setStyle("ERROR".equals(saveStatusText) ? Button.Style.DANGER : Button.Style.GHOST);
            } else {
                saveStatusText = null;
                saveButton.setText("Save");
                saveButton.setStyle(Button.Style.GHOST);
            }
        }
    }

    private void saveReplay() {
        ReplayPlayback activePlayback = playback();
        // A missing playback or missing paths counts as a failure and shows ERROR without trying
        // to write.
        if (activePlayback == null || LocalReplayMod.getPaths() == null) {
            setSaveStatus("ERROR");
            return;
        }
        try {
            // saveAutoNamed picks the file name inside the replays directory. Only
            // ReplayFileException is caught here, and logging is skipped when no logger is set.
            Path saved = ReplayFileIO.saveAutoNamed(LocalReplayMod.getPaths().getReplaysDirectory(), activePlayback.getData());
            setSaveStatus("SAVED");
            if (LocalReplayMod.getLogger() != null) LocalReplayMod.getLogger().info("Replay saved: {}", saved.toAbsolutePath());
        } catch (ReplayFileException exception) {
            setSaveStatus("ERROR");
            if (LocalReplayMod.getLogger() != null) LocalReplayMod.getLogger().error("Failed to save replay.", exception);
        }
    }

    private void setSaveStatus(String text) {
        saveStatusText = text;
        saveStatusUntilMillis = System.currentTimeMillis() + 1500L;
    }

    private ReplayPlayback playback() {
        return controller.getPlayback();
    }

    @Override
    public void func_146281_b() {
        // The viewport renderer is closed on every call, including the switch to settings, before
        // the flags decide whether to exit the replay.
        viewportRenderer.close();
        if (navigatingToChild) {
            navigatingToChild = false;
            return;
        }
        if (!closing && controller.isActive()) {
            controller.exitReplay();
        }
    }

    private void openSettings() {
        if (!controller.isActive()) return;
        // Playback is paused and the flag is set before the screen switch, so func_146281_b sees
        // the flag and leaves the replay active.
        controller.pause();
        navigatingToChild = true;
        field_146297_k.func_147108_a(new ReplaySettingsScreen(this, controller));
    }

    public void closeToReturnScreen() {
        // closing is set before exitReplay and the screen switch, so a func_146281_b that follows
        // skips exitReplay. The return screen is read before exitReplay runs.
        if (closing) return;
        closing = true;
        GuiScreen returnScreen = controller.getReturnScreen();
        controller.exitReplay();
        field_146297_k.func_147108_a(returnScreen);
    }

    private int stepAmount() {
        // func_146272_n takes priority, giving 100; otherwise func_146271_m gives 10, and the
        // default is 1.
        if (func_146272_n()) return 100;
        if (func_146271_m()) return 10;
        return 1;
    }

    private int u(int physicalPixels) {
        return UiScaleContext.fromPhysical(physicalPixels);
    }

    private int mouseX() {
        // Scales the raw event X by field_146294_l over field_146297_k.field_71443_c, with the
        // divisor clamped to 1 to avoid dividing by zero.
        return Mouse.getEventX() * field_146294_l / Math.max(1, field_146297_k.field_71443_c);
    }

    private int mouseY() {
        // LWJGL reports Y from the bottom of the window, so the scaled value is subtracted from
        // field_146295_m, minus one, to count from the top.
        return field_146295_m - Mouse.getEventY() * field_146295_m / Math.max(1, field_146297_k.field_71440_d) - 1;
    }

    private static String formatTime(double tick) {
        // Uses 50 ms per tick and clamps negative values to 0. For example, tick 1234 gives 61700
        // ms, which formats as "01:01.700"; from 72000 ticks, one hour, the hours field is added.
        long millis = Math.max(0L, Math.round(tick * 50.0D));
        long hours = millis / 3_600_000L;
        long minutes = (millis / 60_000L) % 60L;
        long seconds = (millis / 1000L) % 60L;
        long ms = millis % 1000L;
        if (hours > 0L) return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds, ms);
        return String.format(Locale.ROOT, "%02d:%02d.%03d", minutes, seconds, ms);
    }

    private static String titleCase(String value) {
        // Null or empty input gives an empty string; "SAVED" becomes "Saved".
        if (value == null || value.isEmpty()) return "";
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
    }
}
