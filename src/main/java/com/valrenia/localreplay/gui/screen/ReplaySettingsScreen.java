/*
 * Settings screen that edits a private copy of the mod config through two toggles and a cycling
 * length button, then publishes and persists that copy on Close, on Escape, before the
 * key-bindings screen opens, or from the close hook. The init override builds a scale context and
 * a fresh panel tree in design units. The mouse and draw overrides convert Minecraft GUI
 * coordinates into those units and wrap drawing in the context's begin/end pair. The saved flag
 * ties saveAndClose to the close hook so that leaving through Close saves only once.
 */
package com.valrenia.localreplay.gui.screen;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.config.LocalReplayConfig;
import com.valrenia.localreplay.gui.GuiContainer;
import com.valrenia.localreplay.gui.component.Button;
import com.valrenia.localreplay.gui.component.Label;
import com.valrenia.localreplay.gui.component.Panel;
import com.valrenia.localreplay.gui.component.Toggle;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.UiScaleContext;
import com.valrenia.localreplay.replay.ReplayController;

import java.io.IOException;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiControls;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

public final class ReplaySettingsScreen extends GuiScreen {
    private final GuiScreen returnScreen;
    private final ReplayController replayController;
    private final GuiContainer ui = new GuiContainer();

    /**
     * Edited copy of the config; null until the first init, then kept across later inits so
     * unsaved edits survive a rebuild of the layout.
     */
    private LocalReplayConfig working;
    private Button replayLengthButton;
    /**
     * Set only by saveAndClose, so the close hook can skip a second save.
     */
    private boolean saved;
    /**
     * Null until the init override runs; the input and draw overrides return early while it is
     * null.
     */
    private UiScaleContext uiScale;
    private int uiWidth;
    private int uiHeight;

    public ReplaySettingsScreen(GuiScreen returnScreen) {
        this(returnScreen, null);
    }

    /**
     * Registers this screen with a non-null controller at construction; the one-argument
     * constructor passes null and skips this.
     */
    public ReplaySettingsScreen(GuiScreen returnScreen, ReplayController replayController) {
        this.returnScreen = returnScreen;
        this.replayController = replayController;
        if (replayController != null) {
            replayController.registerReplayUiScreen(this);
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Only the first init copies the live config; later calls keep the current edits instead
        // of reloading them.
        if (working == null) {
            working = copyConfig(LocalReplayMod.getConfig());
        }
        uiScale = UiScaleContext.forScreen(field_146297_k, field_146294_l, field_146295_m);
        uiWidth = uiScale.getVirtualWidth();
        uiHeight = uiScale.getVirtualHeight();

        // All sizes are in design units, and u converts physical pixels, e.g. u(660) = round(660 /
        // 1.25) = 528 and u(26) = 21. On an 800-wide virtual screen, pageW = min(528, 800 - 42) =
        // 528 and left = (800 - 528) / 2 = 136.
        int outer = u(26);
        int pageW = Math.min(Math.max(u(660), 340), Math.max(340, uiWidth - outer * 2));
        int left = (uiWidth - pageW) / 2;
        int top = Math.max(u(24), (uiHeight - Math.max(u(330), 180)) / 2);
        int titleH = Math.max(u(42), 22);
        int gap = Math.max(2, u(14));
        int sideW = Math.max(u(190), 96);
        // mainW takes the width left beside the side card but not less than u(390) = 312. If the
        // total overflows the page, the side card shrinks to max(120, pageW / 3) and main gets the
        // rest. Example: pageW 340 gives 312 + 152 + 11 > 340, so sideW = 120 and mainW = 209.
        int mainW = Math.max(u(390), pageW - sideW - gap);
        if (mainW + sideW + gap > pageW) {
            sideW = Math.max(u(150), pageW / 3);
            mainW = pageW - sideW - gap;
        }
        // Card height is limited by the space below the title minus u(58) = 46, and never goes
        // under 150.
        int cardH = Math.min(Math.max(u(270), 150), Math.max(150, uiHeight - top - u(58)));
        int pad = u(18);
        int rowH = Math.max(u(48), 24);
        int sectionGap = Math.max(u(12), 6);
        int sectionTitleH = Math.max(u(22), 12);

        Panel root = new Panel(0, 0, uiWidth, uiHeight, LocalReplayTheme.CANVAS, LocalReplayTheme.CANVAS);
        root.setBorder(false);

        Label title = new Label(left, top, "Settings", LocalReplayTheme.TEXT_STRONG, FontRole.UI_SEMIBOLD);
        root.addChild(title);

        int cardY = top + titleH;
        Panel mainCard = new Panel(left, cardY, mainW, cardH, LocalReplayTheme.SURFACE, LocalReplayTheme.LINE);
        mainCard.setCornerRadius(Math.max(3, u(9)));
        root.addChild(mainCard);

        Panel controlsCard = new Panel(left + mainW + gap, cardY, sideW, cardH, LocalReplayTheme.SURFACE, LocalReplayTheme.LINE);
        controlsCard.setCornerRadius(Math.max(3, u(9)));
        root.addChild(controlsCard);

        int contentW = mainW - pad * 2;
        // y is relative to mainCard and advances by each row's height, so the rows stack from the
        // top.
        int y = pad;
        mainCard.addChild(sectionLabel(pad, y, "RECORDING"));
        y += sectionTitleH;
        // The toggle callbacks write only to working; nothing reaches the live config until
        // saveConfig runs.
        mainCard.addChild(new Toggle(pad, y, contentW, rowH, "Recording", working.isRecording(), value -> working.setRecording(value)));
        y += rowH;
        // Centres the label in its row: with rowH = u(48) = 38 and u(12) = 10, the offset is 14.
        Label replayLengthLabel = new Label(pad, y + Math.max(1, (rowH - u(12)) / 2), "Replay Length", LocalReplayTheme.TEXT, FontRole.UI);
        mainCard.addChild(replayLengthLabel);
        int valueW = Math.max(u(112), 58);
        // Right-aligned inside the card and kept in a field so that cycleReplayLength can change
        // its text.
        replayLengthButton = new Button(mainW - pad - valueW, y + Math.max(0, (rowH - Math.max(u(32), 16)) / 2),
                valueW, Math.max(u(32), 16), replayLengthText(), this::cycleReplayLength);
        mainCard.addChild(replayLengthButton);
        y += rowH + sectionGap;

        mainCard.addChild(sectionLabel(pad, y, "PLAYBACK"));
        y += sectionTitleH;
        mainCard.addChild(new Toggle(pad, y, contentW, rowH, "Interpolation",
                working.isInterpolation(), value -> working.setInterpolation(value)));

        Label controlsTitle = new Label(pad, pad, "Controls", LocalReplayTheme.TEXT_STRONG, FontRole.UI_SEMIBOLD);
        controlsCard.addChild(controlsTitle);
        Label controlsBody = new Label(pad, pad + u(28), "Minecraft Controls", LocalReplayTheme.TEXT_MUTED, FontRole.UI);
        controlsCard.addChild(controlsBody);

        int actionH = Math.max(u(34), 18);
        int keyW = sideW - pad * 2;
        Button keyBindings = new Button(pad, pad + u(56), keyW, actionH, "KEY BINDINGS", this::openKeyBindings);
        controlsCard.addChild(keyBindings);
        int closeW = Math.max(u(78), 40);
        // Anchored to the bottom-right corner of the controls card.
        Button close = new Button(sideW - pad - closeW, cardH - pad - actionH, closeW, actionH, "CLOSE", this::saveAndClose);
        controlsCard.addChild(close);

        // Replaces the whole tree on each init, so the layout follows the current screen size.
        ui.setRoot(root);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Only Escape is handled; super is not called, so every other key is ignored.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            saveAndClose();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (uiScale == null) {
            return;
        }
        // Components are laid out in design units, so clicks are converted before hit-testing.
        ui.mouseClicked(uiScale.toDesignX(mouseX), uiScale.toDesignY(mouseY), mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (uiScale == null) {
            return;
        }
        ui.mouseReleased(uiScale.toDesignX(mouseX), uiScale.toDesignY(mouseY), state);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        if (uiScale == null) {
            return;
        }
        int ux = uiScale.toDesignX(mouseX);
        int uy = uiScale.toDesignY(mouseY);
        // The try/finally keeps begin and end paired even if rendering throws.
        uiScale.begin();
        try {
            // Fills the whole virtual canvas; the coordinates are design units scaled by begin.
            Gui.func_73734_a(0, 0, uiWidth, uiHeight, LocalReplayTheme.CANVAS);
            ui.render(LocalReplayMod.getTrueTypeRenderer(), ux, uy, partialTicks);
        } finally {
            uiScale.end();
        }
    }

    @Override
    public void func_146281_b() {
        // Saves on any exit path that did not go through saveAndClose.
        if (!saved) {
            saveConfig();
        }
    }

    private void cycleReplayLength() {
        int[] allowed = LocalReplayConfig.getAllowedReplayLengthsSeconds();
        int current = working.getReplayLengthSeconds();
        // Falls back to the first allowed length when the current value is not in the list. The
        // modulo wraps from the last entry back to the first, so for lengths {a, b, c} a current c
        // yields a. allowed[0] is read before the loop, so the array must not be empty.
        int next = allowed[0];
        for (int i = 0; i < allowed.length; i++) {
            if (allowed[i] == current) {
                next = allowed[(i + 1) % allowed.length];
                break;
            }
        }

        working.setReplayLengthSeconds(next);
        replayLengthButton.setText(replayLengthText());
    }

    private String replayLengthText() {
        return working.getReplayLengthSeconds() + " sec";
    }

    private void openKeyBindings() {
        // Publishes the edits before switching, so they are stored even if this screen is never
        // returned to.
        saveConfig();
        GuiControls controls = new GuiControls(this, field_146297_k.field_71474_y);
        // Hands the controls screen to the controller only while it reports active.
        if (replayController != null && replayController.isActive()) {
            replayController.registerReplayUiScreen(controls);
        }
        field_146297_k.func_147108_a(controls);
    }

    private void saveAndClose() {
        // saved is set before switching screens, so the close hook does not save a second time.
        saveConfig();
        saved = true;
        field_146297_k.func_147108_a(returnScreen);
    }

    private void saveConfig() {
        // Does nothing before the first init has created the working copy.
        if (working == null) {
            return;
        }

        // Publishes a separate copy, so later edits to working leave the live config alone until
        // the next save. It is written to disk only when a config manager exists.
        LocalReplayMod.setConfig(copyConfig(working));
        if (LocalReplayMod.getConfigManager() != null) {
            LocalReplayMod.getConfigManager().save(LocalReplayMod.getConfig());
        }
    }

    private Label sectionLabel(int x, int y, String text) {
        return new Label(x, y, text, LocalReplayTheme.TEXT_MUTED, FontRole.UI_SEMIBOLD);
    }

    private static LocalReplayConfig copyConfig(LocalReplayConfig source) {
        // Starts from defaults, so any field not copied below keeps its default, and a null source
        // yields plain defaults.
        LocalReplayConfig copy = LocalReplayConfig.defaults();
        if (source == null) {
            return copy;
        }

        copy.setRecording(source.isRecording());
        copy.setReplayLengthSeconds(source.getReplayLengthSeconds());
        copy.setInterpolation(source.isInterpolation());
        copy.setDecimalPlaces(source.getDecimalPlaces());
        return copy;
    }

    private int u(int physicalPixels) {
        return UiScaleContext.fromPhysical(physicalPixels);
    }
}
