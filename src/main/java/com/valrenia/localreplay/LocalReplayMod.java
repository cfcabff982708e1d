/*
 * Sets up the client-only mod during Forge pre-initialization and exposes the objects it builds
 * through static getters. preInit first finds the game directory from the config directory, then
 * prepares the mod's paths and loads the config. It then registers key bindings and builds the
 * font manager, renderer, recorder, controller and event handler in dependency order, registering
 * the handler on the Forge event bus last. The recorder and controller receive a reference to
 * getConfig rather than the config object itself, so each call they make returns whatever
 * setConfig last stored. Every static field stays null until preInit has run.
 */
package com.valrenia.localreplay;

import com.valrenia.localreplay.client.ClientEventHandler;
import com.valrenia.localreplay.config.ConfigManager;
import com.valrenia.localreplay.config.LocalReplayConfig;
import com.valrenia.localreplay.gui.font.FontManager;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.input.LocalReplayKeyBindings;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.record.ReplayRecorder;
import com.valrenia.localreplay.util.LocalReplayPaths;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.apache.logging.log4j.Logger;

/**
 * clientSideOnly keeps Forge from loading the mod on a dedicated server, and
 * acceptableRemoteVersions "*" lets the client join servers whether or not they have it.
 */
@Mod(modid = LocalReplayMod.MOD_ID,
        name = LocalReplayMod.NAME,
        version = LocalReplayMod.VERSION,
        acceptedMinecraftVersions = "[1.12.2]",
        acceptableRemoteVersions = "*",
        clientSideOnly = true)
public final class LocalReplayMod {
    public static final String MOD_ID = "localreplay";
    public static final String NAME = "Local Replay";
    public static final String VERSION = "0.1.0";
    public static final String MINECRAFT_VERSION = "1.12.2";
    public static final String AUTHOR = "example-author";

    /**
     * Each of these is assigned once in preInit; calling a getter earlier returns null.
     */
    private static Logger logger;
    private static LocalReplayPaths paths;
    private static ConfigManager configManager;
    /**
     * The only field changed after preInit, by setConfig.
     */
    private static LocalReplayConfig config;
    private static ReplayRecorder replayRecorder;
    private static FontManager fontManager;
    private static TrueTypeRenderer trueTypeRenderer;
    private static ReplayController replayController;
    private static ClientEventHandler clientEventHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        logger = event.getModLog();
        // The path is normalized and made absolute so that getParent resolves a real directory;
        // for example, "<game>/config" gives "<game>".
        Path configDirectory = event.getModConfigurationDirectory().toPath().toAbsolutePath().normalize();
        Path minecraftDirectory = configDirectory.getParent();
        // A config directory at the filesystem root has no parent, so the config directory itself
        // is used as the base.
        if (minecraftDirectory == null) {
            minecraftDirectory = configDirectory;
        }

        try {
            paths = LocalReplayPaths.initialize(minecraftDirectory);
        } catch (IOException exception) {
            logger.error("Failed to initialize Local Replay directories. File features may be unavailable.", exception);
            paths = LocalReplayPaths.unchecked(minecraftDirectory);
        }

        // Must follow the path setup because the config file location comes from paths; load
        // writes defaults when the file is absent.
        configManager = new ConfigManager(paths.getConfigFile(), logger);
        config = configManager.load();

        LocalReplayKeyBindings.register();

        Minecraft minecraft = Minecraft.func_71410_x();
        // Construction order matters: the renderer takes fontManager, the controller takes the
        // recorder, and the event handler takes both the recorder and the controller.
        fontManager = new FontManager(minecraft, logger);
        trueTypeRenderer = new TrueTypeRenderer(minecraft, fontManager);
        replayRecorder = new ReplayRecorder(minecraft, LocalReplayMod::getConfig, logger);
        replayController = new ReplayController(minecraft, replayRecorder, LocalReplayMod::getConfig, logger);
        clientEventHandler = new ClientEventHandler(minecraft, replayRecorder, replayController, logger);
        // Registered last, so no event can reach the handler before every object it uses exists.
        MinecraftForge.EVENT_BUS.register(clientEventHandler);

        logger.info(
                "Local Replay initialized. Recording={}, replayLength={}s, interpolation={}, decimalPlaces={}",
                config.isRecording(),
                config.getReplayLengthSeconds(),
                config.isInterpolation(),
                config.getDecimalPlaces()
        );
    }

    public static Logger getLogger() {
        return logger;
    }

    public static LocalReplayPaths getPaths() {
        return paths;
    }

    public static ConfigManager getConfigManager() {
        return configManager;
    }

    public static LocalReplayConfig getConfig() {
        return config;
    }

    public static FontManager getFontManager() {
        return fontManager;
    }

    public static TrueTypeRenderer getTrueTypeRenderer() {
        return trueTypeRenderer;
    }

    public static ReplayRecorder getReplayRecorder() {
        return replayRecorder;
    }

    public static ReplayController getReplayController() {
        return replayController;
    }

    public static ClientEventHandler getClientEventHandler() {
        return clientEventHandler;
    }

    /**
     * Rejecting null keeps getConfig non-null after preInit. Nothing is written to disk here;
     * persisting is a separate ConfigManager.save call.
     */
    public static void setConfig(LocalReplayConfig newConfig) {
        if (newConfig == null) {
            throw new IllegalArgumentException("newConfig cannot be null");
        }
        config = newConfig;
    }
}
