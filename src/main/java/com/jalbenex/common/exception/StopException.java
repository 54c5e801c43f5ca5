/*
 * Checked exception that carries a code with its message, so a catcher can pass on a finish
 * status.
 */
package com.jalbenex.common.exception;

/**
 * Checked signal that a download stops; the code is the finish status handed to the callback.
 */
public class StopException extends Exception {
    private int code;

    public StopException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
