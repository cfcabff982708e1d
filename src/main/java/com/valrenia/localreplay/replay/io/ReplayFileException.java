/*
 * Checked IOException for replay file failures, built with a message and optionally an underlying
 * cause.
 */
package com.valrenia.localreplay.replay.io;

import java.io.IOException;

public final class ReplayFileException extends IOException {
    public ReplayFileException(String message) {
        super(message);
    }

    public ReplayFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
