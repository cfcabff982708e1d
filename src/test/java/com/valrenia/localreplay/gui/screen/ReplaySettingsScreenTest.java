/*
 * Opens the settings screen from a replay and changes three settings by clicking fixed GUI
 * positions. It then visits the controls screen and comes back to the same settings, and closes
 * settings to return to the same replay. The test checks the JSON saved under the game folder and
 * the live config held by LocalReplayMod. Last, it checks that the recorder buffers nothing once
 * the replay ends.
 */
package com.valrenia.localreplay.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.TestGame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

public class ReplaySettingsScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void switchesAndLengthAreSavedAndLiveOnClose() throws Exception {
        TestGame game = TestGame.start(folder.newFolder());
        game.walk(5);
        game.key(Keyboard.KEY_G);
        GuiScreen replayScreen = game.minecraft.field_71462_r;

        // 318,195 on the replay screen opens the settings.
        game.click(318, 195);
        assertEquals("ReplaySettingsScreen", game.screenName());
        GuiScreen settings = game.minecraft.field_71462_r;
        // These three clicks must leave recording off, length at 60 and interpolation off, as the
        // JSON checks below confirm.
        game.click(250, 91);
        game.click(240, 114);
        game.click(250, 156);
        // This click opens the game's GuiControls; Escape there must return to the same settings
        // object.
        game.click(330, 104);
        assertEquals("GuiControls", game.screenName());
        game.key(Keyboard.KEY_ESCAPE);
        assertSame(settings, game.minecraft.field_71462_r);
        // Closing settings returns to the same replay screen object with the replay still active.
        game.click(350, 176);
        assertSame(replayScreen, game.minecraft.field_71462_r);
        assertTrue(LocalReplayMod.getReplayController().isActive());

        // The settings are saved to LocalReplay/config/localreplay.json under the game folder, and
        // the live config matches.
        Path file = game.directory.resolve("LocalReplay/config/localreplay.json");
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        assertFalse(json.get("recording").getAsBoolean());
        assertEquals(60, json.get("replayLengthSeconds").getAsInt());
        assertFalse(json.get("interpolation").getAsBoolean());
        assertFalse(LocalReplayMod.getConfig().isInterpolation());
        assertEquals(60, LocalReplayMod.getConfig().getReplayLengthSeconds());

        // After leaving the replay, a tick with recording off must add nothing to the recorder's
        // buffer.
        game.key(Keyboard.KEY_ESCAPE);
        game.tick(1);
        assertEquals(0, LocalReplayMod.getReplayRecorder().getBufferedTickCount());
    }
}
