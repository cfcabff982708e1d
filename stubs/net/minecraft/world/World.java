// Stand-in for the host (Minecraft): a world, holding nothing the mod reads.
package net.minecraft.world;

public class World {
}
