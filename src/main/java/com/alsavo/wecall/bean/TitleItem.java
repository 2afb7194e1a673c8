/*
 * Holds a single title string, set once in the constructor.
 */
package com.alsavo.wecall.bean;

public class TitleItem {
    private String title;
    public String getTitle() { return title; }
    public TitleItem(String title) { this.title = title; }
}
