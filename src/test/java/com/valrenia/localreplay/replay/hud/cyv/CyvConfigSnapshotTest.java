/*
 * Checks how CyvConfigSnapshot reads a key=value file written as ISO-8859-1: colors in hex or
 * signed decimal, integers clamped to a caller's range, booleans, and per-HUD "name.enabled",
 * "name.x" and "name.y" entries. Each getter returns the caller's default when the key is missing
 * or its value does not parse.
 */
package com.valrenia.localreplay.replay.hud.cyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CyvConfigSnapshotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valuesParseAndBadOnesFallBackToTheirDefaults() throws Exception {
        CyvConfigSnapshot config = load("color1=0xFF00FF00\ncolor2=-16711936\ncolor3=zz\ndf=50\ntrimZeroes=yes\n"
                + "labelX.x=12\nlabelX.y=abc\nlabelX.enabled=false\nlabelY.enabled=TRUE\n");
        assertEquals(0xFF00FF00, config.getColor("color1", 0));
        // -16711936 is the signed int value of 0xFF00FF00, so both spellings give the same color.
        assertEquals(0xFF00FF00, config.getColor("color2", 0));
        assertEquals(7, config.getColor("color3", 7));
        assertEquals(7, config.getColor("missing", 7));
        // 50 is above the 0..12 range given, so it is clamped to 12 rather than replaced by the
        // default 5.
        assertEquals(12, config.getInt("df", 5, 0, 12));
        // "yes" is not read as a boolean, so each of these two calls returns its own default.
        assertTrue(config.getBoolean("trimZeroes", true));
        assertFalse(config.getBoolean("trimZeroes", false));
        assertFalse(config.isHudEnabled("labelX", true));
        assertTrue(config.isHudEnabled("labelY", false));
        assertEquals(12, config.getHudX("labelX", 0));
        // "abc" does not parse, so y falls back to 19 while the valid x of 12 is still read.
        assertEquals(19, config.getHudY("labelX", 19));

        // A malformed escape makes the whole file unreadable, and a missing file gives defaults too.
        CyvConfigSnapshot malformed = load("labelX.x=12\nbad=\\u12zz\n");
        assertEquals(3, malformed.getHudX("labelX", 3));
        assertEquals(5, CyvConfigSnapshot.load(folder.getRoot().toPath().resolve("none.txt"), null).getInt("df", 5, 0, 12));
    }

    private CyvConfigSnapshot load(String content) throws Exception {
        Path file = folder.newFile().toPath();
        Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
        return CyvConfigSnapshot.load(file, null);
    }
}
