// Stand-in for the host (Minecraft): the key bindings screen; Escape goes back to its parent.
package net.minecraft.client.gui;

import net.minecraft.client.settings.GameSettings;

import org.lwjgl.input.Keyboard;

public class GuiControls extends GuiScreen {
    private final GuiScreen parentScreen;

    public GuiControls(GuiScreen parentScreen, GameSettings options) {
        this.parentScreen = parentScreen;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            field_146297_k.func_147108_a(parentScreen);
        }
    }
}
