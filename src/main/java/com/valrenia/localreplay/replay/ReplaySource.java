/*
 * Tags which of the two open methods started a replay session.
 */
package com.valrenia.localreplay.replay;

public enum ReplaySource {
    LOCAL_REPLAY,
    FILE_REPLAY
}
