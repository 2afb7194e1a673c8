package com.galtedex.wewe.model;

/** One number of a SyncContactInfo: its type (mobile, ...) and the number. */
public class SyncPhone {
    private String type, content;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
