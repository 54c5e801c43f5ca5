/*
 * Generic reply envelope that Gson fills by field name. With no setters or constructor, instances
 * come only from deserialization.
 */
package com.jalbenex.realbird.ireader.api.model;

/**
 * Gson-mapped server reply; code 200 means success and data holds the payload.
 */
public class ResultData<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
