/*
 * Immutable bundle of the values a replay HUD shows for one tick; it computes none of them and
 * stores each argument as passed. Only the tick is checked; the strings and the angle array may be
 * null, and the getters then return null or throw on use.
 */
package com.valrenia.localreplay.replay.hud;

import com.valrenia.localreplay.replay.data.ReplayTick;

/**
 * HUD values for one replay tick, as ReplayHudTimeline worked them out from the ticks up to it.
 */
public final class ReplayHudState {
    private final ReplayTick tick;
    /**
     * Velocities are stored separately from the tick's own motion values and need not equal them.
     */
    private final double velocityX;
    private final double velocityY;
    private final double velocityZ;
    /**
     * Counts kept as given, with no range check; a negative value is stored unchanged.
     */
    private final int airtime;
    private final int lastAirtime;
    /**
     * The jump, landing and hit positions are three independent triples; the constructor ties none
     * of them to the tick's own position.
     */
    private final double jumpX;
    private final double jumpY;
    private final double jumpZ;
    /**
     * Angles here are floats like the tick's yaw and pitch, while lastTurning is a double.
     */
    private final float jumpYaw;
    private final float preturn;
    private final float secondTurn;
    private final double landingX;
    private final double landingY;
    private final double landingZ;
    private final double hitX;
    private final double hitY;
    private final double hitZ;
    private final float hitYaw;
    private final double hitVelocityX;
    private final double hitVelocityZ;
    private final float last45;
    private final double lastTurning;
    /**
     * Unchecked text; either may be null or empty.
     */
    private final String lastInput;
    private final String lastTiming;
    private final int sidestep;
    private final int sidestepTime;
    private final int blips;
    private final int grinds;
    private final double lastBlipHeight;
    /**
     * The constructor keeps the caller's array itself, not a copy, so a later write to that array
     * shows through getTurningAngle.
     */
    private final float[] turningAngles;

    /**
     * Thirty-one arguments in a fixed order, many of them doubles side by side, so swapping two at
     * a call site still compiles; keep the order matched to the fields.
     */
    public ReplayHudState(
            ReplayTick tick,
            double velocityX,
            double velocityY,
            double velocityZ,
            int airtime,
            int lastAirtime,
            double jumpX,
            double jumpY,
            double jumpZ,
            float jumpYaw,
            float preturn,
            float secondTurn,
            double landingX,
            double landingY,
            double landingZ,
            double hitX,
            double hitY,
            double hitZ,
            float hitYaw,
            double hitVelocityX,
            double hitVelocityZ,
            float last45,
            double lastTurning,
            String lastInput,
            String lastTiming,
            int sidestep,
            int sidestepTime,
            int blips,
            int grinds,
            double lastBlipHeight,
            float[] turningAngles
    ) {
        // The tick is the only reference the HUD code can assume is present, since getTick never
        // returns null.
        if (tick == null) {
            throw new IllegalArgumentException("tick cannot be null");
        }
        this.tick = tick;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        this.airtime = airtime;
        this.lastAirtime = lastAirtime;
        this.jumpX = jumpX;
        this.jumpY = jumpY;
        this.jumpZ = jumpZ;
        this.jumpYaw = jumpYaw;
        this.preturn = preturn;
        this.secondTurn = secondTurn;
        this.landingX = landingX;
        this.landingY = landingY;
        this.landingZ = landingZ;
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitZ = hitZ;
        this.hitYaw = hitYaw;
        this.hitVelocityX = hitVelocityX;
        this.hitVelocityZ = hitVelocityZ;
        this.last45 = last45;
        this.lastTurning = lastTurning;
        this.lastInput = lastInput;
        this.lastTiming = lastTiming;
        this.sidestep = sidestep;
        this.sidestepTime = sidestepTime;
        this.blips = blips;
        this.grinds = grinds;
        this.lastBlipHeight = lastBlipHeight;
        // The array's length is whatever the caller passed, and getTurningAngle throws
        // ArrayIndexOutOfBoundsException for an index outside it.
        this.turningAngles = turningAngles;
    }

    /**
     * The recorded tick itself, for values this class does not copy out, such as the key and state
     * flags.
     */
    public ReplayTick getTick() { return tick; }
    public double getVelocityX() { return velocityX; }
    public double getVelocityY() { return velocityY; }
    public double getVelocityZ() { return velocityZ; }
    public int getAirtime() { return airtime; }
    public int getLastAirtime() { return lastAirtime; }
    public double getJumpX() { return jumpX; }
    public double getJumpY() { return jumpY; }
    public double getJumpZ() { return jumpZ; }
    public float getJumpYaw() { return jumpYaw; }
    public float getPreturn() { return preturn; }
    public float getSecondTurn() { return secondTurn; }
    public double getLandingX() { return landingX; }
    public double getLandingY() { return landingY; }
    public double getLandingZ() { return landingZ; }
    public double getHitX() { return hitX; }
    public double getHitY() { return hitY; }
    public double getHitZ() { return hitZ; }
    public float getHitYaw() { return hitYaw; }
    public double getHitVelocityX() { return hitVelocityX; }
    public double getHitVelocityZ() { return hitVelocityZ; }
    public float getLast45() { return last45; }
    public double getLastTurning() { return lastTurning; }
    public String getLastInput() { return lastInput; }
    public String getLastTiming() { return lastTiming; }
    public int getSidestep() { return sidestep; }
    public int getSidestepTime() { return sidestepTime; }
    public int getBlips() { return blips; }
    public int getGrinds() { return grinds; }
    public double getLastBlipHeight() { return lastBlipHeight; }
    /**
     * The turn on airborne tick index + 1 of the latest jump.
     */
    public float getTurningAngle(int index) { return turningAngles[index]; }
}
