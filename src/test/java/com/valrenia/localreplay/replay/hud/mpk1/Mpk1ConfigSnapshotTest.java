/*
 * Checks that Mpk1ConfigSnapshot parses an MPKMod config of nested brace sections with typed "I:",
 * "S:" and "B:" entries. It must survive comments, stray closing braces and keys outside any
 * section. Section names are matched whatever their case or quoting. Bad values fall back to
 * defaults, and a missing file gives the built-in defaults and no labels.
 */
package com.valrenia.localreplay.replay.hud.mpk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mpk1ConfigSnapshotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void badOrMissingEntriesFallBackAndSectionsAreFoundWhateverTheirCase() throws Exception {
        Path file = folder.newFile("mpkmod.cfg").toPath();
        Files.write(file, ("# comment\ngui {\n I:coordsprecision=40\n S:color1=\n B:trimzeros=maybe\n}\n}\nstray:key=1\n"
                + "labels {\n \"LabelCoordX\" {\n  B:used=true\n  I:x=abc\n }\n labelcoordy {\n  I:x=5\n }\n}\n"
                + "keystrokes {\n keystroke_key {\n  forward {\n   B:used=true\n   I:sizex=0\n  }\n }\n}\n").getBytes(StandardCharsets.UTF_8));
        Mpk1ConfigSnapshot config = Mpk1ConfigSnapshot.load(file, null);
        // coordsprecision=40 is clamped to 16.
        assertEquals(16, config.getPrecision());
        // An empty color1 falls back to "gold".
        assertEquals("gold", config.getColor1());
        assertFalse(config.isTrimZeros());
        assertTrue(config.getLabel("labelCoordX").isEnabledAndUsed());
        // "abc" does not parse, so getX returns the caller's 2; the quoted section is still found
        // by its lowercase name.
        assertEquals(2, config.getLabel("labelcoordx").getX(2));
        // labelcoordy has no used=true entry, so it is not reported as enabled and used.
        assertFalse(config.getLabel("labelcoordy").isEnabledAndUsed());
        assertNull(config.getLabel("stray"));
        assertTrue(config.getKey("forward").isEnabledAndUsed());
        // sizex=0 is raised to 1, and the absent sizey returns the caller's 25.
        assertEquals(1, config.getKey("forward").getSizeX(25));
        assertEquals(25, config.getKey("forward").getSizeY(25));

        // With no file, precision is 5, color2 is "white", labels are shown and no label sections
        // exist.
        Mpk1ConfigSnapshot missing = Mpk1ConfigSnapshot.load(folder.getRoot().toPath().resolve("none.cfg"), null);
        assertEquals(5, missing.getPrecision());
        assertEquals("white", missing.getColor2());
        assertTrue(missing.isShowLabels());
        assertNull(missing.getLabel("labelcoordx"));
    }
}
