/*
 * Holds an id and a title as strings, both null until set.
 */
package com.alsavo.wecall.model;

public class ContactBackupListModel {
    private String id, title;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
