// Stand-in for the native wewesdk's LogUtil: logs only in debug mode.
package com.galtedex.wewesdk;

import android.util.Log;

final class LogUtil {
	private static boolean debug;
	static void setDebugMode(boolean on) { debug = on; }
	static void e(String tag, String msg) { if (debug) Log.e(tag, msg); }
}
