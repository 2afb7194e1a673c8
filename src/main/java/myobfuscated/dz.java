package myobfuscated;

import android.util.Log;

/** The sign-in SDK's log: a = debug, c = error. */
public class dz {
    public static void a(String tag, String msg) { Log.d(tag, msg); }
    public static void c(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
