/*
 * Builds eight FontFace instances: regular, semibold and small UI; three matching Japanese faces;
 * and normal and large monospace. Each is rasterized at SUPERSAMPLE times its logical size.
 * Families come from candidate lists checked against the installed families, falling back to Java
 * logical fonts. chooseFace routes each code point and FontRole to one face, while line height
 * depends only on the role. close releases every face's atlas textures.
 */
package com.valrenia.localreplay.gui.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.Logger;

public final class FontManager {
    /**
     * Logical size of the regular UI, Japanese and mono faces before supersampling.
     */
    public static final int DEFAULT_PHYSICAL_PIXEL_SIZE = 12;
    /**
     * Raster multiple for every face; measurements are divided by it back to logical units.
     */
    private static final int SUPERSAMPLE = 2;

    private final FontFace uiFace;
    private final FontFace semiboldFace;
    private final FontFace smallUiFace;
    private final FontFace japaneseFace;
    private final FontFace japaneseBoldFace;
    private final FontFace smallJapaneseFace;
    private final FontFace monoFace;
    private final FontFace monoLargeFace;
    private final Logger logger;
    private final float rasterScale;

    public FontManager(Minecraft minecraft, Logger logger) {
        this.logger = logger;
        Set<String> installed = installedFamilies();
        this.rasterScale = SUPERSAMPLE;
        int logicalFontSize = DEFAULT_PHYSICAL_PIXEL_SIZE;
        int smallLogicalFontSize = 10;
        int largeMonoLogicalFontSize = 13;
        // 12*2 gives 24, the small size 10*2 gives 20 and large mono 13*2 gives 26; the floor of 8
        // only matters for tiny sizes.
        int rasterFontSize = Math.max(8, Math.round(logicalFontSize * rasterScale));
        int smallRasterFontSize = Math.max(8, Math.round(smallLogicalFontSize * rasterScale));
        int largeMonoRasterFontSize = Math.max(8, Math.round(largeMonoLogicalFontSize * rasterScale));

        Font ui = resolve(installed, rasterFontSize, "IBM Plex Sans", "Arial", "SansSerif");
        // Derived fonts keep the resolved family; semibold is AWT bold at the regular raster size.
        Font semibold = ui.deriveFont(Font.BOLD, rasterFontSize);
        Font smallUi = ui.deriveFont(Font.PLAIN, smallRasterFontSize);
        Font japanese = resolve(installed, rasterFontSize, "BIZ UDPGothic", "Yu Gothic UI", "Yu Gothic", "Meiryo", "Dialog");
        Font japaneseBold = japanese.deriveFont(Font.BOLD, rasterFontSize);
        Font smallJapanese = japanese.deriveFont(Font.PLAIN, smallRasterFontSize);
        Font mono = resolve(installed, rasterFontSize, "IBM Plex Mono", "Consolas", "Monospaced");
        Font monoLarge = mono.deriveFont(Font.PLAIN, largeMonoRasterFontSize);

        this.uiFace = new FontFace(minecraft, "ui", ui, rasterScale);
        this.semiboldFace = new FontFace(minecraft, "ui-semibold", semibold, rasterScale);
        this.smallUiFace = new FontFace(minecraft, "ui-small", smallUi, rasterScale);
        this.japaneseFace = new FontFace(minecraft, "jp", japanese, rasterScale);
        this.japaneseBoldFace = new FontFace(minecraft, "jp-bold", japaneseBold, rasterScale);
        this.smallJapaneseFace = new FontFace(minecraft, "jp-small", smallJapanese, rasterScale);
        this.monoFace = new FontFace(minecraft, "mono", mono, rasterScale);
        this.monoLargeFace = new FontFace(minecraft, "mono-large", monoLarge, rasterScale);
        if (logger != null) {
            logger.info(
                    "Local Replay fonts: UI='{}', Japanese='{}', Mono='{}', designSize={}px, supersample={}x",
                    ui.getFamily(), japanese.getFamily(), mono.getFamily(), logicalFontSize, SUPERSAMPLE);
        }
    }

    /**
     * For code points above 127, the Japanese face matching the role is tried first; mono roles
     * use the regular Japanese face. Next comes the role's preferred face, then the Japanese
     * fallback, then the regular UI face. If none can display the code point, the preferred face
     * is returned anyway and measures 0 wide.
     */
    FontFace chooseFace(int codePoint, FontRole role) {
        if (codePoint > 127) {
            FontFace jp = role == FontRole.UI_SEMIBOLD ? japaneseBoldFace : role == FontRole.UI_SMALL ? smallJapaneseFace : japaneseFace;
            if (jp.canDisplay(codePoint)) return jp;
        }
        FontFace preferred;
        if (role == FontRole.MONO_LARGE) {
            preferred = monoLargeFace;
        } else if (role == FontRole.MONO) {
            preferred = monoFace;
        } else if (role == FontRole.UI_SEMIBOLD) {
            preferred = semiboldFace;
        } else if (role == FontRole.UI_SMALL) {
            preferred = smallUiFace;
        } else {
            preferred = uiFace;
        }
        if (preferred.canDisplay(codePoint)) return preferred;
        FontFace fallbackJapanese = role == FontRole.UI_SEMIBOLD ? japaneseBoldFace : role == FontRole.UI_SMALL ? smallJapaneseFace : japaneseFace;
        if (fallbackJapanese.canDisplay(codePoint)) return fallbackJapanese;
        if (uiFace.canDisplay(codePoint)) return uiFace;
        return preferred;
    }

    /**
     * Line height comes from the role's own face, never a Japanese face, rounded and at least 1.
     * For example, a metrics height of 28 at scale 2 gives 14.
     */
    int getLineHeight(FontRole role) {
        FontFace face;
        if (role == FontRole.MONO_LARGE) {
            face = monoLargeFace;
        } else if (role == FontRole.MONO) {
            face = monoFace;
        } else if (role == FontRole.UI_SEMIBOLD) {
            face = semiboldFace;
        } else if (role == FontRole.UI_SMALL) {
            face = smallUiFace;
        } else {
            face = uiFace;
        }
        return Math.max(1, Math.round(face.getLineHeightLogical()));
    }

    float getStringAdvance(int codePoint, FontRole role) {
        // Each code point may resolve to a different face, so advances are summed per character,
        // not per string.
        return chooseFace(codePoint, role).getAdvanceLogical(codePoint);
    }

    public String getUiFontName() { return uiFace.getFont().getFamily(); }
    public String getJapaneseFontName() { return japaneseFace.getFont().getFamily(); }
    public String getMonoFontName() { return monoFace.getFont().getFamily(); }

    public void close() {
        uiFace.close();
        semiboldFace.close();
        smallUiFace.close();
        japaneseFace.close();
        japaneseBoldFace.close();
        smallJapaneseFace.close();
        monoFace.close();
        monoLargeFace.close();
    }

    /**
     * Candidates are tried in order. Logical font names are accepted without the installed check,
     * and installed names are compared in lowercase. If nothing matches, the result is SansSerif
     * at the given size.
     */
    private static Font resolve(Set<String> installed, int size, String... candidates) {
        for (String candidate : candidates) {
            if (isLogicalFont(candidate) || installed.contains(candidate.toLowerCase(Locale.ROOT))) {
                return new Font(candidate, Font.PLAIN, size);
            }
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, size);
    }

    private static Set<String> installedFamilies() {
        try {
            String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            Set<String> result = new HashSet<String>();
            Arrays.stream(names).forEach(name -> result.add(name.toLowerCase(Locale.ROOT)));
            return result;
        } catch (Throwable ignored) {
            return new HashSet<String>();
        }
    }

    private static boolean isLogicalFont(String name) {
        return Font.SANS_SERIF.equalsIgnoreCase(name)
                || Font.SERIF.equalsIgnoreCase(name)
                || Font.MONOSPACED.equalsIgnoreCase(name)
                || Font.DIALOG.equalsIgnoreCase(name)
                || Font.DIALOG_INPUT.equalsIgnoreCase(name);
    }
}
