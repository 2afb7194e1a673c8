package com.alsavo.wecall.model;

public class ContactBackupListModel {
    private String title;
    public String getTitle() { return title; }
}
