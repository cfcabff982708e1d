// Stand-in for the host (Forge): one entry of the loaded mod list.
package net.minecraftforge.fml.common;

public class ModContainer {
    private final String version;

    public ModContainer(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
