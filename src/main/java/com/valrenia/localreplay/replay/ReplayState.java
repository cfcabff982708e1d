/*
 * The two playback states a replay can report: paused or playing.
 */
package com.valrenia.localreplay.replay;

public enum ReplayState {
    PAUSED,
    PLAYING
}
