package com.valrenia.localreplay.replay.data;

/**
 * One replay: its header and its ticks, oldest first.
 */
public final class ReplayData {
    private final ReplayMetadata metadata;
    private final ReplayTick[] ticks;

    public ReplayData(ReplayMetadata metadata, ReplayTick[] ticks) {
        if (metadata == null) {
            throw new IllegalArgumentException("metadata cannot be null");
        }
        if (ticks == null) {
            throw new IllegalArgumentException("ticks cannot be null");
        }
        this.metadata = metadata;
        // A copy, so a caller changing its array later cannot change a replay being played or saved.
        this.ticks = ticks.clone();
    }

    public ReplayMetadata getMetadata() { return metadata; }
    /**
     * Counts the stored array, not the header's tick count.
     */
    public int size() { return ticks.length; }
    public boolean isEmpty() { return ticks.length == 0; }
    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to size() - 1.
     */
    public ReplayTick getTick(int index) { return ticks[index]; }
}
