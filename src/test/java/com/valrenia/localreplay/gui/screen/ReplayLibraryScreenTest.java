/*
 * Drives the replay library screen through a running game. Setup saves three valid replays with
 * chosen creation times and tick counts. It also writes broken.lreplay holding plain text with an
 * early modification time, plus an unrelated notes.txt, and then presses O. Each test tells which
 * replay opened by its tick count. The tests cover ordering, opening by keyboard and by double
 * click, rename checks, a delete that asks first, and handing the folder to the desktop. Results
 * are checked on disk after each action.
 */
package com.valrenia.localreplay.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.TestGame;
import com.valrenia.localreplay.TestTicks;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.ReplaySource;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.io.ReplayFileIO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

public class ReplayLibraryScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestGame game;
    private ReplayController controller;
    private Path replays;

    @Before
    public void startWithReplays() throws Exception {
        game = TestGame.start(folder.newFolder());
        controller = LocalReplayMod.getReplayController();
        replays = game.replays();
        // Tick counts of 7, 6 and 5 tell the replays apart once opened; "older" and "Zed" share
        // createdAt 1000, so their order comes from their names.
        save("newer", 2000L, 7);
        save("older", 1000L, 5);
        save("Zed", 1000L, 6);
        Path broken = replays.resolve("broken.lreplay");
        Files.write(broken, "not a replay".getBytes(StandardCharsets.UTF_8));
        // A modification time of 500 sorts the broken file after every valid replay, all created
        // at 1000 or later.
        Files.setLastModifiedTime(broken, FileTime.fromMillis(500L));
        Files.write(replays.resolve("notes.txt"), new byte[] {1});
        // O opens the library; every test starts with it showing and the first row selected.
        game.key(Keyboard.KEY_O);
    }

    @Test
    public void listsNewestFirstWithTheBrokenFileInvalidAndEnterOpensTheSelection() {
        GuiScreen library = game.minecraft.field_71462_r;
        assertEquals("ReplayLibraryScreen", game.screenName());
        // Newest first; equal times go by name, descending; the broken file sorts by its own date.
        // Coming back from a replay lists the folder afresh, with the first row selected.
        assertOpensReplayOf(7);
        game.key(Keyboard.KEY_DOWN);
        assertOpensReplayOf(6);
        game.key(Keyboard.KEY_DOWN);
        // Returning from a replay selects the first row again, so two presses reach the third row,
        // older; Zed sorting above older fits a descending name order that ignores case.
        game.key(Keyboard.KEY_DOWN);
        assertOpensReplayOf(5);
        // After four presses from the top, the selection rests on the broken file at the end;
        // Enter there keeps the same library open and starts no replay.
        game.key(Keyboard.KEY_DOWN);
        game.key(Keyboard.KEY_DOWN);
        game.key(Keyboard.KEY_DOWN);
        game.key(Keyboard.KEY_DOWN);
        game.key(Keyboard.KEY_RETURN);
        assertSame(library, game.minecraft.field_71462_r);
        assertFalse(controller.isActive());

        // A double click on the first row opens it.
        game.click(150, 64);
        // The second click at the same point completes a double click on the first row, which lies
        // at GUI y 64.
        game.click(150, 64);
        assertEquals("ReplayScreen", game.screenName());
        assertEquals(7, controller.getPlayback().getData().size());
    }

    @Test
    public void renameRefusesTakenAndInvalidNames() throws Exception {
        // F2 renames the selected first row, newer; the field starts out holding its name, so five
        // backspaces empty it.
        game.key(Keyboard.KEY_F2);
        clearField("newer");
        // The name older is already taken, so Enter is refused and newer.lreplay stays.
        game.type("older");
        game.key(Keyboard.KEY_RETURN);
        assertTrue(Files.exists(replays.resolve("newer.lreplay")));
        // Each invalid name goes into an empty field: the first pass erases the leftover "older",
        // and later passes start empty because each pass erases its own text after Enter is
        // refused.
        for (String invalid : new String[] {"a/b", "CON", "trailing.", "a?"}) {
            clearField(invalid.equals("a/b") ? "older" : "");
            game.type(invalid);
            game.key(Keyboard.KEY_RETURN);
            clearField(invalid);
        }
        assertTrue(Files.exists(replays.resolve("newer.lreplay")));
        // Five files remain (the three replays, broken.lreplay and notes.txt), so no refused
        // rename created a file.
        assertEquals(5, list().size());

        // A typed upper-case extension still produces a single .lreplay ending, so the file loads
        // as "my jump.lreplay" with its 7 ticks intact.
        game.type("my jump.LREPLAY");
        game.key(Keyboard.KEY_RETURN);
        assertFalse(Files.exists(replays.resolve("newer.lreplay")));
        assertEquals(7, ReplayFileIO.load(replays.resolve("my jump.lreplay")).size());
        // The renamed replay stays selected.
        assertOpensReplayOf(7);
    }

    @Test
    public void deleteAsksFirstAndRemovesTheSelectedFile() throws Exception {
        // One Down selects Zed, the second row.
        game.key(Keyboard.KEY_DOWN);
        game.key(Keyboard.KEY_DELETE);
        // Escape cancels the confirmation, so Zed.lreplay survives and the library stays open.
        game.key(Keyboard.KEY_ESCAPE);
        assertTrue(Files.exists(replays.resolve("Zed.lreplay")));
        assertEquals("ReplayLibraryScreen", game.screenName());

        // DELETE button, then Delete again confirms.
        game.click(161, 220);
        game.key(Keyboard.KEY_DELETE);
        assertFalse(Files.exists(replays.resolve("Zed.lreplay")));
        assertTrue(Files.exists(replays.resolve("older.lreplay")));
        // Four files are left: newer, older, broken.lreplay and notes.txt.
        assertEquals(4, list().size());
    }

    @Test
    public void openFolderHandsTheReplayFolderToTheDesktop() throws Exception {
        // The file named by XDG_OPEN_RECORD is read after the click and should hold the replay
        // folder on its first line; deleting it first stops an old record from passing the test.
        Path record = Paths.get(System.getenv("XDG_OPEN_RECORD"));
        Files.deleteIfExists(record);
        game.click(219, 220);
        // Polls up to 100 times, 50 ms apart (about five seconds), since the record may appear
        // after click returns; if it never appears, readAllLines throws.
        for (int i = 0; i < 100 && !Files.exists(record); i++) {
            Thread.sleep(50L);
        }
        List<String> opened = Files.readAllLines(record, StandardCharsets.UTF_8);
        // The folder is compared as an absolute, normalized path string.
        assertEquals(replays.toAbsolutePath().normalize().toString(), opened.get(0));
    }

    /**
     * Enter opens the selected row, and the tick count shows which replay loaded; Escape must
     * return to the very same library object, not a new one.
     */
    private void assertOpensReplayOf(int ticks) {
        GuiScreen library = game.minecraft.field_71462_r;
        game.key(Keyboard.KEY_RETURN);
        assertEquals("ReplayScreen", game.screenName());
        assertEquals(ReplaySource.FILE_REPLAY, controller.getSource());
        assertEquals(ticks, controller.getPlayback().getData().size());
        game.key(Keyboard.KEY_ESCAPE);
        assertSame(library, game.minecraft.field_71462_r);
    }

    /**
     * Sends one Backspace press per character of text, with one tick each.
     */
    private void clearField(String text) {
        for (int i = 0; i < text.length(); i++) {
            game.key(Keyboard.KEY_BACK);
        }
    }

    private List<Path> list() throws Exception {
        try (java.util.stream.Stream<Path> files = Files.list(replays)) {
            return files.collect(java.util.stream.Collectors.toList());
        }
    }

    /**
     * Tick i stands on the ground at z = i, so length is all that tells these replays apart.
     */
    private void save(String name, long createdAt, int ticks) throws Exception {
        ReplayTick[] data = new ReplayTick[ticks];
        for (int i = 0; i < ticks; i++) {
            data[i] = TestTicks.ground(i);
        }
        ReplayFileIO.save(replays.resolve(name + ".lreplay"), TestTicks.data(createdAt, data));
    }
}
