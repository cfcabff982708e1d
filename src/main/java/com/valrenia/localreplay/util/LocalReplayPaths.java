/*
 * Derives a fixed directory layout under a given base directory: a root folder holding a replays
 * folder and a config folder, with the JSON config file path inside the config folder. All paths
 * are computed once from an absolute, normalized base and stored in final fields. initialize also
 * creates the three directories, while unchecked only computes paths and creates nothing; the
 * config file itself is never created here.
 */
package com.valrenia.localreplay.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalReplayPaths {
    public static final String ROOT_DIRECTORY_NAME = "LocalReplay";
    public static final String REPLAYS_DIRECTORY_NAME = "replays";
    public static final String CONFIG_DIRECTORY_NAME = "config";
    public static final String CONFIG_FILE_NAME = "localreplay.json";

    private final Path rootDirectory;
    private final Path replaysDirectory;
    private final Path configDirectory;
    private final Path configFile;

    private LocalReplayPaths(Path minecraftDirectory) {
        this.rootDirectory = minecraftDirectory.resolve(ROOT_DIRECTORY_NAME);
        this.replaysDirectory = this.rootDirectory.resolve(REPLAYS_DIRECTORY_NAME);
        this.configDirectory = this.rootDirectory.resolve(CONFIG_DIRECTORY_NAME);
        this.configFile = this.configDirectory.resolve(CONFIG_FILE_NAME);
    }

    /**
     * Files.createDirectories succeeds when a directory already exists, so repeated calls on the
     * same base are harmless.
     */
    public static LocalReplayPaths initialize(Path minecraftDirectory) throws IOException {
        LocalReplayPaths paths = unchecked(minecraftDirectory);
        Files.createDirectories(paths.rootDirectory);
        Files.createDirectories(paths.replaysDirectory);
        Files.createDirectories(paths.configDirectory);
        return paths;
    }

    public static LocalReplayPaths unchecked(Path minecraftDirectory) {
        if (minecraftDirectory == null) {
            throw new IllegalArgumentException("minecraftDirectory cannot be null");
        }

        // For example, a relative base "game/../run" becomes "<working dir>/run", so every derived
        // path is absolute.
        return new LocalReplayPaths(minecraftDirectory.toAbsolutePath().normalize());
    }

    public Path getRootDirectory() {
        return this.rootDirectory;
    }

    public Path getReplaysDirectory() {
        return this.replaysDirectory;
    }

    public Path getConfigDirectory() {
        return this.configDirectory;
    }

    public Path getConfigFile() {
        return this.configFile;
    }
}
