/*
 * Turns a recorded replay into one HUD snapshot per tick, computed once at construction and then
 * looked up by index with clamping. A single forward pass over the ticks keeps running values
 * (jump and landing positions, turn angles, airtime, grind and blip counts) and copies them into
 * each tick's state, so a state shows what was last seen up to that tick. Each tick is compared
 * against the two ticks before it, and at tick 0 both of those are tick 0 itself. A nested state
 * machine labels the movement timing around each jump and tracks a sidestep value. It is advanced
 * once per tick, before airtime is updated.
 */
package com.valrenia.localreplay.replay.hud;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;

/**
 * Builds per-tick HUD state from ReplayData.
 */
public final class ReplayHudTimeline {
    /**
     * One state per replay tick, in tick order; filled in full by the constructor and not changed
     * afterwards.
     */
    private final ReplayHudState[] states;

    /**
     * Builds every state eagerly, so lookups later do no work; null data is rejected up front.
     */
    public ReplayHudTimeline(final ReplayData data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        this.states = build(data);
    }

    /**
     * Out-of-range indices clamp to the nearest end: with 10 states, index -3 gives state 0 and
     * index 40 gives state 9. Returns null only when the replay has no ticks.
     */
    public ReplayHudState getState(final int index) {
        if (this.states.length == 0) {
            return null;
        }
        final int clamped = Math.max(0, Math.min(index, this.states.length - 1));
        return this.states[clamped];
    }

    public int size() {
        return this.states.length;
    }

    private static ReplayHudState[] build(final ReplayData data) {
        final ReplayHudState[] out = new ReplayHudState[data.size()];
        // An empty replay yields an empty array, which getState reports as null.
        if (out.length == 0) {
            return out;
        }

        double jumpX = 0.0D;
        double jumpY = 0.0D;
        double jumpZ = 0.0D;
        float jumpYaw = 0.0F;
        float preturn = 0.0F;
        float secondTurn = 0.0F;
        double landingX = 0.0D;
        double landingY = 0.0D;
        double landingZ = 0.0D;
        double hitX = 0.0D;
        double hitY = 0.0D;
        double hitZ = 0.0D;
        float hitYaw = 0.0F;
        double hitVelocityX = 0.0D;
        double hitVelocityZ = 0.0D;
        float last45 = 0.0F;
        double lastTurning = 0.0D;
        String lastInput = "";

        // Both lookback ticks start as tick 0, so on the first pass comparisons with previous see
        // no change.
        ReplayTick previous2 = data.getTick(0);
        ReplayTick previous = previous2;
        double previousVy = 0.0D;

        // Airtime of the current jump; reset to 0 at the end of any tick that ends on the ground,
        // so at the top of a tick it holds the count up to the previous tick.
        int timeSinceJump = 0;
        int lastTimeSinceJump = 0;
        boolean grindStarted = false;
        int grinds = 0;
        int blips = 0;
        double lastBlipHeight = 0.0D;
        // Yaw deltas for the first 12 airborne ticks, indexed by airtime.
        float[] turningAngles = new float[12];

        final TimingMachine timing = new TimingMachine();

        for (int i = 0; i < data.size(); i++) {
            final ReplayTick cur = data.getTick(i);
            // Called before timeSinceJump is updated, so the machine sees 0 exactly when the
            // previous tick ended on the ground, or on the first tick.
            timing.advance(cur, previous, previous2, timeSinceJump, previousVy);

            // A tick counts if either it or the previous tick is airborne, so the landing tick
            // also adds one; flying ticks never count.
            if (!previous.isOnGround() || !cur.isOnGround()) {
                if (!cur.isFlying()) {
                    timeSinceJump++;
                }
            }

            final double vx = i == 0 ? 0.0D : cur.getX() - previous.getX();
            final double vy = i == 0 ? 0.0D : cur.getY() - previous.getY();
            final double vz = i == 0 ? 0.0D : cur.getZ() - previous.getZ();
            final float turnDelta = i == 0 ? 0.0F : cur.getYaw() - previous.getYaw();

            // First airtime tick with the jump key held and no downward motion: records where and
            // facing which way the jump started.
            if (timeSinceJump == 1 && cur.isJumpDown() && vy >= 0.0D) {
                jumpX = cur.getX();
                jumpY = cur.getY();
                jumpZ = cur.getZ();
                jumpYaw = cur.getYaw();
                // Wrapped yaw change over the two ticks before the jump; yaw 170 then -170 gives
                // -340, wrapped to 20.
                preturn = i >= 2 ? wrapYaw(previous.getYaw() - previous2.getYaw()) : 0.0F;
                // A jump that leaves Y unchanged extends the grind chain or starts it at 1; a
                // non-flat jump clears the count only when no chain is open, and the chain flag
                // drops on any grounded tick.
                if (cur.getY() == previous.getY() && vy == 0.0D) {
                    grinds = grindStarted ? grinds + 1 : 1;
                    grindStarted = true;
                } else if (!grindStarted) {
                    grinds = 0;
                }

                // The state just written for the previous tick, whose airtime is that tick's value
                // before any ground reset.
                final ReplayHudState previousState = i > 0 ? out[i - 1] : null;
                final int previousAirtime = previousState == null ? 0 : previousState.getAirtime();
                final double previousVelocityY = i >= 2 ? previous.getY() - previous2.getY() : 0.0D;
                // A blip needs the previous tick grounded right after an airborne tick with no Y
                // change, a Y that is not a multiple of 1/64 (1.0 is, 1.01 is not), and prior
                // airtime above 1. Consecutive blip jumps accumulate; any other jump resets the
                // count.
                if (previous.isOnGround()
                        && i >= 2
                        && !previous2.isOnGround()
                        && previousVelocityY == 0.0D
                        && previous.getY() % 0.015625D != 0.0D
                        && previousAirtime > 1) {
                    blips++;
                    lastBlipHeight = previous.getY();
                } else {
                    blips = 0;
                }
            } else if (timeSinceJump == 2 && previousVy > 0.0D) {
                secondTurn = wrapYaw(cur.getYaw() - jumpYaw);
            }

            final boolean prevW = previous.isForwardDown();
            final boolean prevA = previous.isLeftDown();
            final boolean prevD = previous.isRightDown();
            final boolean curAD = cur.isLeftDown() != cur.isRightDown();
            final boolean curWS = cur.isForwardDown() != cur.isBackDown();
            // Previously W with both or neither of A/D, now exactly one of A/D and exactly one of
            // W/S, while airborne; stores the raw, unwrapped yaw delta of that tick.
            if (prevW && ((prevA && prevD) || (!prevA && !prevD)) && curAD && curWS && !cur.isOnGround()) {
                last45 = turnDelta;
            }

            // Keeps the latest nonzero yaw change, unwrapped, so it persists through ticks without
            // turning.
            if (i > 0 && cur.getYaw() != previous.getYaw()) {
                lastTurning = turnDelta;
            }

            // Only the first turningAngles.length airborne ticks are stored. Each state gets its own
            // copy, so it shows the angles as they stood at its tick.
            if (timeSinceJump >= 1 && timeSinceJump <= turningAngles.length) {
                // Slots are never cleared, so after a shorter jump the later slots still hold
                // values from an earlier, longer one.
                turningAngles[timeSinceJump - 1] = turnDelta;
            }

            // Landing values are the last airborne position; hit values are the first grounded
            // position with its yaw and horizontal velocity.
            if (i > 0 && cur.isOnGround() && !previous.isOnGround() && vy < 0.0D) {
                landingX = previous.getX();
                landingY = previous.getY();
                landingZ = previous.getZ();
                hitX = cur.getX();
                hitY = cur.getY();
                hitZ = cur.getZ();
                hitYaw = cur.getYaw();
                hitVelocityX = vx;
                hitVelocityZ = vz;
            }

            lastInput = movementString(cur);
            // Taken before the ground reset, so a landing tick still reports the jump's full
            // airtime.
            final int stateAirtime = timeSinceJump;
            // While grounded, lastTimeSinceJump keeps the last jump's airtime; while airborne, it
            // follows the live count.
            if (cur.isOnGround()) {
                if (timeSinceJump != 0) {
                    lastTimeSinceJump = timeSinceJump;
                }
                timeSinceJump = 0;
                grindStarted = false;
            } else {
                lastTimeSinceJump = timeSinceJump;
            }

            out[i] = new ReplayHudState(
                    cur,
                    vx,
                    vy,
                    vz,
                    stateAirtime,
                    lastTimeSinceJump,
                    jumpX,
                    jumpY,
                    jumpZ,
                    jumpYaw,
                    preturn,
                    secondTurn,
                    landingX,
                    landingY,
                    landingZ,
                    hitX,
                    hitY,
                    hitZ,
                    hitYaw,
                    hitVelocityX,
                    hitVelocityZ,
                    last45,
                    lastTurning,
                    lastInput,
                    timing.lastTiming,
                    timing.sidestep,
                    timing.sidestepTime,
                    blips,
                    grinds,
                    lastBlipHeight,
                    turningAngles.clone()
            );

            // Shift the two-tick lookback window for the next iteration.
            previous2 = previous;
            previous = cur;
            previousVy = vy;
        }

        return out;
    }

    /**
     * Keys are appended in W, A, S, D order, so forward plus right gives "WD"; it is empty when no
     * movement key is held.
     */
    private static String movementString(final ReplayTick tick) {
        final StringBuilder s = new StringBuilder(4);
        if (tick.isForwardDown()) s.append('W');
        if (tick.isLeftDown()) s.append('A');
        if (tick.isBackDown()) s.append('S');
        if (tick.isRightDown()) s.append('D');
        return s.toString();
    }

    /**
     * Java's % keeps the dividend's sign, so results land in [-180, 180]: 370 gives 10, 200 gives
     * -160, -200 gives 160, and -540 stays -180.
     */
    public static float wrapYaw(final float yaw) {
        float facing = yaw % 360.0F;
        if (facing > 180.0F) {
            facing -= 360.0F;
        } else if (facing < -180.0F) {
            facing += 360.0F;
        }
        return facing;
    }

    /**
     * -1 for left only, +1 for right only, 0 for both or neither.
     */
    private static int strafe(final ReplayTick tick) {
        int value = 0;
        if (tick.isLeftDown()) value--;
        if (tick.isRightDown()) value++;
        return value;
    }

    /**
     * build reads lastTiming, sidestep and sidestepTime after each advance, which must run once
     * per tick in order. A counter at -1 is idle, and 0 marks the tick its condition began.
     */
    private static final class TimingMachine {
        int lastJumpTime = -1;
        int lastGroundMoveTime = -1;
        int lastMoveTime = -1;
        int lastSprintTime = -1;
        /**
         * 0 or more while sneak is held, -1 on the first tick after release, -2 otherwise.
         */
        int lastSneakTime = -2;
        /**
         * While set, the label can only change from one Pessi value to another; cleared on a
         * grounded tick with no movement or jump key.
         */
        boolean locked = false;
        String lastTiming = "";
        int sidestep = 0;
        int sidestepTime = -1;

        void advance(
                final ReplayTick cur,
                final ReplayTick previous,
                final ReplayTick previous2,
                final int timeSinceJump,
                final double previousVy
        ) {
            final boolean anyMove = cur.isForwardDown()
                    || cur.isBackDown()
                    || cur.isLeftDown()
                    || cur.isRightDown();

            if (anyMove) {
                lastMoveTime++;
                lastGroundMoveTime++;
                // Movement began this tick while airborne after a jump press. The label is
                // lastJumpTime plus one, so a press followed by a first move on the very next tick
                // reads 0 and gives Max Pessi.
                if (lastJumpTime > -1 && lastMoveTime == 0 && timeSinceJump != 0
                        && (previousVy != 0.0D || !previous.isOnGround())
                        && (lastTiming.contains("Pessi") || !locked)) {
                    lastTiming = lastJumpTime + 1 == 1 ? "Max Pessi" : "Pessi " + (lastJumpTime + 1) + " ticks";
                    locked = true;
                }

                // When the previous tick was a landing, the ground-move count restarts at 0 on
                // this tick.
                if (previous.isOnGround() && !previous2.isOnGround()) {
                    lastGroundMoveTime = 0;
                }
            } else {
                lastMoveTime = -1;
                lastGroundMoveTime = -1;
            }

            if (cur.isJumpDown() && timeSinceJump == 0) {
                lastJumpTime = 0;
                // Jump pressed on the first tick of movement, or right after a landing, gives Jam.
                // It stays unlocked when forward is held without sprint, so a later sprint press
                // can turn it into FMM.
                if ((lastGroundMoveTime == 0 || lastMoveTime == 0) && !locked) {
                    lastTiming = "Jam";
                    if (cur.isSprintDown() || !cur.isForwardDown()) {
                        locked = true;
                    }
                } else if (lastGroundMoveTime > -1 && !locked && lastJumpTime == 0) {
                    if (lastSneakTime == -1) {
                        lastTiming = "Burst " + lastGroundMoveTime + " ticks";
                    } else if (lastSneakTime > -1) {
                        lastTiming = "Burstjam " + lastGroundMoveTime + " ticks";
                    } else {
                        lastTiming = "HH " + lastGroundMoveTime + " ticks";
                    }
                    locked = true;
                }
            } else if (!previous.isOnGround() && lastJumpTime > -1) {
                lastJumpTime++;
            } else {
                lastJumpTime = -1;
            }

            if (cur.isSneakDown()) {
                if (lastSneakTime == -2) {
                    lastSneakTime = 0;
                } else {
                    lastSneakTime++;
                }
            } else if (lastSneakTime == -1 || lastSneakTime == -2) {
                lastSneakTime = -2;
            } else {
                lastSneakTime = -1;
            }

            // Sprint counter runs while airborne once sprint is pressed. On its first tick it
            // upgrades an unlocked, forward-held Jam to FMM with the ticks since the jump press.
            if ((cur.isSprintDown() || lastSprintTime != -1) && !previous.isOnGround()) {
                lastSprintTime++;
                if (lastTiming.startsWith("Jam") && lastSprintTime == 0 && !locked && previous.isForwardDown() && lastJumpTime >= 1) {
                    lastTiming = lastJumpTime == 1 ? "Max FMM" : "FMM " + lastJumpTime + " ticks";
                    locked = true;
                }
            } else {
                lastSprintTime = -1;
            }

            // Releasing every key while grounded unlocks the label for the next jump.
            if (!cur.isForwardDown() && !cur.isBackDown() && !cur.isLeftDown() && !cur.isRightDown()
                    && !cur.isJumpDown() && cur.isOnGround()) {
                locked = false;
            }

            final int curStrafe = strafe(cur);
            final int prevStrafe = strafe(previous);
            // On the jump tick: releasing strafe now gives sidestep 0 at time 1, holding strafe
            // gives 1 at time 1, and no strafe leaves it pending at -1.
            if (cur.isJumpDown() && timeSinceJump == 0) {
                if (prevStrafe != 0 && curStrafe == 0) {
                    sidestepTime = 1;
                    sidestep = 0;
                } else if (curStrafe != 0) {
                    sidestepTime = 1;
                    sidestep = 1;
                } else {
                    sidestep = -1;
                    sidestepTime = 0;
                }
            } else if (timeSinceJump > 0) {
                if (sidestep == -1 && curStrafe != 0) {
                    sidestep = 0;
                    sidestepTime = timeSinceJump;
                }
                if (sidestepTime == timeSinceJump && curStrafe == 0 && sidestep == 0) {
                    sidestepTime++;
                }
            }

            // Caps the counters at 999 so long replays cannot grow them without bound.
            if (lastJumpTime > 999) {
                lastJumpTime = 999;
            }
            if (lastGroundMoveTime > 999) {
                lastGroundMoveTime = 999;
            }
            if (lastMoveTime > 999) {
                lastMoveTime = 999;
            }
            if (lastSprintTime > 999) {
                lastSprintTime = 999;
            }

        }
    }
}
