package com.qw.soul.permission.callbcak;

import android.content.Intent;

/** Stand-in for SoulPermission's app-settings callback. */
public interface GoAppDetailCallBack {
    void onBackFromAppDetail(Intent data);
}
