/*
 * Logs under the tag "wewe"; showLogWithLineNum puts the caller's file and line before msg at the
 * given priority.
 */
package com.alsavo.wecall.uitls;

public class LoggerUtil {
    public static void E(String msg) { android.util.Log.e("wewe", String.valueOf(msg)); }
    public static void I(String msg) { android.util.Log.i("wewe", String.valueOf(msg)); }
    public static void showLogWithLineNum(int level, String msg) {
        // Frame 0 is this method, so frame 1 is its caller.
        StackTraceElement e = new Throwable().getStackTrace()[1];
        android.util.Log.println(level, "wewe", e.getFileName() + ":" + e.getLineNumber() + " " + msg);
    }
}
