/*
 * Holds the four persisted settings. Each field starts at its default, so a fresh instance, or
 * JSON that lacks a key, gets the default value. Replay length must be one of a fixed set of
 * seconds, and decimal places must lie between 0 and 6. The setters throw on anything else, while
 * normalize quietly resets bad values that came in through deserialization.
 */
package com.valrenia.localreplay.config;

import java.util.Arrays;

/**
 * Persisted Local Replay settings.
 */
public final class LocalReplayConfig {
    public static final boolean DEFAULT_RECORDING = true;
    public static final int DEFAULT_REPLAY_LENGTH_SECONDS = 30;
    public static final boolean DEFAULT_INTERPOLATION = true;
    public static final int DEFAULT_DECIMAL_PLACES = 3;
    public static final int MIN_DECIMAL_PLACES = 0;
    public static final int MAX_DECIMAL_PLACES = 6;

    /**
     * Setter, normalize and isAllowedReplayLength all accept only these values; for example, 45 is
     * rejected by the setter and reset to 30 when read from disk.
     */
    private static final int[] ALLOWED_REPLAY_LENGTHS_SECONDS = {10, 15, 30, 60, 120};

    private boolean recording = DEFAULT_RECORDING;
    private int replayLengthSeconds = DEFAULT_REPLAY_LENGTH_SECONDS;
    private boolean interpolation = DEFAULT_INTERPOLATION;
    private int decimalPlaces = DEFAULT_DECIMAL_PLACES;

    public static LocalReplayConfig defaults() {
        return new LocalReplayConfig();
    }

    /**
     * Repairs invalid values after JSON deserialization. Gson may bypass setters, so this also
     * acts as the final check for corrupted files. Returns true when a value was reset.
     */
    public boolean normalize() {
        // Both checks always run, so one call repairs every bad field; for example, length 45 with
        // decimals 9 becomes 30 and 3, and the method returns true.
        boolean changed = false;
        if (!isAllowedReplayLength(replayLengthSeconds)) {
            replayLengthSeconds = DEFAULT_REPLAY_LENGTH_SECONDS;
            changed = true;
        }
        if (decimalPlaces < MIN_DECIMAL_PLACES || decimalPlaces > MAX_DECIMAL_PLACES) {
            decimalPlaces = DEFAULT_DECIMAL_PLACES;
            changed = true;
        }
        return changed;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public int getReplayLengthSeconds() {
        return replayLengthSeconds;
    }

    public void setReplayLengthSeconds(int replayLengthSeconds) {
        if (!isAllowedReplayLength(replayLengthSeconds)) {
            throw new IllegalArgumentException("Unsupported replay length: " + replayLengthSeconds);
        }
        this.replayLengthSeconds = replayLengthSeconds;
    }

    public boolean isInterpolation() {
        return interpolation;
    }

    public void setInterpolation(boolean interpolation) {
        this.interpolation = interpolation;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        if (decimalPlaces < MIN_DECIMAL_PLACES || decimalPlaces > MAX_DECIMAL_PLACES) {
            throw new IllegalArgumentException("decimalPlaces must be between 0 and 6");
        }
        this.decimalPlaces = decimalPlaces;
    }

    public static boolean isAllowedReplayLength(int seconds) {
        // An exact match against the fixed list; nearby values such as 29 are not rounded.
        for (int allowed : ALLOWED_REPLAY_LENGTHS_SECONDS) {
            if (allowed == seconds) {
                return true;
            }
        }
        return false;
    }

    public static int[] getAllowedReplayLengthsSeconds() {
        // Returns a copy, so callers cannot change the allowed set through the returned array.
        return Arrays.copyOf(ALLOWED_REPLAY_LENGTHS_SECONDS, ALLOWED_REPLAY_LENGTHS_SECONDS.length);
    }
}
