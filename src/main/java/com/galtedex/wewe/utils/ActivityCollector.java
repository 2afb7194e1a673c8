package com.galtedex.wewe.utils;

import android.app.Activity;

/** The screens' stack under the name two screens use: the one stack, ActivityManager2. */
public class ActivityCollector {
    private static final ActivityCollector INSTANCE = new ActivityCollector();

    public static ActivityCollector getInstance() { return INSTANCE; }

    public void addActivity(Activity activity) { myobfuscated.ActivityManager2.getInstance().addActivity(activity); }
}
