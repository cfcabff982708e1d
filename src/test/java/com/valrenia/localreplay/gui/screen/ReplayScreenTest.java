/*
 * Walks forward for 20 ticks in a fresh game, then presses G to open the recording on the replay
 * screen, and checks how playback acts on the game. A separate camera entity becomes the view at
 * the first recorded pose while the player stays still. GL blend and depth state still answer to
 * the game after the replay draws. Keys, the mouse wheel and clicks move the playhead. The save
 * button writes a file that loads back equal.
 */
package com.valrenia.localreplay.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.TestGame;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.io.ReplayFileIO;
import com.valrenia.localreplay.replay.io.ReplayFileSummary;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class ReplayScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestGame game;
    private ReplayController controller;

    @Before
    public void recordAndOpen() throws Exception {
        game = TestGame.start(folder.newFolder());
        controller = LocalReplayMod.getReplayController();
        // Twenty ticks with W held give a recording whose z rises, which the camera-follows check
        // below relies on.
        game.walk(20);
        game.key(Keyboard.KEY_G);
    }

    @Test
    public void gOpensTheReplayOnACameraAtTheFirstPoseAndTheRealPlayerStops() {
        assertEquals("ReplayScreen", game.screenName());
        ReplayTick first = controller.getPlayback().getData().getTick(0);
        // While the replay is open, the view entity differs from the player, and its x, y and z
        // equal tick 0 exactly.
        Entity view = game.minecraft.func_175606_aa();
        assertNotSame(game.minecraft.field_71439_g, view);
        assertEquals(first.getX(), view.field_70165_t, 0.0D);
        assertEquals(first.getY(), view.field_70163_u, 0.0D);
        assertEquals(first.getZ(), view.field_70161_v, 0.0D);

        // Holding W for three ticks must leave the player's z unchanged, so movement input does
        // not reach it during the replay.
        double z = game.minecraft.field_71439_g.field_70161_v;
        game.hold(Keyboard.KEY_W);
        game.tick(3);
        game.release(Keyboard.KEY_W);
        assertEquals(z, game.minecraft.field_71439_g.field_70161_v, 0.0D);
        // The game HUD is hidden behind the replay.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.ALL)));
    }

    @Test
    public void drawingTheViewportLeavesTheGameAbleToSwitchBlendAndDepthOff() {
        // These GlStateManager calls change state through its cached flags, while GL11.glIsEnabled
        // reads the real GL state; any change the replay drawing makes in GL behind that cache
        // would leave blend or depth on here.
        GlStateManager.func_179147_l();
        GlStateManager.func_179126_j();
        game.tick(1);
        GlStateManager.func_179084_k();
        GlStateManager.func_179097_i();
        assertFalse(GL11.glIsEnabled(GL11.GL_BLEND));
        assertFalse(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
    }

    @Test
    public void keysButtonsAndTimelineControlPlaybackAndEscapeEndsIt() {
        ReplayPlayback playback = controller.getPlayback();
        int last = playback.getLastTickIndex();

        // Space starts playback, and four ticks later the playhead is past 2 and the camera has
        // moved beyond tick 1's z.
        game.key(Keyboard.KEY_SPACE);
        game.tick(4);
        assertTrue(playback.isPlaying());
        assertTrue(playback.getPlayhead() > 2.0D);
        // The camera follows the playhead.
        assertTrue(game.minecraft.func_175606_aa().field_70161_v > playback.getData().getTick(1).getZ());
        game.key(Keyboard.KEY_SPACE);
        // Space again pauses, so three more ticks leave the tick index where it was.
        int paused = playback.getCurrentTickIndex();
        game.tick(3);
        assertEquals(paused, playback.getCurrentTickIndex());

        // Right steps one tick forward; Left with Shift held jumps back to tick 0.
        game.key(Keyboard.KEY_RIGHT);
        assertEquals(paused + 1, playback.getCurrentTickIndex());
        game.hold(Keyboard.KEY_LSHIFT);
        game.key(Keyboard.KEY_LEFT);
        game.release(Keyboard.KEY_LSHIFT);
        assertEquals(0, playback.getCurrentTickIndex());

        // One = press must give a speed of 1.5, and two - presses then bring it to 0.5.
        game.key(Keyboard.KEY_EQUALS);
        assertEquals(1.5D, playback.getSpeed(), 0.0D);
        game.key(Keyboard.KEY_MINUS);
        game.key(Keyboard.KEY_MINUS);
        assertEquals(0.5D, playback.getSpeed(), 0.0D);

        // The timeline spans x 77 to 349 at y 216; its middle is the middle tick.
        game.click(213, 216);
        // The click is on a whole pixel column, so the result only needs to lie within one tick of
        // the exact middle.
        assertEquals(last / 2.0D, playback.getCurrentTickIndex(), 1.0D);
        int seeked = playback.getCurrentTickIndex();
        // A wheel value of -120 steps back exactly one tick.
        game.minecraft.wheel(-120);
        assertEquals(seeked - 1, playback.getCurrentTickIndex());
        // x 349 is the track's right end, which maps to the last tick.
        game.click(349, 216);
        assertEquals(last, playback.getCurrentTickIndex());
        // The ▶ segment in the middle of the transport plays from the start once at the end.
        game.click(213, 195);
        assertTrue(playback.isPlaying());

        // Escape ends the replay: no screen is open, the controller is inactive, and the view
        // entity is the player again.
        game.key(Keyboard.KEY_ESCAPE);
        assertEquals("none", game.screenName());
        assertFalse(controller.isActive());
        assertSame(game.minecraft.field_71439_g, game.minecraft.func_175606_aa());
    }

    @Test
    public void saveWritesAReplayThatLoadsBackEqual() throws Exception {
        ReplayData shown = controller.getPlayback().getData();
        // The click at 356,195 saves; exactly one file must appear, named by the pattern
        // digits-digits-digits_digits-digits-digits.lreplay.
        game.click(356, 195);

        List<Path> files;
        try (Stream<Path> listing = Files.list(game.replays())) {
            files = listing.collect(Collectors.toList());
        }
        assertEquals(1, files.size());
        assertTrue(files.get(0).getFileName().toString().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.lreplay"));
        ReplayData loaded = ReplayFileIO.load(files.get(0));
        assertEquals(shown.size(), loaded.size());
        // Positions, z motion, yaw and both flag bytes must match with zero tolerance, tick by
        // tick.
        for (int i = 0; i < shown.size(); i++) {
            ReplayTick a = shown.getTick(i);
            ReplayTick b = loaded.getTick(i);
            assertEquals(a.getX(), b.getX(), 0.0D);
            assertEquals(a.getY(), b.getY(), 0.0D);
            assertEquals(a.getZ(), b.getZ(), 0.0D);
            assertEquals(a.getMotionZ(), b.getMotionZ(), 0.0D);
            assertEquals(a.getYaw(), b.getYaw(), 0.0F);
            assertEquals(a.getInputFlags(), b.getInputFlags());
            assertEquals(a.getStateFlags(), b.getStateFlags());
        }
        assertEquals(shown.getMetadata().getCreatedAtEpochMillis(), loaded.getMetadata().getCreatedAtEpochMillis());
        // The recorded key bindings travel with the metadata; forward reads back as "W".
        assertEquals("W", loaded.getMetadata().getRecordedKeyBindings().getForward());

        // readSummary must report the same tick count, game version 1.12.2 and format version 2.
        ReplayFileSummary summary = ReplayFileIO.readSummary(files.get(0));
        assertEquals(shown.size(), summary.getTickCount());
        assertEquals("1.12.2", summary.getMinecraftVersion());
        assertEquals(2, summary.getFormatVersion());
    }
}
