/*
 * A client-side player entity that serves only as a render viewpoint. It is flagged and sized at
 * construction and reports a fixed eye height of 1.62. It moves only through applyPose, which sets
 * previous and current positions and angles to the same values and zeroes motion and several float
 * fields. As a result, nothing shifts between pose updates.
 */
package com.valrenia.localreplay.replay.camera;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.math.Vec3d;

final class ReplayCameraEntity extends EntityOtherPlayerMP {
    private static final float REPLAY_EYE_HEIGHT = 1.62F;

    /**
     * Zeroes the same six float fields that applyPose resets later, so they start out equal to
     * their per-pose values.
     */
    ReplayCameraEntity(WorldClient world, GameProfile profile) {
        super(world, profile);
        this.field_70145_X = true;
        this.func_82142_c(true);
        this.func_70105_a(0.6F, 1.8F);
        this.field_70140_Q = 0.0F;
        this.field_70141_P = 0.0F;
        this.field_71109_bG = 0.0F;
        this.field_71107_bF = 0.0F;
        this.field_70726_aT = 0.0F;
        this.field_70727_aS = 0.0F;
    }

    @Override
    public float func_70047_e() {
        return REPLAY_EYE_HEIGHT;
    }

    @Override
    public Vec3d func_174824_e(float partialTicks) {
        // Blends linearly from the previous to the current position. For example, previous x 10,
        // current x 12 and partialTicks 0.5 give 11, and y adds 1.62 on top. Because applyPose
        // sets both positions to the same point, the result equals the pose for any partialTicks.
        double x = this.field_70169_q + (this.field_70165_t - this.field_70169_q) * partialTicks;
        double y = this.field_70167_r + (this.field_70163_u - this.field_70167_r) * partialTicks + REPLAY_EYE_HEIGHT;
        double z = this.field_70166_s + (this.field_70161_v - this.field_70166_s) * partialTicks;
        return new Vec3d(x, y, z);
    }

    void applyPose(double x, double feetY, double z, float yaw, float pitch) {
        // The previous and last-tick position fields are overwritten after func_70107_b, so
        // interpolation between frames has nothing to blend.
        this.func_70107_b(x, feetY, z);
        this.field_70169_q = x;
        this.field_70167_r = feetY;
        this.field_70166_s = z;
        this.field_70142_S = x;
        this.field_70137_T = feetY;
        this.field_70136_U = z;

        // Yaw goes into all six rotation fields and pitch into both of its fields, so current and
        // previous values always agree.
        this.field_70177_z = yaw;
        this.field_70126_B = yaw;
        this.field_70759_as = yaw;
        this.field_70758_at = yaw;
        this.field_70761_aq = yaw;
        this.field_70760_ar = yaw;

        this.field_70125_A = pitch;
        this.field_70127_C = pitch;

        this.field_70140_Q = 0.0F;
        this.field_70141_P = 0.0F;
        this.field_71109_bG = 0.0F;
        this.field_71107_bF = 0.0F;
        this.field_70726_aT = 0.0F;
        this.field_70727_aS = 0.0F;
        this.field_70159_w = 0.0D;
        this.field_70181_x = 0.0D;
        this.field_70179_y = 0.0D;
        this.field_70143_R = 0.0F;
    }
}
