/*
 * Keeps player input from reaching the game while a replay runs, and for a while after it ends.
 * While isolation is active, each tick and each movement-input callback clears the player's
 * movement input and motion fields. Any bound key or mouse button that is physically down is also
 * added to a shared set. After isolation ends, beforeClientTick and endReplay walk that set on
 * each call, forcing still-held keys unpressed and discarding their queued presses, and drop a key
 * only once it is released. The usual order is beginReplay, then beforeClientTick every tick, then
 * endReplay, though beforeClientTick alone also switches isolation on and off.
 */
package com.valrenia.localreplay.input;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.MovementInput;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class ReplayInputGuard {
    private final Minecraft minecraft;
    /**
     * Key codes held during isolation, with mouse buttons stored as negative codes. Each stays
     * here until a poll finds it up, so a key held across the end of a replay cannot fire its
     * binding.
     */
    private final Set<Integer> blockedUntilRelease = new HashSet<Integer>();
    private boolean replayIsolationActive;

    public ReplayInputGuard(Minecraft minecraft) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        this.minecraft = minecraft;
    }

    public void beginReplay() {
        replayIsolationActive = true;
        latchPhysicallyHeldBindings();
        KeyBinding.func_74506_a();
        neutralizePlayerControlState();
    }

    /**
     * Driven each tick by the replay state, so a replay that starts or stops without beginReplay
     * or endReplay is still handled. The inactive branch keeps draining the blocked set on every
     * call until each latched key is released.
     */
    public void beforeClientTick(boolean replayActive) {
        if (!replayActive) {
            replayIsolationActive = false;
            suppressBlockedBindingsUntilReleased();
            return;
        }

        replayIsolationActive = true;
        latchPhysicallyHeldBindings();
        KeyBinding.func_74506_a();
        neutralizePlayerControlState();
    }

    /**
     * Clears the movement input passed in, then the player's own, but only during isolation. A
     * null input skips both.
     */
    public void neutralizeMovementInput(MovementInput input) {
        if (!replayIsolationActive || input == null) {
            return;
        }
        clearMovementInput(input);
        neutralizePlayerControlState();
    }

    private void neutralizePlayerControlState() {
        if (!replayIsolationActive) {
            return;
        }
        EntityPlayerSP player = minecraft.field_71439_g;
        if (player == null) {
            return;
        }
        clearMovementInput(player.field_71158_b);
        player.field_191988_bg = 0.0F;
        player.field_70702_br = 0.0F;
        player.func_70637_d(false);
    }

    private static void clearMovementInput(MovementInput input) {
        if (input == null) {
            return;
        }
        input.field_192832_b = 0.0F;
        input.field_78902_a = 0.0F;
        input.field_187255_c = false;
        input.field_187256_d = false;
        input.field_187257_e = false;
        input.field_187258_f = false;
        input.field_78901_c = false;
        input.field_78899_d = false;
    }

    /**
     * Latching happens before the flag drops, so keys still held at that moment join the set. The
     * suppression pass right after stops them from acting at once.
     */
    public void endReplay() {
        if (!replayIsolationActive) {
            return;
        }
        latchPhysicallyHeldBindings();
        replayIsolationActive = false;
        KeyBinding.func_74506_a();
        suppressBlockedBindingsUntilReleased();
    }

    private void latchPhysicallyHeldBindings() {
        if (minecraft.field_71474_y == null || minecraft.field_71474_y.field_74324_K == null) {
            return;
        }
        for (KeyBinding binding : minecraft.field_71474_y.field_74324_K) {
            if (binding == null) {
                continue;
            }
            int keyCode = binding.func_151463_i();
            if (keyCode != Keyboard.KEY_NONE && isPhysicalInputDown(keyCode)) {
                blockedUntilRelease.add(keyCode);
            }
        }
    }

    /**
     * Removal goes through the iterator because the set changes while it is walked. A released key
     * leaves the set, and a held one is forced unpressed with KeyBinding.func_74510_a and has its
     * queued presses drained, on every call until it is released.
     */
    private void suppressBlockedBindingsUntilReleased() {
        if (blockedUntilRelease.isEmpty()) {
            return;
        }

        Iterator<Integer> iterator = blockedUntilRelease.iterator();
        while (iterator.hasNext()) {
            int keyCode = iterator.next();
            if (!isPhysicalInputDown(keyCode)) {
                iterator.remove();
                continue;
            }
            KeyBinding.func_74510_a(keyCode, false);
            drainQueuedPresses(keyCode);
        }
    }

    /**
     * Several bindings can share one key code, so every match is drained. For each, func_151468_f
     * is called until it returns false.
     */
    private void drainQueuedPresses(int keyCode) {
        if (minecraft.field_71474_y == null || minecraft.field_71474_y.field_74324_K == null) {
            return;
        }
        for (KeyBinding binding : minecraft.field_71474_y.field_74324_K) {
            if (binding == null || binding.func_151463_i() != keyCode) {
                continue;
            }
            while (binding.func_151468_f()) {
                // Discard queued clicks/toggles without invoking the vanilla action.
            }
        }
    }

    /**
     * Negative codes are mouse buttons offset by 100, so -100 polls button 0 and -99 polls button
     * 1; a code below -100 gives a negative button and counts as up. Keyboard codes must lie
     * between KEY_NONE and 256, both excluded, and a RuntimeException from polling also reads as
     * up.
     */
    private static boolean isPhysicalInputDown(int keyCode) {
        try {
            if (keyCode < 0) {
                int mouseButton = keyCode + 100;
                return mouseButton >= 0 && Mouse.isButtonDown(mouseButton);
            }
            return keyCode > Keyboard.KEY_NONE && keyCode < 256 && Keyboard.isKeyDown(keyCode);
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
