// Stand-in for the host (Forge): the mod list, and loading a mod class as Forge does (its @Mod
// annotation enters it in the list, its @Mod.EventHandler methods get the pre-init event).
package net.minecraftforge.fml.common;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class Loader {
    private static final Loader INSTANCE = new Loader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<String, ModContainer>();

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modId) {
        return INSTANCE.mods.containsKey(modId);
    }

    public Map<String, ModContainer> getIndexedModList() {
        // The live map is returned here; Forge returns an immutable copy.
        return mods;
    }

    /**
     * Marks another mod as installed.
     */
    public void addMod(String modId, String version) {
        mods.put(modId, new ModContainer(version));
    }

    /**
     * Empties the mod list, as a new game process starts with none.
     */
    public void reset() {
        mods.clear();
    }

    public Object loadMod(Class<?> modClass, File gameDirectory) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        addMod(mod.modid(), mod.version());
        Object instance = modClass.getDeclaredConstructor().newInstance();
        FMLPreInitializationEvent event = new FMLPreInitializationEvent(mod.modid(), new File(gameDirectory, "config"));
        for (Method method : modClass.getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(instance, event);
            }
        }
        return instance;
    }
}
