/*
 * Immutable description of one replay file. The constructor rejects a null path, a non-positive
 * format version or tick count, blank version strings and a negative creation time, then stores
 * normalized values that the getters return unchanged.
 */
package com.valrenia.localreplay.replay.io;

import java.nio.file.Path;

public final class ReplayFileSummary {
    private final Path path;
    private final int formatVersion;
    private final String minecraftVersion;
    private final String modVersion;
    private final long createdAtEpochMillis;
    private final int tickCount;

    /**
     * Every check runs before any field is set, so a bad argument throws IllegalArgumentException
     * and no partly built summary exists. The path is made absolute and then normalized, so
     * "./a/../r.bin" resolves to r.bin in the working directory. Both version strings are stored
     * trimmed.
     */
    public ReplayFileSummary(
            Path path,
            int formatVersion,
            String minecraftVersion,
            String modVersion,
            long createdAtEpochMillis,
            int tickCount
    ) {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null");
        }
        if (formatVersion <= 0) {
            throw new IllegalArgumentException("formatVersion must be positive");
        }
        if (minecraftVersion == null || minecraftVersion.trim().isEmpty()) {
            throw new IllegalArgumentException("minecraftVersion cannot be blank");
        }
        if (modVersion == null || modVersion.trim().isEmpty()) {
            throw new IllegalArgumentException("modVersion cannot be blank");
        }
        if (createdAtEpochMillis < 0L) {
            throw new IllegalArgumentException("createdAtEpochMillis cannot be negative");
        }
        if (tickCount <= 0) {
            throw new IllegalArgumentException("tickCount must be positive");
        }
        this.path = path.toAbsolutePath().normalize();
        this.formatVersion = formatVersion;
        this.minecraftVersion = minecraftVersion.trim();
        this.modVersion = modVersion.trim();
        this.createdAtEpochMillis = createdAtEpochMillis;
        this.tickCount = tickCount;
    }

    public Path getPath() {
        return path;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public String getModVersion() {
        return modVersion;
    }

    public long getCreatedAtEpochMillis() {
        return createdAtEpochMillis;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Assumes 20 ticks per second. Since tickCount is positive, the result is always above zero;
     * for example, 600 ticks gives 30.0 seconds.
     */
    public double getDurationSeconds() {
        return tickCount / 20.0D;
    }
}
