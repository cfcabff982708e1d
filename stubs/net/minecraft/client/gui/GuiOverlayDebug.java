// Stand-in for the host (Minecraft): the F3 debug text, here one line with the position of the
// entity the view renders from.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;

public class GuiOverlayDebug extends Gui {
    private final Minecraft minecraft;

    public GuiOverlayDebug(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void func_175237_a(ScaledResolution resolution) {
        Entity view = minecraft.func_175606_aa();
        if (view == null) {
            return;
        }
        minecraft.field_71466_p.func_175065_a(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f",
                view.field_70165_t, view.field_70163_u, view.field_70161_v), 2, 2, 0xE0E0E0, false);
    }
}
