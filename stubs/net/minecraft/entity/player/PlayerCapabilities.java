// Stand-in for the host (Minecraft): what a player may do, here whether it is flying.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    public boolean field_75100_b;
}
