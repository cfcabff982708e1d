/*
 * Drives a test game through LocalReplayMod's recorder. It checks what is captured per tick, that
 * nothing is captured while recording is off, and how death freezes the buffer until respawn. It
 * also checks how still ticks are dropped while a replay is open, and ReplayBuffer's rolling
 * order. Each test starts a fresh game, so the recorder fetched in startGame belongs to that game.
 */
package com.valrenia.localreplay.replay.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.TestGame;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;

import net.minecraft.client.gui.GuiGameOver;
import net.minecraft.client.gui.GuiScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

public class ReplayRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestGame game;
    private ReplayRecorder recorder;

    @Before
    public void startGame() throws Exception {
        game = TestGame.start(folder.newFolder());
        recorder = LocalReplayMod.getReplayRecorder();
    }

    @Test
    public void recordsThePlayersPositionsAndKeysAndNothingWhileSwitchedOff() {
        game.walk(4);
        // Four walking ticks and one idle tick give five recorded ticks.
        game.tick(1);

        ReplayData snapshot = recorder.createSnapshot();
        assertEquals(5, snapshot.size());
        for (int i = 0; i < 4; i++) {
            ReplayTick tick = snapshot.getTick(i);
            // Each walking tick advances z by 0.2158 at a constant y of 64.
            assertEquals(0.2158D * (i + 1), tick.getZ(), 1.0E-9D);
            assertEquals(64.0D, tick.getY(), 0.0D);
            assertTrue(tick.isForwardDown());
            assertTrue(tick.isOnGround());
        }
        assertFalse(snapshot.getTick(4).isForwardDown());
        // The metadata keeps the key name bound to forward at recording time.
        assertEquals("W", snapshot.getMetadata().getRecordedKeyBindings().getForward());
        assertEquals(5, snapshot.getMetadata().getTickCount());

        LocalReplayMod.getConfig().setRecording(false);
        game.walk(3);
        assertNull(recorder.createSnapshot());
        // With recording off, G opens no screen.
        game.key(Keyboard.KEY_G);
        assertEquals("none", game.screenName());
    }

    @Test
    public void deathFreezesTheBufferForItsReplayUntilRespawn() {
        game.walk(3);
        game.minecraft.killPlayer();
        game.tick(4);
        // The four ticks after death add nothing; the three ticks before it stay frozen.
        assertEquals(3, recorder.getBufferedTickCount());
        assertTrue(recorder.isDeathFrozen());

        // G opens a replay of the frozen three ticks and remembers the game-over screen to return
        // to.
        game.key(Keyboard.KEY_G);
        assertEquals("ReplayScreen", game.screenName());
        GuiScreen returnScreen = LocalReplayMod.getReplayController().getReturnScreen();
        assertTrue(returnScreen instanceof GuiGameOver);
        assertEquals(3, LocalReplayMod.getReplayController().getPlayback().getData().size());
        game.tick(2);
        game.key(Keyboard.KEY_ESCAPE);
        // Escape returns to that same screen instance, and the frozen buffer is unchanged.
        assertSame(returnScreen, game.minecraft.field_71462_r);
        assertEquals(3, recorder.getBufferedTickCount());

        game.minecraft.respawnPlayer();
        game.tick(1);
        // After respawn the buffer restarts, so one tick leaves one buffered tick and the freeze
        // is lifted.
        assertEquals(1, recorder.getBufferedTickCount());
        assertFalse(recorder.isDeathFrozen());
    }

    @Test
    public void duringAReplayOnlyTheRealPlayersMovementIsKept() {
        game.walk(4);
        game.tick(6);
        game.key(Keyboard.KEY_G);
        // The last five ticks were still, so capture pauses as the replay opens.
        assertTrue(recorder.isReplayCaptureSuppressed());
        int opened = recorder.getBufferedTickCount();
        game.tick(3);
        // The three still ticks add nothing while capture is paused.
        assertEquals(opened, recorder.getBufferedTickCount());

        // Moving resumes capture with that tick.
        game.minecraft.field_71439_g.field_70165_t += 1.0D;
        game.tick(1);
        assertFalse(recorder.isReplayCaptureSuppressed());
        assertEquals(opened + 1, recorder.getBufferedTickCount());
        // A still stretch shorter than five ticks is kept once movement follows it.
        game.tick(2);
        game.minecraft.field_71439_g.field_70165_t += 1.0D;
        game.tick(1);
        // The two held still ticks and the moving tick are all added: opened + 1 + 3.
        assertEquals(opened + 4, recorder.getBufferedTickCount());
        // Five still ticks are dropped and capture pauses again.
        game.tick(5);
        assertTrue(recorder.isReplayCaptureSuppressed());
        assertEquals(opened + 4, recorder.getBufferedTickCount());
    }

    @Test
    public void rollingBufferKeepsTheNewestTicksOldestFirst() {
        // Five ticks into a buffer of capacity 3 keep ticks 2, 3 and 4, oldest first.
        ReplayBuffer buffer = new ReplayBuffer(3);
        assertTrue(buffer.isEmpty());
        ReplayTick[] ticks = new ReplayTick[5];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = new ReplayTick(i, 64, 0, 0, 0, 0, 0, 0, (byte) 0, (byte) 0);
            buffer.add(ticks[i]);
        }
        assertEquals(3, buffer.size());
        assertEquals(3, buffer.capacity());
        assertArrayEquals(new ReplayTick[] {ticks[2], ticks[3], ticks[4]}, buffer.snapshot());
    }
}
