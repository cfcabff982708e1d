// Stand-in for the host (Minecraft): the name of a game resource such as a texture.
package net.minecraft.util;

public class ResourceLocation {
    private final String path;

    public ResourceLocation(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Gives the path as passed; the real one adds the domain, minecraft: by default.
        return path;
    }
}
