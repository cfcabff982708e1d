/*
 * Starts the mod twice in fresh temporary folders: first with no config, checking the folders,
 * default config file, the two key bindings and that ticks reach the recorder; then with a
 * truncated config, checking that defaults are used and the file is kept. The mod is read through
 * static getters, so assertions after the second start see what that start loaded.
 */
package com.valrenia.localreplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.config.LocalReplayConfig;
import com.valrenia.localreplay.input.LocalReplayKeyBindings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.settings.KeyBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalReplayModTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadMakesFoldersDefaultConfigBindingsAndHandlerAndKeepsABrokenConfig() throws Exception {
        TestGame game = TestGame.start(folder.newFolder("game"));

        Path root = game.directory.resolve("LocalReplay");
        assertTrue(Files.isDirectory(root.resolve("replays")));
        // Reads the config file written on first start; recording true, 30 seconds and
        // interpolation true are its defaults.
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(root.resolve("config/localreplay.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(json.get("recording").getAsBoolean());
        assertEquals(30, json.get("replayLengthSeconds").getAsInt());
        assertTrue(json.get("interpolation").getAsBoolean());
        List<KeyBinding> bindings = Arrays.asList(game.minecraft.field_71474_y.field_74324_K);
        assertTrue(bindings.contains(LocalReplayKeyBindings.OPEN_LOCAL_REPLAY));
        assertTrue(bindings.contains(LocalReplayKeyBindings.OPEN_REPLAY_LIBRARY));
        assertEquals("G", LocalReplayKeyBindings.OPEN_LOCAL_REPLAY.getDisplayName());
        assertEquals("O", LocalReplayKeyBindings.OPEN_REPLAY_LIBRARY.getDisplayName());
        // A posted tick reaches the event handler, whose recorder starts keeping ticks.
        game.tick(2);
        assertEquals(2, LocalReplayMod.getReplayRecorder().getBufferedTickCount());

        File second = folder.newFolder("second");
        Path configFile = second.toPath().resolve("LocalReplay/config/localreplay.json");
        Files.createDirectories(configFile.getParent());
        // Truncated JSON: the text stops after a key with no value, so it cannot parse.
        byte[] broken = "{\"recording\": false, \"replayLengthSeconds\": ".getBytes(StandardCharsets.UTF_8);
        Files.write(configFile, broken);
        TestGame.start(second);
        LocalReplayConfig config = LocalReplayMod.getConfig();
        // True even though the broken file says false, because nothing from it is applied.
        assertTrue(config.isRecording());
        assertEquals(LocalReplayConfig.DEFAULT_REPLAY_LENGTH_SECONDS, config.getReplayLengthSeconds());
        // The broken file is left byte for byte as written, not replaced by defaults.
        assertArrayEquals(broken, Files.readAllBytes(configFile));
        // No temporary file named localreplay.json.tmp is left beside it.
        assertFalse(Files.exists(configFile.resolveSibling("localreplay.json.tmp")));
    }
}
