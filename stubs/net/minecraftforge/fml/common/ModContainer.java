// Stand-in for the host (Forge): one entry of the loaded mod list.
package net.minecraftforge.fml.common;

public class ModContainer {
    private final String modId;
    private final String version;

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }
}
