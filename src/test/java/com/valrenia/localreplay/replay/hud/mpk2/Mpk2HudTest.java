/*
 * Checks Mpk2ReplayTimeline's per-tick jump state and Mpk2HudAdapter's rendering of an
 * mpk-config.json. The timeline tests trace airtime, jump and landing positions, and sidestep
 * names over short tick runs built as (y, z, yaw, onGround, keys). The render tests draw one frame
 * through the test font and read back the text and positions it drew.
 */
package com.valrenia.localreplay.replay.hud.mpk2;

import static com.valrenia.localreplay.TestTicks.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrenia.localreplay.TestGame;
import com.valrenia.localreplay.TestTicks;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.hud.ReplayHudTimeline;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mpk2HudTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void airtimeCountsFromTakeoffAndSidestepsAreNamed() {
        Mpk2ReplayTimeline wad = new Mpk2ReplayTimeline(TestTicks.data(0L,
                tick(64.0D, 0.0D, 0.0F, true, "W"),
                tick(64.42D, 0.3D, 0.0F, false, "WJ"),
                tick(64.75D, 0.6D, 0.0F, false, "W"),
                tick(64.5D, 0.9D, 0.0F, false, "WA"),
                tick(64.0D, 1.2D, 0.0F, true, "W"),
                tick(64.0D, 1.5D, 0.0F, true, "")));
        int[] airtimes = new int[6];
        for (int i = 0; i < airtimes.length; i++) {
            airtimes[i] = wad.getState(i).getAirtime();
        }
        // Airtime is 1 on the jump tick and climbs each tick, counts 4 on the landing tick, and
        // holds 4 on the following ground tick.
        assertEquals("[0, 1, 2, 3, 4, 4]", Arrays.toString(airtimes));
        assertTrue(wad.getState(1).isJumpTick());
        // The jump position is that of tick 0, the last ground tick before takeoff, not the 0.3 of
        // the jump tick.
        assertEquals(0.0D, wad.getState(1).getLastJump().z, 0.0D);
        // The landing position is that of tick 3, the last airborne tick, not the 1.2 of the
        // landing tick.
        assertEquals(0.9D, wad.getState(4).getLastLanding().z, 0.0D);
        assertEquals("None", wad.getState(1).getLastSidestep());
        // A joins W at tick 3, two ticks after the jump tick.
        assertEquals("WAD 2t", wad.getState(3).getLastSidestep());

        Mpk2ReplayTimeline swap = new Mpk2ReplayTimeline(TestTicks.data(0L,
                tick(64.0D, 0.0D, 0.0F, true, "WD"),
                tick(64.42D, 0.3D, 0.0F, false, "WAJ")));
        // Holding W+D on the ground and W+A on the jump tick is named by both key pairs in order.
        assertEquals("WDWA", swap.getState(1).getLastSidestep());
    }

    @Test
    public void labelTemplatesFormatNumbersAndHideOnUnknownVariables() throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String text : new String[] {"{pos.z,2}", "{pos.z,3!}", "{red}z {pos.z}", "{nope} {pos.z}", "{pos.z,x}", "{airtime}"}) {
            // Builds one InfoLabel object per template, with a comma before every entry after the
            // first.
            json.append(json.length() > 1 ? "," : "").append("{\"@class\": \"a.InfoLabel\", \"text\": \"").append(text).append("\"}");
        }
        TestGame game = render(json.append("]").toString());
        // Six labels but four texts are drawn, since "{nope}" and "{pos.z,x}" hide their labels.
        // The second tick's z of 1.5 shows as "1.5" at 2 places but keeps its zeros with "!".
        // "{red}" becomes the §c code, airtime is 0, and each text starts with §r.
        assertEquals(Arrays.asList("\u00A7r1.5", "\u00A7r1.500", "\u00A7r\u00A7cz 1.5", "\u00A7r0"), game.drawnText());
    }

    @Test
    public void aKeySizedInPercentIsPlacedByItsResolvedSize() throws Exception {
        // A tenth of the 427-wide HUD, anchored to the top right corner: 42.7 wide, ending at 427.
        TestGame game = render("[{\"@class\": \"a.KeyBindingLabel\", \"name\": \"key.forward\", \"displayName\": \"W\","
                + " \"size\": {\"x\": 0.1, \"y\": 0.1}, \"pos\": {\"x\": 0, \"y\": 0, \"anchor\": \"TOP_RIGHT\", \"percentFlag\": 12}}]");
        assertEquals(Arrays.asList("W"), game.drawnText());
        // 427 - 42.7 / 2 - 3.0 = 402.65 is the expected x of the first drawn text.
        assertEquals(427.0F - 42.7F / 2.0F - 3.0F, game.minecraft.field_71466_p.getDrawnPositions().get(0)[0], 1.0E-3F);
    }

    /**
     * One frame of an MPKMod2 HUD with the given mpk-config.json, showing the second of two ground
     * ticks, at z 0 and 1.5, in a 427 by 240 GUI.
     */
    private TestGame render(String config) throws Exception {
        // Loads mpkmod 2.0.1 so the MPK2 variant applies.
        TestGame game = TestGame.start(folder.newFolder(), "mpkmod=2.0.1");
        Path file = game.directory.resolve("config/mpk/config/mpk-config.json");
        Files.createDirectories(file.getParent());
        Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        ReplayData data = TestTicks.data(0L, TestTicks.ground(0.0D), TestTicks.ground(1.5D));
        Mpk2HudAdapter adapter = new Mpk2HudAdapter(game.minecraft, data, new ReplayHudTimeline(data), null);
        ReplayPlayback playback = new ReplayPlayback(data);
        playback.seek(1);
        // Starts a frame on the test font, as Minecraft.runFrame does, before rendering.
        game.minecraft.field_71466_p.beginFrame();
        adapter.render(playback, 427, 240, 0.0F);
        return game;
    }
}
