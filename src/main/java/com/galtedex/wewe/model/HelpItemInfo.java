/*
 * Plain holder for one help topic, filled through setters; its id is a String, while HelpInfo
 * keeps an int id.
 */
package com.galtedex.wewe.model;

/** One help topic: title and HTML content. */
public class HelpItemInfo {
    private String id, title, content;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
