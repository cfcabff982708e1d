// Stand-in for the host's renderer (Minecraft): registers dynamic textures by name; binding draws
// nothing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> dynamicTextureCounts = new HashMap<String, Integer>();

    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        int count = dynamicTextureCounts.merge(name, 1, Integer::sum);
        // Names only; the game also loads and keeps the texture under this name.
        return new ResourceLocation(String.format("dynamic/%s_%d", name, count));
    }

    public void func_110577_a(ResourceLocation location) {
    }
}
