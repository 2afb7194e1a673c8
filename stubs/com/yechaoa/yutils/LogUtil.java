package com.yechaoa.yutils;

/** Stand-in for YUtils' LogUtil: android.util.Log. */
public class LogUtil {
    public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }
    public static void i(String msg) { android.util.Log.i("LogUtil", String.valueOf(msg)); }
}
