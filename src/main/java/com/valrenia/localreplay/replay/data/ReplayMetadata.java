/*
 * Immutable header values of one replay, stored exactly as passed; only the recorded key bindings
 * are checked, so the version strings may be null and the numbers may hold any value.
 */
package com.valrenia.localreplay.replay.data;

/**
 * Header of one replay: format, versions, creation time, tick count and the recorded key names.
 */
public final class ReplayMetadata {
    private final int formatVersion;
    private final String minecraftVersion;
    private final String modVersion;
    private final long createdAtEpochMillis;
    private final int tickCount;
    private final ReplayKeyBindings recordedKeyBindings;

    public ReplayMetadata(int formatVersion, String minecraftVersion, String modVersion, long createdAtEpochMillis,
                          int tickCount, ReplayKeyBindings recordedKeyBindings) {
        // Refusing null here lets callers of getRecordedKeyBindings use the result without a null
        // check.
        if (recordedKeyBindings == null) {
            throw new IllegalArgumentException("recordedKeyBindings cannot be null");
        }
        this.formatVersion = formatVersion;
        this.minecraftVersion = minecraftVersion;
        this.modVersion = modVersion;
        this.createdAtEpochMillis = createdAtEpochMillis;
        // Stored as given; nothing here compares it with the number of ticks a ReplayData holds.
        this.tickCount = tickCount;
        this.recordedKeyBindings = recordedKeyBindings;
    }

    public int getFormatVersion() { return formatVersion; }
    public String getMinecraftVersion() { return minecraftVersion; }
    public String getModVersion() { return modVersion; }
    public long getCreatedAtEpochMillis() { return createdAtEpochMillis; }
    public int getTickCount() { return tickCount; }
    public ReplayKeyBindings getRecordedKeyBindings() { return recordedKeyBindings; }
}
