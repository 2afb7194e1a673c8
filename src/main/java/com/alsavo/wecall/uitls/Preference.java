/*
 * Reads one string by key from the app's private store, returning def when the key is absent.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;

import com.galtedex.wewe.WeweApplication;

/** Reads the same store as WeweApplication.getSpfModePrivate(). */
public class Preference {
    public static String getString(Context context, String key, String def) {
        return WeweApplication.getSpfModePrivate().getString(key, def);
    }
}
