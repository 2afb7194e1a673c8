/*
 * Logs through android.util.Log, adding a shared channel prefix to each message. The channel is a
 * static set once by setChannel, and every level method passes its text through the same prefixing
 * step.
 */
package myobfuscated;

import android.util.Log;

/** The app's log, over android.util.Log; each line carries the channel set at start-up. */
public class Logger {
    /**
     * "" means no prefix.
     */
    private static String channel = "";

    public static void setChannel(String channel) {
        // null is stored as "", so text never sees a null channel.
        Logger.channel = channel == null ? "" : channel;
    }

    public static String getChannel() {
        return channel;
    }

    private static String text(String msg) {
        // With channel "market" and msg "hi" the line reads "[market] hi". With no channel, a null
        // msg becomes "null".
        return channel.length() == 0 ? String.valueOf(msg) : "[" + channel + "] " + msg;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    /**
     * The long-named methods forward to the one-letter ones.
     */
    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * log writes at info level.
     */
    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
