/*
 * Carries a message and an optional extra; the one-argument constructor leaves extra null, and
 * neither value can change later.
 */
package com.alsavo.wecall.model;

public class MessageEvent {
    private String message;
    private String extra;
    public String getMessage() { return message; }
    public String getExtra() { return extra; }
    public MessageEvent(String message) { this.message = message; }
    public MessageEvent(String message, String extra) { this.message = message; this.extra = extra; }
}
