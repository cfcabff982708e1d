/*
 * Immutable record of one tick's position, motion and view angles, with the held movement keys and
 * the player's state each packed into a byte. The static builders turn booleans into those bytes,
 * and the key and state getters unpack them one bit each; builders and getters share the masks
 * below, so moving a bit in one place moves it in both.
 */
package com.valrenia.localreplay.replay.data;

/**
 * One recorded tick: position, motion, rotation and two bit sets, one for the movement keys held
 * and one for the player's state.
 */
public final class ReplayTick {
    /**
     * Input bits 0 to 6; each mask must stay a single distinct bit below 128 so the packed value
     * fits in a byte.
     */
    private static final int INPUT_FORWARD = 1;
    private static final int INPUT_LEFT = 1 << 1;
    private static final int INPUT_BACK = 1 << 2;
    private static final int INPUT_RIGHT = 1 << 3;
    private static final int INPUT_JUMP = 1 << 4;
    private static final int INPUT_SPRINT = 1 << 5;
    private static final int INPUT_SNEAK = 1 << 6;
    /**
     * State masks reuse the values 1, 2 and 4, which works because they are applied only to
     * stateFlags, never to inputFlags.
     */
    private static final int STATE_ON_GROUND = 1;
    private static final int STATE_FLYING = 1 << 1;
    private static final int STATE_SPRINTING = 1 << 2;

    private final double x;
    private final double y;
    private final double z;
    private final double motionX;
    private final double motionY;
    private final double motionZ;
    private final float yaw;
    private final float pitch;
    private final byte inputFlags;
    private final byte stateFlags;

    /**
     * Non-finite numbers are refused, so every stored tick can be written and replayed.
     */
    public ReplayTick(double x, double y, double z, double motionX, double motionY, double motionZ,
                      float yaw, float pitch, byte inputFlags, byte stateFlags) {
        // yaw and pitch are floats widened to double for the check; widening keeps NaN and
        // infinities, so they are caught too.
        if (!isFinite(x) || !isFinite(y) || !isFinite(z)
                || !isFinite(motionX) || !isFinite(motionY) || !isFinite(motionZ)
                || !isFinite(yaw) || !isFinite(pitch)) {
            throw new IllegalArgumentException("non-finite numeric value");
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.motionX = motionX;
        this.motionY = motionY;
        this.motionZ = motionZ;
        this.yaw = yaw;
        this.pitch = pitch;
        this.inputFlags = inputFlags;
        this.stateFlags = stateFlags;
    }

    /**
     * Packs the seven movement keys into bits 0 to 6 in this order; v1 files carry exactly these.
     */
    public static byte buildInputFlags(boolean forward, boolean left, boolean back, boolean right,
                                       boolean jump, boolean sprint, boolean sneak) {
        // Example: forward and jump held gives 1 | 16 = 17; all seven keys give 127.
        int flags = 0;
        if (forward) flags |= INPUT_FORWARD;
        if (left) flags |= INPUT_LEFT;
        if (back) flags |= INPUT_BACK;
        if (right) flags |= INPUT_RIGHT;
        if (jump) flags |= INPUT_JUMP;
        if (sprint) flags |= INPUT_SPRINT;
        if (sneak) flags |= INPUT_SNEAK;
        return (byte) flags;
    }

    public static byte buildStateFlags(boolean onGround, boolean flying, boolean sprinting) {
        int flags = 0;
        if (onGround) flags |= STATE_ON_GROUND;
        if (flying) flags |= STATE_FLYING;
        if (sprinting) flags |= STATE_SPRINTING;
        // Example: on ground and sprinting gives 1 | 4 = 5.
        return (byte) flags;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getMotionX() { return motionX; }
    public double getMotionY() { return motionY; }
    public double getMotionZ() { return motionZ; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public byte getInputFlags() { return inputFlags; }
    public byte getStateFlags() { return stateFlags; }

    /**
     * Each test reads one mask, so inputFlags 17 reads as forward and jump down and the other five
     * keys up.
     */
    public boolean isForwardDown() { return (inputFlags & INPUT_FORWARD) != 0; }
    public boolean isLeftDown() { return (inputFlags & INPUT_LEFT) != 0; }
    public boolean isBackDown() { return (inputFlags & INPUT_BACK) != 0; }
    public boolean isRightDown() { return (inputFlags & INPUT_RIGHT) != 0; }
    public boolean isJumpDown() { return (inputFlags & INPUT_JUMP) != 0; }
    public boolean isSprintDown() { return (inputFlags & INPUT_SPRINT) != 0; }
    public boolean isSneakDown() { return (inputFlags & INPUT_SNEAK) != 0; }
    public boolean isOnGround() { return (stateFlags & STATE_ON_GROUND) != 0; }
    public boolean isFlying() { return (stateFlags & STATE_FLYING) != 0; }
    public boolean isSprinting() { return (stateFlags & STATE_SPRINTING) != 0; }

    /**
     * False for NaN and for both infinities; every other double, including the largest finite
     * ones, passes.
     */
    private static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
