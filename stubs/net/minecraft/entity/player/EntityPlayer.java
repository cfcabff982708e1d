// Stand-in for the host (Minecraft): a player, with its capabilities and camera bob.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    public float field_71109_bG;
    public float field_71107_bF;
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public EntityPlayer(World world, GameProfile profile) {
        super(world);
    }

    @Override
    public float func_70047_e() {
        // Fixed here; the real eye height drops while sneaking.
        return 1.62F;
    }
}
