/*
 * Starts a Minecraft client in a given folder, registers other mods by ID and version, then loads
 * LocalReplayMod through the Forge Loader, and offers player-style input on top. Key, character
 * and click helpers queue input on the client, and tick is what advances it, so key and walk both
 * press, run ticks and then release. The remaining helpers read back state for assertions: the
 * strings drawn, the replay folder and the class name of the open screen.
 */
package com.valrenia.localreplay;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.input.Keyboard;

/**
 * A game on the stand-in host with Local Replay loaded as Forge loads it, driven as a player does.
 */
public final class TestGame {
    public final Minecraft minecraft;
    public final Path directory;

    private TestGame(File directory, String... mods) throws ReflectiveOperationException {
        this.directory = directory.toPath();
        // Window size in pixels; the screen tests click at fixed GUI positions that depend on it.
        this.minecraft = new Minecraft(directory, 854, 480);
        for (String mod : mods) {
            // Each entry needs an '=', or parts[1] does not exist; the limit of 2 keeps any later
            // '=' in the version, so "a=b=c" gives ID "a" and version "b=c".
            String[] parts = mod.split("=", 2);
            Loader.instance().addMod(parts[0], parts[1]);
        }
        // The other mods are registered first so that they already count as installed while Local
        // Replay loads.
        Loader.instance().loadMod(LocalReplayMod.class, directory);
    }

    /**
     * mods: ID=VERSION of other mods marked installed before Local Replay loads.
     */
    public static TestGame start(File directory, String... mods) throws ReflectiveOperationException {
        return new TestGame(directory, mods);
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            minecraft.runTick();
        }
    }

    public void hold(int keyCode) {
        String name = Keyboard.getKeyName(keyCode);
        // The character sent is the key name in lower case when that name is one character long,
        // so KEY_W named "W" sends 'w'; longer names such as "RETURN" send '\0'.
        minecraft.pressKey(keyCode, name.length() == 1 ? Character.toLowerCase(name.charAt(0)) : '\0');
    }

    public void release(int keyCode) {
        minecraft.releaseKey(keyCode);
    }

    /**
     * Down, one tick, up.
     */
    public void key(int keyCode) {
        hold(keyCode);
        tick(1);
        release(keyCode);
    }

    public void type(String text) {
        for (char character : text.toCharArray()) {
            minecraft.typeCharacter(character);
        }
    }

    public void click(int x, int y) {
        minecraft.click(x, y, 0);
    }

    /**
     * Walks forward for the given ticks and stops.
     */
    public void walk(int ticks) {
        hold(Keyboard.KEY_W);
        tick(ticks);
        release(Keyboard.KEY_W);
    }

    public List<String> drawnText() {
        // The HUD tests read this list after opening a replay or stepping ticks to see what text
        // came out.
        return minecraft.field_71466_p.getDrawnStrings();
    }

    public Path replays() {
        // For a game folder d this is d/LocalReplay/replays.
        return directory.resolve("LocalReplay").resolve("replays");
    }

    public String screenName() {
        // Gives "none" when no screen is open, otherwise a simple class name such as
        // "ReplayScreen".
        return minecraft.field_71462_r == null ? "none" : minecraft.field_71462_r.getClass().getSimpleName();
    }
}
