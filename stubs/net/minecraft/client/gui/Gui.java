// Stand-in for the host (Minecraft): the base of GUI parts; filling a rectangle draws nothing.
package net.minecraft.client.gui;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
    }
}
