/*
 * Precomputes a per-tick table of movement statistics for a replay, so a HUD can look up any tick
 * directly instead of replaying from the start. The constructor runs build, which walks the ticks
 * in forward order. Each State is derived from the current and previous ReplayTick plus the
 * previous one or two States, so every value depends on all earlier ticks. getState then only
 * indexes the finished array. PosAndAngle and Blip are immutable records that State carries
 * forward until they are replaced.
 */
package com.valrenia.localreplay.replay.hud.mpk2;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.hud.ReplayHudTimeline;

final class Mpk2ReplayTimeline {
    private final State[] states;

    Mpk2ReplayTimeline(ReplayData data) {
        if (data == null)
            throw new IllegalArgumentException("data cannot be null");
        this.states = build(data);
    }

    /**
     * Returns null only for a replay with no ticks; out-of-range indices are clamped rather than
     * rejected, e.g. with 10 ticks, -5 gives tick 0 and 1000 gives tick 9.
     */
    State getState(int tickIndex) {
        if (this.states.length == 0)
            return null;
        int clamped = Math.max(0, Math.min(tickIndex, this.states.length - 1));
        return this.states[clamped];
    }

    private static State[] build(ReplayData data) {
        State[] out = new State[data.size()];
        if (out.length == 0)
            return out;
        for (int i = 0; i < data.size(); i++) {
            ReplayTick cur = data.getTick(i);
            // The first tick has no predecessor to compare with, so it gets the zeroed initial
            // state.
            if (i == 0) {
                out[i] = State.initial(cur);
                continue;
            }
            ReplayTick prevTick = data.getTick(i - 1);
            State prev = out[i - 1];
            State prevPrev = (i >= 2) ? out[i - 2] : null;
            // Airtime grows by one on each tick that follows an airborne tick, unless the current
            // tick is flying; otherwise it carries over unchanged.
            int airtime = (!prevTick.isOnGround() && !cur.isFlying()) ? (prev.airtime + 1) : prev.airtime;
            // Leaving the ground overrides the count above and restarts it at 1.
            if (prevTick.isOnGround() && !cur.isOnGround())
                airtime = 1;
            // While jump is held, a cooldown above 1 counts down, and a jump is only recognised on
            // a takeoff tick when the cooldown is 1 or 0. A jump then sets the cooldown to 10;
            // releasing jump resets it to 0.
            int jumpCooldown = prev.jumpCooldown;
            boolean jumpTick = false;
            if (cur.isJumpDown()) {
                if (jumpCooldown > 1) {
                    jumpCooldown--;
                } else if (!cur.isOnGround() && prevTick.isOnGround()) {
                    jumpTick = true;
                    jumpCooldown = 10;
                }
            } else {
                jumpCooldown = 0;
            }
            boolean landTick = (!prevTick.isOnGround() && cur.isOnGround());
            // Records the last airborne position (the previous tick) with the landing tick's
            // angles.
            PosAndAngle lastLanding = landTick ? new PosAndAngle(prevTick.getX(), prevTick.getY(), prevTick.getZ(), cur.getYaw(), cur.getPitch())
                    : prev.lastLanding;
            // Keyed on prev.landTick, so this is set one tick after landing and stores the landing
            // tick's own position.
            PosAndAngle lastHit = prev.landTick ? new PosAndAngle(prevTick.getX(), prevTick.getY(), prevTick.getZ(), cur.getYaw(), cur.getPitch())
                    : prev.lastHit;
            // The jump position is the last on-ground tick before takeoff.
            PosAndAngle lastJump = jumpTick ? new PosAndAngle(prevTick.getX(), prevTick.getY(), prevTick.getZ(), cur.getYaw(), cur.getPitch())
                    : prev.lastJump;
            // A zero change is stored as null, and the getters turn it back into 0.
            Float deltaYaw = cur.getYaw() - prevTick.getYaw();
            if (deltaYaw == 0.0F)
                deltaYaw = null;
            Float deltaPitch = cur.getPitch() - prevTick.getPitch();
            if (deltaPitch == 0.0F)
                deltaPitch = null;
            Float last45 = prev.last45;
            // Captures the yaw change on the tick right after a jump tick, when sideways input
            // starts on that tick.
            if (prev.jumpTick && !isMovingSideways(prevTick) && isMovingSideways(cur))
                last45 = deltaYaw;
            int grinds = prev.grinds;
            // a jump that keeps the same height with the resting on-ground vertical motion
            boolean grindTick = (jumpTick && cur.getY() == prevTick.getY() && cur.getMotionY() == -0.0784000015258789D);
            if (grindTick)
                grinds = (prevPrev != null && prevPrev.grindTick) ? (prev.grinds + 1) : 1;
            Blip lastBlip = prev.lastBlip;
            // A blip is a landing at the same Y as the previous tick, when the previous tick was
            // not a jump. Consecutive blips chain: land-blip gives (1,1), the player goes
            // airborne, and the next blip landing gives (2,2).
            if (cur.isOnGround() && !prevTick.isOnGround() && cur.getY() == prevTick.getY() && !prev.jumpTick) {
                lastBlip = (lastBlip == null) ? new Blip(1, 1, cur.getX(), cur.getY(), cur.getZ())
                        : new Blip(lastBlip.chainedBlips + 1, lastBlip.chainedBlips + 1, cur.getX(), cur.getY(), cur.getZ());
            } else if (cur.isOnGround() && lastBlip != null) {
                lastBlip = new Blip(0, lastBlip.lastChainedBlips, lastBlip.x, lastBlip.y, lastBlip.z);
            }
            int sidestep = prev.sidestep;
            boolean wadStart = prev.wadStart;
            // On a jump tick with no sideways key, a straight-jump start is armed. If the previous
            // tick had no sideways key either, sidestep is reset to -1. A jump with sideways input
            // scores 0 only if the direction flipped from the previous tick.
            if (jumpTick) {
                wadStart = !isMovingSideways(cur);
                if (wadStart) {
                    if (!isMovingSideways(prevTick))
                        sidestep = -1;
                } else {
                    sidestep = hasSwappedSidewaysDirection(prevTick, cur) ? 0 : -1;
                }
            } else if (wadStart && isMovingSideways(cur) && prev.airtime != airtime) {
                sidestep = prev.airtime;
                wadStart = false;
            }
            Float preturn = null;
            // Stays null until there are two earlier states. On a jump tick it takes the yaw
            // change from two ticks back; otherwise it carries over.
            if (prevPrev != null)
                preturn = jumpTick ? prevPrev.deltaYaw : prev.preturn;
            out[i] = new State(cur, airtime, jumpCooldown, jumpTick, landTick, grindTick, grinds, lastLanding, lastHit, lastJump, lastBlip,
                    deltaYaw, deltaPitch, last45, preturn, sidestep, wadStart);
        }
        return out;
    }

    private static boolean isMovingSideways(ReplayTick tick) {
        // True when exactly one of left or right is held.
        return (tick.isLeftDown() ^ tick.isRightDown());
    }

    private static int sidewaysDirection(ReplayTick tick) {
        // -1 for left, +1 for right, 0 when both or neither are held.
        int direction = 0;
        if (tick.isLeftDown())
            direction--;
        if (tick.isRightDown())
            direction++;
        return direction;
    }

    private static boolean hasSwappedSidewaysDirection(ReplayTick before, ReplayTick after) {
        int beforeDirection = sidewaysDirection(before);
        // A swap needs a single direction before and the opposite single direction after; both or
        // neither before never counts.
        return (beforeDirection != 0 && beforeDirection == -sidewaysDirection(after));
    }

    /**
     * Immutable snapshot for one tick. Null Float fields mean no change or not yet known, and some
     * getters report these as 0.
     */
    static final class State {
        private final ReplayTick tick;
        private final int airtime;
        private final int jumpCooldown;
        private final boolean jumpTick;
        private final boolean landTick;
        private final boolean grindTick;
        private final int grinds;
        private final PosAndAngle lastLanding;
        private final PosAndAngle lastHit;
        private final PosAndAngle lastJump;
        private final Blip lastBlip;
        private final Float deltaYaw;
        private final Float deltaPitch;
        private final Float last45;
        private final Float preturn;
        private final int sidestep;
        private final boolean wadStart;
        State(ReplayTick tick, int airtime, int jumpCooldown, boolean jumpTick, boolean landTick, boolean grindTick, int grinds, PosAndAngle lastLanding, PosAndAngle lastHit, PosAndAngle lastJump, Blip lastBlip, Float deltaYaw, Float deltaPitch, Float last45, Float preturn, int sidestep, boolean wadStart) {
            this.tick = tick;
            this.airtime = airtime;
            this.jumpCooldown = jumpCooldown;
            this.jumpTick = jumpTick;
            this.landTick = landTick;
            this.grindTick = grindTick;
            this.grinds = grinds;
            this.lastLanding = lastLanding;
            this.lastHit = lastHit;
            this.lastJump = lastJump;
            this.lastBlip = lastBlip;
            this.deltaYaw = deltaYaw;
            this.deltaPitch = deltaPitch;
            this.last45 = last45;
            this.preturn = preturn;
            this.sidestep = sidestep;
            this.wadStart = wadStart;
        }

        static State initial(ReplayTick tick) {
            return new State(tick, 0, 0, false, false, false, 0, null, null, null, null, null, null, null, null, -1, false);
        }

        ReplayTick getTick() { return this.tick; }
        int getAirtime() { return this.airtime; }
        boolean isJumpTick() { return this.jumpTick; }
        int getGrinds() { return this.grinds; }
        PosAndAngle getLastLanding() { return this.lastLanding; }
        PosAndAngle getLastHit() { return this.lastHit; }
        PosAndAngle getLastJump() { return this.lastJump; }
        Blip getLastBlip() { return this.lastBlip; }
        float getDeltaYaw() { return (this.deltaYaw == null) ? 0.0F : this.deltaYaw; }
        float getDeltaPitch() { return (this.deltaPitch == null) ? 0.0F : this.deltaPitch; }
        Float getLast45() { return this.last45; }
        float getPreturn() { return (this.preturn == null) ? 0.0F : this.preturn; }

        String getLastSidestep() {
            // -1, 0 and 1 have fixed labels; any other value is shown with its tick count, e.g. 3
            // gives "WAD 3t".
            switch (this.sidestep) {
                case -1: return "None";
                case 0: return "WDWA";
                case 1: return "WAD";
            }
            return "WAD " + this.sidestep + "t";
        }
    }

    static final class PosAndAngle {
        final double x;
        final double y;
        final double z;
        final float trueYaw;
        final float truePitch;

        final float yaw;

        final float pitch;

        /**
         * Keeps the raw angles and also a wrapped copy of each, both passed through
         * ReplayHudTimeline.wrapYaw.
         */
        PosAndAngle(double x, double y, double z, float trueYaw, float truePitch) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.trueYaw = trueYaw;
            this.truePitch = truePitch;
            this.yaw = ReplayHudTimeline.wrapYaw(trueYaw);
            this.pitch = ReplayHudTimeline.wrapYaw(truePitch);
        }
    }

    /**
     * chainedBlips is the current run and drops to 0 on the next ground tick; lastChainedBlips
     * keeps the length of the most recent run.
     */
    static final class Blip {
        final int chainedBlips;
        final int lastChainedBlips;
        final double x;
        final double y;
        final double z;
        Blip(int chainedBlips, int lastChainedBlips, double x, double y, double z) {
            this.chainedBlips = chainedBlips;
            this.lastChainedBlips = lastChainedBlips;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
