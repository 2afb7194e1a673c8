/*
 * Inserts rows into the system call log. saveCallLog derives the number, name, type and duration
 * from a CallerInfo, while the call-back helpers log an outgoing, zero-length call. Every path
 * goes through insert, which returns false when there is no number or the insert fails.
 */
package myobfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.galtedex.wewe.model.CallerInfo;

/** Writes calls made through the app into the phone's call log. */
public class CallBackUtil {
	public static void saveCallLog(CallerInfo info, Context c) {
		if (info == null) return;
		// The phone field wins; the callee number is the fallback when it is null.
		String number = info.getPhone() != null ? info.getPhone() : info.getCalleeNumber();
		// Calls this side placed are outgoing; received calls are incoming if any time was talked
		// and missed if the duration is 0.
		int type = info.isCaller() ? CallLog.Calls.OUTGOING_TYPE
				: info.getDuration() > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
		insert(c, number, info.getName() != null ? info.getName() : info.getCalleeName(), type, info.getDuration());
	}

	/** Logs a call-back request to phone as an outgoing call. */
	public static void placeCallback(String phone, String name, Context c) {
		insert(c, phone, name, CallLog.Calls.OUTGOING_TYPE, 0);
	}

	public static void record(String phone, String name, Context c) { placeCallback(phone, name, c); }

	public static void recordCallBack(String phone, String name, Context c) { placeCallback(phone, name, c); }

	static boolean insert(Context c, String number, String name, int type, long seconds) {
		if (StringUtil.isEmpty(number)) return false;
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.CACHED_NAME, name);
		v.put(CallLog.Calls.TYPE, type);
		// The date is moved back by the duration so it marks the call's start: a 90-second call is
		// logged 90,000 ms before now.
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - seconds * 1000);
		v.put(CallLog.Calls.DURATION, seconds);
		// Only missed calls are flagged as new.
		v.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		try {
			return c.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v) != null;
		} catch (Exception e) {
			Logger.e("CallBackUtil", "call log: " + e);
			return false;
		}
	}
}
