// Stand-in for the host (Minecraft): a key binding, held while its key is down, counting presses.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();

    private final int keyCode;
    private boolean pressed;
    private int pressTime;

    /**
     * The description and category are ignored in this stub, unlike Minecraft, which stores them
     * and returns them from the binding's getters.
     */
    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public int func_151463_i() {
        return keyCode;
    }

    public boolean func_151470_d() {
        return pressed;
    }

    /**
     * Consumes one queued press.
     */
    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    public String getDisplayName() {
        if (keyCode < 0) {
            return "BUTTON" + (keyCode + 101);
        }
        String name = Keyboard.getKeyName(keyCode);
        return name == null ? "NONE" : name;
    }

    /**
     * Queues one press on every binding of that key.
     */
    public static void func_74507_a(int keyCode) {
        for (KeyBinding binding : ALL) {
            if (binding.keyCode == keyCode) {
                binding.pressTime++;
            }
        }
    }

    public static void func_74510_a(int keyCode, boolean pressed) {
        for (KeyBinding binding : ALL) {
            if (binding.keyCode == keyCode) {
                binding.pressed = pressed;
            }
        }
    }

    public static void func_74506_a() {
        for (KeyBinding binding : ALL) {
            binding.pressed = false;
            binding.pressTime = 0;
        }
    }
}
