// Stand-in for the host (the game's client launcher): makes the game, loads Local Replay as Forge
// does, then turns each command line on standard input into ticks, frames, key and mouse events,
// printing the game's state after each. Options: --gameDir DIR (default run), --mod ID=VERSION
// (repeatable) marks another mod as installed.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.input.Keyboard;

public class Main {
    private static final String MOD_CLASS = "com.valrenia.localreplay.LocalReplayMod";

    public static void main(String[] args) throws Exception {
        // The game's log4j prints INFO lines on the console; the plain logger of log4j-api does.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        System.setProperty("org.apache.logging.log4j.simplelog.logFile", "system.out");
        System.setProperty("java.awt.headless", "true");

        // Defaults to run here, whereas Minecraft's launcher defaults to the working directory.
        File gameDirectory = new File("run");
        List<String> mods = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if ("--gameDir".equals(args[i]) && i + 1 < args.length) {
                gameDirectory = new File(args[++i]);
            } else if ("--mod".equals(args[i]) && i + 1 < args.length) {
                mods.add(args[++i]);
            } else {
                // Any other option stops the start here; Minecraft's launcher lets unrecognized
                // options through.
                throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        gameDirectory.mkdirs();
        // The display size is fixed at 854 by 480, the defaults Minecraft's launcher uses when no
        // --width or --height is given.
        Minecraft minecraft = new Minecraft(gameDirectory.getAbsoluteFile(), 854, 480);
        for (String mod : mods) {
            String[] parts = mod.split("=", 2);
            Loader.instance().addMod(parts[0], parts.length > 1 ? parts[1] : "");
        }
        Loader.instance().loadMod(Class.forName(MOD_CLASS), minecraft.field_71412_D);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Commands from standard input take the place of the game's own loop: nothing runs between
        // lines, so game time passes only through tick and key.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if ("quit".equals(line)) {
                break;
            }
            try {
                run(minecraft, line);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception.getMessage());
            }
            System.out.println(state(minecraft));
        }
        System.exit(0);
    }

    private static void run(Minecraft minecraft, String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tick":
                for (int i = count(words, 1); i > 0; i--) {
                    minecraft.runTick();
                }
                break;
            case "hold":
                minecraft.pressKey(key(words), character(words[1]));
                break;
            case "release":
                minecraft.releaseKey(key(words));
                break;
            case "key":
                for (int i = count(words, 2); i > 0; i--) {
                    minecraft.pressKey(key(words), character(words[1]));
                    minecraft.runTick();
                    minecraft.releaseKey(key(words));
                }
                break;
            case "type":
                for (char character : line.substring(line.indexOf(' ') + 1).toCharArray()) {
                    minecraft.typeCharacter(character);
                }
                break;
            case "click":
                minecraft.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0);
                break;
            case "wheel":
                minecraft.wheel(Integer.parseInt(words[1]));
                break;
            case "look":
                minecraft.field_71439_g.field_70177_z = Float.parseFloat(words[1]);
                minecraft.field_71439_g.field_70125_A = Float.parseFloat(words[2]);
                break;
            case "die":
                minecraft.killPlayer();
                break;
            case "respawn":
                minecraft.respawnPlayer();
                break;
            case "text":
                for (String text : minecraft.field_71466_p.getDrawnStrings()) {
                    System.out.println("text: " + text);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown command: " + words[0]);
        }
    }

    private static int count(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }

    private static int key(String[] words) {
        if (words.length < 2) {
            throw new IllegalArgumentException("A key name is needed");
        }
        int code = Keyboard.getKeyIndex(words[1].toUpperCase(Locale.ROOT));
        if (code == Keyboard.KEY_NONE) {
            throw new IllegalArgumentException("Unknown key: " + words[1]);
        }
        return code;
    }

    /**
     * The character a key types: letters and digits themselves, Space, Enter and Backspace their
     * control characters, other keys none.
     */
    private static char character(String keyName) {
        String name = keyName.toUpperCase(Locale.ROOT);
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            return Character.toLowerCase(name.charAt(0));
        }
        switch (name) {
            case "SPACE":
                return ' ';
            case "RETURN":
                return '\r';
            case "BACK":
                return '\b';
            default:
                return '\0';
        }
    }

    private static String state(Minecraft minecraft) {
        Entity player = minecraft.field_71439_g;
        Entity view = minecraft.func_175606_aa();
        return String.format(Locale.ROOT, "screen=%s player=%s view=%s debug=%s",
                minecraft.field_71462_r == null ? "none" : minecraft.field_71462_r.getClass().getSimpleName(),
                position(player), position(view), minecraft.field_71474_y.field_74330_P ? "on" : "off");
    }

    private static String position(Entity entity) {
        return entity == null ? "none" : String.format(Locale.ROOT, "%.3f %.3f %.3f",
                entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
    }
}
