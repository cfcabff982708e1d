// Stand-in for the host (Minecraft): the local player. Its update reads the movement keys, posts
// the input for mods, then makes a plain move: walking or sprinting along its yaw, jumping and
// falling onto the floor at y = 64. The motion fields hold the tick's move.
package net.minecraft.client.entity;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.MovementInput;
import net.minecraft.world.World;
import net.minecraftforge.client.event.InputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class EntityPlayerSP extends EntityPlayer {
    public static final double FLOOR_Y = 64.0D;
    public static final double WALK_SPEED = 0.2158D;
    public static final double SPRINT_SPEED = 0.2806D;

    public MovementInput field_71158_b = new MovementInput();
    private final GameSettings settings;
    private double verticalVelocity;

    public EntityPlayerSP(World world, GameSettings settings) {
        // The profile is always named Player here, while Minecraft's local player takes its
        // profile from the login session.
        super(world, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        this.settings = settings;
        func_70107_b(0.0D, FLOOR_Y, 0.0D);
        field_70122_E = true;
        updatePreviousPosition();
    }

    /**
     * Here each tick sets its move outright, with no momentum, block collision or sneak slowdown;
     * Minecraft's player carries motion over between ticks with friction and scales its input to
     * 0.3 while sneaking.
     */
    public void onUpdate() {
        updatePreviousPosition();
        if (func_110143_aJ() <= 0.0F) {
            return;
        }
        MovementInput input = field_71158_b;
        input.field_187255_c = settings.field_74351_w.func_151470_d();
        input.field_187256_d = settings.field_74368_y.func_151470_d();
        input.field_187257_e = settings.field_74370_x.func_151470_d();
        input.field_187258_f = settings.field_74366_z.func_151470_d();
        input.field_78901_c = settings.field_74314_A.func_151470_d();
        input.field_78899_d = settings.field_74311_E.func_151470_d();
        input.field_192832_b = (input.field_187255_c ? 1.0F : 0.0F) - (input.field_187256_d ? 1.0F : 0.0F);
        input.field_78902_a = (input.field_187257_e ? 1.0F : 0.0F) - (input.field_187258_f ? 1.0F : 0.0F);
        MinecraftForge.EVENT_BUS.post(new InputUpdateEvent(this, input));

        setSprinting(settings.field_151444_V.func_151470_d() && input.field_192832_b > 0.0F);
        double speed = func_70051_ag() ? SPRINT_SPEED : WALK_SPEED;
        double forward = input.field_192832_b;
        double strafe = input.field_78902_a;
        double length = Math.max(1.0D, Math.sqrt(forward * forward + strafe * strafe));
        forward = forward / length * speed;
        strafe = strafe / length * speed;
        double yaw = Math.toRadians(field_70177_z);
        double dx = strafe * Math.cos(yaw) - forward * Math.sin(yaw);
        double dz = forward * Math.cos(yaw) + strafe * Math.sin(yaw);

        if (input.field_78901_c && field_70122_E) {
            verticalVelocity = 0.42D;
        }
        double y = field_70163_u + verticalVelocity;
        if (y <= FLOOR_Y) {
            y = FLOOR_Y;
            verticalVelocity = 0.0D;
            field_70122_E = true;
        } else {
            field_70122_E = false;
            verticalVelocity = (verticalVelocity - 0.08D) * 0.98D;
        }
        field_70159_w = dx;
        field_70181_x = y - field_70163_u;
        field_70179_y = dz;
        func_70107_b(field_70165_t + dx, y, field_70161_v + dz);
    }

    private void updatePreviousPosition() {
        field_70169_q = field_70142_S = field_70165_t;
        field_70167_r = field_70137_T = field_70163_u;
        field_70166_s = field_70136_U = field_70161_v;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
    }
}
