package com.qw.soul.permission.bean;

/** Stand-in for SoulPermission's Permission. */
public class Permission {
    public final String permissionName;
    public boolean granted;

    public Permission(String name, boolean granted) {
        this.permissionName = name;
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
