/*
 * Mutable holder of an int id plus a contact name and phone string; id defaults to 0 and the
 * strings to null until set.
 */
package com.alsavo.wecall.model;

public class OneKeyNumber {
    private int id;
    private String contactName;
    private String contactPhone;
    public int getId() { return id; }
    public void setId(int v) { id = v; }
    public String getContactName() { return contactName; }
    public void setContactName(String v) { contactName = v; }
    public String getContactPhone() { return contactPhone; }
    public void setContactPhone(String v) { contactPhone = v; }
}
