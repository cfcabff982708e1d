// Stand-in for the host (Minecraft): the game's font. Every character is 6 pixels wide (a
// formatting code, § and the letter after it, takes none), and the strings drawn in the current
// frame are kept, with where they were drawn, so the host can show them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;
    private final List<String> drawnStrings = new ArrayList<String>();
    private final List<float[]> drawnPositions = new ArrayList<float[]>();

    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7') {
                i++;
            } else {
                // Each character counts 6 pixels here, while the game's font gives each glyph its
                // own width.
                width += 6;
            }
        }
        return width;
    }

    public int func_175063_a(String text, float x, float y, int color) {
        return func_175065_a(text, x, y, color, true);
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return func_175065_a(text, x, y, color, false);
    }

    public int func_175065_a(String text, float x, float y, int color, boolean dropShadow) {
        drawnStrings.add(text);
        drawnPositions.add(new float[] {x, y});
        return (int) x + func_78256_a(text);
    }

    /**
     * Host side: the strings drawn since the frame began.
     */
    public List<String> getDrawnStrings() {
        return new ArrayList<String>(drawnStrings);
    }

    /**
     * Host side: the x, y of each drawn string, in the order of getDrawnStrings.
     */
    public List<float[]> getDrawnPositions() {
        return new ArrayList<float[]>(drawnPositions);
    }

    /**
     * Host side: a new frame starts with nothing drawn.
     */
    public void beginFrame() {
        drawnStrings.clear();
        drawnPositions.clear();
    }
}
