// Stand-in for the host's renderer (Minecraft): a vertex layout.
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
}
