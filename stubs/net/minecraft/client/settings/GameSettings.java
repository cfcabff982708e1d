// Stand-in for the host (Minecraft): the game's key bindings and the view and debug settings.
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GameSettings {
    public KeyBinding field_74351_w = new KeyBinding("key.forward", Keyboard.KEY_W, "key.categories.movement");
    public KeyBinding field_74370_x = new KeyBinding("key.left", Keyboard.KEY_A, "key.categories.movement");
    public KeyBinding field_74368_y = new KeyBinding("key.back", Keyboard.KEY_S, "key.categories.movement");
    public KeyBinding field_74366_z = new KeyBinding("key.right", Keyboard.KEY_D, "key.categories.movement");
    public KeyBinding field_74314_A = new KeyBinding("key.jump", Keyboard.KEY_SPACE, "key.categories.movement");
    public KeyBinding field_151444_V = new KeyBinding("key.sprint", Keyboard.KEY_LCONTROL, "key.categories.movement");
    public KeyBinding field_74311_E = new KeyBinding("key.sneak", Keyboard.KEY_LSHIFT, "key.categories.movement");
    public KeyBinding[] field_74324_K = {
            field_74351_w, field_74370_x, field_74368_y, field_74366_z, field_74314_A, field_151444_V, field_74311_E
    };
    public int field_74320_O;
    public boolean field_74330_P;
    public boolean field_74329_Q;

    /**
     * Whether the binding's key or mouse button is physically down; mouse buttons have negative
     * codes offset by 100.
     */
    public static boolean func_100015_a(KeyBinding binding) {
        int code = binding.func_151463_i();
        // No guard for code 0 or codes of 256 and up, while the game returns false for those.
        return code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code);
    }
}
