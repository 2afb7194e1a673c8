package com.galtedex.wewe.model;

import java.util.List;

/** A contact of the WeWe contact list, with its numbers, to be written to the phone's contacts. */
public class SyncContactInfo {
    private String name;
    private List<SyncPhone> phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<SyncPhone> getPhone() { return phone; }
    public void setPhone(List<SyncPhone> phone) { this.phone = phone; }
}
