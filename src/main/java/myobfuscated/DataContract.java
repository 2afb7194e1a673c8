package myobfuscated;

import android.net.Uri;

/** Content URIs the call screens watch. */
public class DataContract {
	public static class CallLogs {
		public static final Uri CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
	}
}
