/*
 * Checks how MpkModVariant.detect picks a HUD variant. It uses the loaded "mpkmod" version's first
 * run of digits as the major version. When that version has no digits, the config files in the
 * game directory break the tie. With no mod loaded, the result is NONE even though both config
 * files exist.
 */
package com.valrenia.localreplay.replay.hud.mpk;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.common.Loader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MpkModVariantTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theLoadedVersionDecidesAndConfigFilesOnlyBreakATie() throws Exception {
        Path game = folder.getRoot().toPath();
        Path mpk1 = game.resolve("config/mpkmod.cfg");
        Path mpk2 = game.resolve("config/mpk/config/mpk-config.json");
        Files.createDirectories(mpk2.getParent());
        Files.createFile(mpk1);
        Files.createFile(mpk2);
        // Clears the loaded mods, so the two config files alone must not select a variant.
        Loader.instance().reset();
        assertEquals(MpkModVariant.NONE, MpkModVariant.detect(game));

        assertEquals(MpkModVariant.MPK1, detect("1.0.3", game));
        assertEquals(MpkModVariant.MPK2, detect("2.0.1", game));
        // The first run of digits is the major version.
        assertEquals(MpkModVariant.MPK1, detect("MC1.8.9-2.0", game));
        // "dev" has no digits, so the files decide: the MPK2 file wins while both exist, then
        // MPK1, then NONE.
        assertEquals(MpkModVariant.MPK2, detect("dev", game));
        Files.delete(mpk2);
        assertEquals(MpkModVariant.MPK1, detect("dev", game));
        Files.delete(mpk1);
        assertEquals(MpkModVariant.NONE, detect("dev", game));
    }

    private static MpkModVariant detect(String version, Path game) {
        Loader.instance().addMod("mpkmod", version);
        return MpkModVariant.detect(game);
    }
}
