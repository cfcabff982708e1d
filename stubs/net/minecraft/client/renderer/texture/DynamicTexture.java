// Stand-in for the host's renderer (Minecraft): a texture made from an image.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import org.lwjgl.opengl.GL11;

public class DynamicTexture {
    private int glTextureId;

    public DynamicTexture(BufferedImage image) {
        // Only an id is made; the image's pixels are never uploaded, unlike in the game.
        this.glTextureId = GL11.glGenTextures();
    }

    public void func_147631_c() {
        if (glTextureId != -1) {
            GL11.glDeleteTextures(glTextureId);
            glTextureId = -1;
        }
    }
}
