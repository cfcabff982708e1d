// Stand-in for the host (Minecraft): the death screen; Escape does not leave it.
package net.minecraft.client.gui;

public class GuiGameOver extends GuiScreen {
    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
    }
}
