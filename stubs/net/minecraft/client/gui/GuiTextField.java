// Stand-in for the host (Minecraft): a one-line text box. Printable characters are inserted at the
// end up to the maximum length, Backspace deletes the last one; the text is drawn with the font.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer fontRenderer;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private int maxStringLength = 32;
    private boolean focused;

    public GuiTextField(int id, FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.fontRenderer = fontRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void func_146203_f(int maxLength) {
        maxStringLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
    }

    /**
     * Ignored here; in Minecraft it turns the box's background on or off.
     */
    public void func_146185_a(boolean enableBackgroundDrawing) {
    }

    public void func_146180_a(String value) {
        text = value.length() > maxStringLength ? value.substring(0, maxStringLength) : value;
    }

    public String func_146179_b() {
        return text;
    }

    public void func_146195_b(boolean isFocused) {
        focused = isFocused;
    }

    public void func_146178_a() {
    }

    /**
     * Only Backspace and printable characters are handled, with no cursor, selection, clipboard
     * shortcuts, arrows or Delete as in Minecraft's text field.
     */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!focused) {
            return false;
        }
        if (keyCode == Keyboard.KEY_BACK) {
            if (!text.isEmpty()) {
                text = text.substring(0, text.length() - 1);
            }
            return true;
        }
        if (typedChar >= ' ' && typedChar != 127 && typedChar != '\u00A7') {
            if (text.length() < maxStringLength) {
                text += typedChar;
            }
            return true;
        }
        return false;
    }

    public boolean func_146192_a(int mouseX, int mouseY, int mouseButton) {
        focused = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        return focused;
    }

    public void func_146194_f() {
        fontRenderer.func_175063_a(text, x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
