/*
 * Chooses which MPK Mod config layout applies. The result is NONE unless a mod with id "mpkmod" is
 * loaded. Otherwise the major number of its reported version decides, and when no positive major
 * number can be read, the config file that exists decides. A readable version always wins over the
 * files; the file probe runs only for a missing version, a version with no digits, or major 0.
 */
package com.valrenia.localreplay.replay.hud.mpk;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;

/**
 * Runtime-detected MPK Mod version strategy.
 */
public enum MpkModVariant {
    NONE,
    MPK1,
    MPK2;

    public static MpkModVariant detect(Path minecraftDirectory) {
        if (!Loader.isModLoaded("mpkmod")) {
            return NONE;
        }

        String version = loadedVersion();
        int major = parseMajor(version);
        if (major >= 2) {
            return MPK2;
        }
        if (major == 1) {
            return MPK1;
        }

        // The MPK2 json file is checked first, so a directory holding both files counts as MPK2.
        if (minecraftDirectory != null) {
            Path mpk2 = minecraftDirectory.resolve("config").resolve("mpk").resolve("config").resolve("mpk-config.json");
            if (Files.isRegularFile(mpk2)) {
                return MPK2;
            }
            Path mpk1 = minecraftDirectory.resolve("config").resolve("mpkmod.cfg");
            if (Files.isRegularFile(mpk1)) {
                return MPK1;
            }
        }
        return NONE;
    }

    /**
     * Any runtime failure or missing mod entry yields null, which parseMajor turns into -1.
     */
    private static String loadedVersion() {
        try {
            Map<String, ModContainer> mods = Loader.instance().getIndexedModList();
            ModContainer container = mods == null ? null : mods.get("mpkmod");
            return container == null ? null : container.getVersion();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Takes the first run of digits anywhere in the trimmed string: "v2.0.1" gives 2 and
     * "1.8.9-1.0" gives 1. No digits gives -1, and so does a run too long for an int.
     */
    private static int parseMajor(String version) {
        if (version == null) {
            return -1;
        }
        String value = version.trim();
        int start = -1;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return -1;
        }
        int end = start;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(value.substring(start, end));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
