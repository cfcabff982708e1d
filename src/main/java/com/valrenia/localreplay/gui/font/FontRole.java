/*
 * Picks which face size and weight FontManager uses to measure and choose glyphs.
 */
package com.valrenia.localreplay.gui.font;

public enum FontRole {
    UI,
    UI_SEMIBOLD,
    UI_SMALL,
    MONO,
    MONO_LARGE
}
