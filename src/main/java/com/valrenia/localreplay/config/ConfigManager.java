/*
 * Reads and writes LocalReplayConfig as pretty-printed UTF-8 JSON at one path. load creates the
 * file with defaults when it is missing. It repairs out-of-range values through normalize and
 * writes the repaired copy back. On any read or parse failure it returns fresh defaults and leaves
 * the broken file untouched. save writes a sibling .tmp file and moves it over the target,
 * atomically where the file system allows, so the real file is replaced in one step and not
 * written in place.
 */
package com.valrenia.localreplay.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.Logger;

/**
 * Loads and saves the mod-scoped JSON configuration via a temporary file.
 */
public final class ConfigManager {
    private final Path configFile;
    private final Logger logger;
    private final Gson gson;

    public ConfigManager(Path configFile, Logger logger) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile cannot be null");
        }
        this.configFile = configFile;
        this.logger = logger;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    public LocalReplayConfig load() {
        // A directory at this path also lands here. The defaults are returned even if save reports
        // false.
        if (!Files.isRegularFile(configFile)) {
            LocalReplayConfig defaults = LocalReplayConfig.defaults();
            save(defaults);
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            LocalReplayConfig loaded = gson.fromJson(reader, LocalReplayConfig.class);
            // Gson returns null for an empty file; throwing sends it to the catch, which returns
            // defaults.
            if (loaded == null) {
                throw new IllegalStateException("Config root was null");
            }

            boolean repaired = loaded.normalize();
            if (repaired) {
                warn("Invalid Local Replay config values were reset to defaults.", null);
                save(loaded);
            }
            return loaded;
        } catch (IOException | RuntimeException exception) {
            warn("Failed to load Local Replay config. Defaults will be used.", exception);
            return LocalReplayConfig.defaults();
        }
    }

    public boolean save(LocalReplayConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config cannot be null");
        }
        // Normalizing first keeps invalid values off disk; note that this changes the caller's
        // object.
        config.normalize();

        Path parent = configFile.getParent();
        // For example, settings.json is written through settings.json.tmp in the same directory,
        // so the move stays on one file system.
        Path tempFile = configFile.resolveSibling(configFile.getFileName().toString() + ".tmp");
        try {
            if (parent != null) {
                Files.createDirectories(parent);
            }

            try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                gson.toJson(config, writer);
            }

            moveReplacing(tempFile, configFile);
            return true;
        } catch (IOException exception) {
            warn("Failed to save Local Replay config.", exception);
            try {
                // Removes a half-written temp file; a failure here is swallowed so the method
                // still returns false.
                Files.deleteIfExists(tempFile);
            } catch (IOException cleanupFailure) {
                // The original save failure is already reported above.
            }
            return false;
        }
    }

    public Path getConfigFile() {
        return configFile;
    }

    private static void moveReplacing(Path source, Path target) throws IOException {
        try {
            // Tries an atomic replace first and falls back to a plain replacing move where atomic
            // moves are not supported.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void warn(String message, Throwable throwable) {
        if (logger == null) {
            return;
        }
        if (throwable == null) {
            logger.warn(message);
        } else {
            logger.warn(message, throwable);
        }
    }
}
