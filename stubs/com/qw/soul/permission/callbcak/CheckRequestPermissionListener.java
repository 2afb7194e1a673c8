package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

/** Stand-in for SoulPermission's single-permission listener. */
public interface CheckRequestPermissionListener {
    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
