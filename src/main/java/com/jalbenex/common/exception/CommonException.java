/*
 * Checked exception that pairs a message with an int code, which callers read back through
 * getCode.
 */
package com.jalbenex.common.exception;

/**
 * Checked failure carrying an int code. The message-only form uses -1, the code that
 * ExceptionParser and DatabaseOperator report for an unknown error.
 */
public class CommonException extends Exception {
    /**
     * There is no setter, so the code stays whatever the constructor was given.
     */
    private int code;

    public CommonException(String message) {
        this(-1, message);
    }

    public CommonException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
