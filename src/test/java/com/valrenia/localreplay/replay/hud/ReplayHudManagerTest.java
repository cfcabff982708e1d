/*
 * Checks which HUD text is drawn over a replay, given the other mods marked installed and their
 * config files. mpkmod is tried with two config formats, keyed by versions 1.0.3 and 2.0.1, along
 * with cyvforge, delaymod and no mod at all. Each case starts a game with the mod's ID and
 * version, writes its config under the game folder and walks for five ticks. It then opens the
 * replay with G and reads the drawn strings.
 */
package com.valrenia.localreplay.replay.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.TestGame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

/**
 * The recording walks forward from 0, 64, 0, so its first tick stands at z 0.2158.
 */
public class ReplayHudManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mpkMod1DrawsItsConfiguredLabels() throws Exception {
        // Three decimals with zeros trimmed give 0.216 for z 0.2158; labelcoordx is used but
        // disabled, so no X: label is drawn.
        List<String> text = replayWith("config/mpkmod.cfg",
                "gui {\n I:coordsprecision=3\n B:trimzeros=true\n}\nlabels {\n labelcoordz {\n  B:used=true\n }\n"
                        + " labellastinput {\n  B:used=true\n }\n labelcoordx {\n  B:enabled=false\n  B:used=true\n }\n}\n",
                "mpkmod=1.0.3");
        assertTrue(text.contains("Z:"));
        assertTrue(text.contains("0.216"));
        assertTrue(text.contains("Last Input:"));
        assertTrue(text.contains("W"));
        assertFalse(text.contains("X:"));
    }

    @Test
    public void mpkMod2DrawsItsInfoLabels() throws Exception {
        List<String> text = replayWith("config/mpk/config/mpk-config.json",
                "[{\"@class\": \"mpk.gui.InfoLabel\", \"text\": \"{gold}Z: {white}{pos.z,3}\", \"pos\": {\"x\": 5, \"y\": 5}}]",
                "mpkmod=2.0.1");
        // {gold} and {white} become section-sign codes 6 and f after a leading reset code r, and
        // {pos.z,3} gives 0.216.
        assertTrue(text.contains("\u00A7r\u00A76Z: \u00A7f0.216"));
    }

    @Test
    public void cyvDrawsItsLabelsFromItsConfig() throws Exception {
        // df=3 gives three decimals, and labelX.enabled=false hides the X: label.
        List<String> text = replayWith("config/cyvforge/config.txt", "df=3\nlabelX.enabled=false\n", "cyvforge=1.0");
        assertTrue(text.contains("Z: "));
        assertTrue(text.contains("0.216"));
        assertFalse(text.contains("X: "));
    }

    @Test
    public void delayModDrawsTheGroundTicksOfTheShownTick() throws Exception {
        TestGame game = recordAndOpen("delaymod=1.0");
        assertTrue(game.drawnText().contains("Delay:"));
        assertTrue(game.drawnText().contains("0"));
        // Three Right presses step the shown tick from 0 to 3.
        game.key(Keyboard.KEY_RIGHT);
        game.key(Keyboard.KEY_RIGHT);
        game.key(Keyboard.KEY_RIGHT);
        // Every tick is on the ground and the first never counts, so tick 3 shows 3.
        assertTrue(game.drawnText().contains("3"));
    }

    @Test
    public void withNoOtherModOnlyTheReplayMarkIsDrawn() throws Exception {
        TestGame game = recordAndOpen();
        // The list must hold exactly one string.
        assertEquals(Collections.singletonList("REPLAY"), game.drawnText());
    }

    @Test
    public void f3ShowsTheCameraDebugTextAndOnlyHudsVisibleInDebug() throws Exception {
        // Two mods at once: cyvforge draws its labels normally, and delaymod is the one that stays
        // visible in debug.
        TestGame game = TestGame.start(folder.newFolder(), "cyvforge=1.0", "delaymod=1.0");
        write(game, "config/cyvforge/config.txt", "df=3\n");
        game.walk(5);
        game.key(Keyboard.KEY_G);
        assertTrue(game.drawnText().contains("Z: "));
        game.key(Keyboard.KEY_F3);
        // One tick after F3 so the next drawing happens with debug on.
        game.tick(1);
        List<String> text = game.drawnText();
        // The debug line shows x with 3 decimals, y with 5 and z with 3.
        assertTrue(text.contains("XYZ: 0.000 / 64.00000 / 0.216"));
        assertTrue(text.contains("Delay:"));
        // cyvforge's Z: label disappears under F3, while delaymod's Delay: label stays.
        assertFalse(text.contains("Z: "));
    }

    /**
     * The config is written after the game starts and before G opens the replay, so it is in place
     * when the replay opens.
     */
    private List<String> replayWith(String configFile, String config, String mod) throws Exception {
        TestGame game = TestGame.start(folder.newFolder(), mod);
        write(game, configFile, config);
        game.walk(5);
        game.key(Keyboard.KEY_G);
        return game.drawnText();
    }

    private TestGame recordAndOpen(String... mods) throws Exception {
        TestGame game = TestGame.start(folder.newFolder(), mods);
        game.walk(5);
        game.key(Keyboard.KEY_G);
        return game;
    }

    /**
     * Parent folders are created first because each config path is nested, such as
     * config/mpk/config.
     */
    private static void write(TestGame game, String relative, String content) throws Exception {
        Path file = game.directory.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }
}
