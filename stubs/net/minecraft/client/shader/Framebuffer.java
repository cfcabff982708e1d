// Stand-in for the host's renderer (Minecraft): the frame the world is drawn into.
package net.minecraft.client.shader;

public class Framebuffer {
    public int field_147621_c;
    public int field_147618_d;

    /**
     * Unlike the real framebuffer, this creates no GL objects.
     */
    public Framebuffer(int width, int height) {
        this.field_147621_c = width;
        this.field_147618_d = height;
    }
}
