/*
 * Checks ConfigManager.load against a JSON file on disk. Out-of-range values fall back to defaults
 * and the corrected file is written back, while valid values are kept. An empty file, or JSON that
 * is not an object, yields defaults and the file is left unchanged. The second constructor
 * argument is null in every case.
 */
package com.valrenia.localreplay.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void badValuesAreResetAndSavedBackWhileGoodOnesStay() throws Exception {
        Path file = folder.getRoot().toPath().resolve("localreplay.json");
        // The two booleans are valid and stay false; a length of 45 and 9 decimal places are
        // rejected, so load reports 30 and 3.
        Files.write(file, "{\"recording\": false, \"replayLengthSeconds\": 45, \"interpolation\": false, \"decimalPlaces\": 9}"
                .getBytes(StandardCharsets.UTF_8));
        LocalReplayConfig config = new ConfigManager(file, null).load();
        assertFalse(config.isRecording());
        assertFalse(config.isInterpolation());
        assertEquals(30, config.getReplayLengthSeconds());
        assertEquals(3, config.getDecimalPlaces());

        // A fresh manager reading the same file shows that the repaired length was saved, not only
        // held in memory.
        LocalReplayConfig reloaded = new ConfigManager(file, null).load();
        assertEquals(30, reloaded.getReplayLengthSeconds());
        assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("\"replayLengthSeconds\": 30"));
    }

    @Test
    public void anEmptyOrUnreadableFileGivesDefaultsAndIsLeftAlone() throws Exception {
        Path file = folder.getRoot().toPath().resolve("localreplay.json");
        // Two cases: zero bytes, and valid JSON that is an array rather than an object.
        for (byte[] content : new byte[][] {new byte[0], "[1, 2]".getBytes(StandardCharsets.UTF_8)}) {
            Files.write(file, content);
            LocalReplayConfig config = new ConfigManager(file, null).load();
            assertTrue(config.isRecording());
            assertEquals(LocalReplayConfig.DEFAULT_REPLAY_LENGTH_SECONDS, config.getReplayLengthSeconds());
            // The bytes are compared exactly, so any rewrite of the file fails the test.
            assertArrayEquals(content, Files.readAllBytes(file));
        }
        try {
            // The setter itself throws IllegalArgumentException for 45; returning from the catch
            // is how the test passes.
            LocalReplayConfig.defaults().setReplayLengthSeconds(45);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("45 seconds accepted");
    }
}
