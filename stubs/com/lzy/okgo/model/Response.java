package com.lzy.okgo.model;

/** Stand-in for okgo's Response. */
public class Response<T> {
    public int code;
    public String body;
    public Throwable exception;

    /**
     * This gives a String for any T, while okgo's Response returns the T body.
     */
    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
