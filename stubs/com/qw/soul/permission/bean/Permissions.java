package com.qw.soul.permission.bean;

/** Stand-in for SoulPermission's Permissions. */
public class Permissions {
    public final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... names) {
        return new Permissions(names);
    }
}
