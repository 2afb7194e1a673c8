package com.galtedex.wewe.model;

/** A help topic of the list: id and title (JSON "Id", "Title"). */
public class HelpInfo {
    private int id;
    private String title;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
