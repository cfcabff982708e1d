// Stand-in for the host (Minecraft): a living entity's health, head and body rotation and movement.
package net.minecraft.entity;

import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    public float field_70759_as;
    public float field_70758_at;
    public float field_70761_aq;
    public float field_70760_ar;
    public float field_70726_aT;
    public float field_70727_aS;
    public float field_191988_bg;
    public float field_70702_br;
    protected boolean jumping;
    private boolean sprinting;
    private float health = 20.0F;

    public EntityLivingBase(World world) {
        super(world);
    }

    public float func_110143_aJ() {
        return health;
    }

    /**
     * No clamping here, unlike Minecraft, which keeps health between zero and the maximum health.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    public void func_70637_d(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean func_70051_ag() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }
}
