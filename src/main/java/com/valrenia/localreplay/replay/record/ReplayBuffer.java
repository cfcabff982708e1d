/*
 * Ring buffer of ticks: start indexes the oldest stored tick and the i-th oldest sits at (start +
 * i) % capacity. Example with capacity 3: adding A, B, C, D leaves [D, B, C] with start 1, and
 * snapshot returns B, C, D.
 */
package com.valrenia.localreplay.replay.record;

import com.valrenia.localreplay.replay.data.ReplayTick;

/**
 * Fixed-size ring of the newest ticks; once full, each added tick replaces the oldest.
 */
public final class ReplayBuffer {
    private final ReplayTick[] ticks;
    private int start;
    private int size;

    public ReplayBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.ticks = new ReplayTick[capacity];
    }

    public void add(ReplayTick tick) {
        if (tick == null) {
            throw new IllegalArgumentException("tick cannot be null");
        }
        // While not full, writes go just past the newest tick; once full, the slot at start holds
        // the oldest, so it is overwritten and start moves on one.
        if (size < ticks.length) {
            ticks[(start + size) % ticks.length] = tick;
            size++;
        } else {
            ticks[start] = tick;
            start = (start + 1) % ticks.length;
        }
    }

    public int size() { return size; }
    public int capacity() { return ticks.length; }
    public boolean isEmpty() { return size == 0; }

    /**
     * A new array of the buffered ticks, oldest first.
     */
    public ReplayTick[] snapshot() {
        ReplayTick[] copy = new ReplayTick[size];
        for (int i = 0; i < size; i++) {
            copy[i] = ticks[(start + i) % ticks.length];
        }
        return copy;
    }
}
