/*
 * Counts, and clears, the missed calls in the phone's call log that are still flagged as new. The
 * count is kept in the shared WeweApplication.missedCount for other screens to read.
 */
package myobfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.galtedex.wewe.WeweApplication;

/** Counts the missed calls not yet seen, from the phone's call log. */
public class MissedCallCounter {
	/**
	 * Selects calls of the missed type whose new flag is 1, that is, not yet seen.
	 */
	static final String WHERE = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1";
	private final Context context;

	public MissedCallCounter(Context c) {
		context = c;
	}

	/**
	 * On any failure of the query, such as missing call-log permission, it returns the last stored
	 * count unchanged.
	 */
	public int getMissedCallCount() {
		try (Cursor c = query(context)) {
			return update(c);
		} catch (Exception e) {
			return WeweApplication.missedCount;
		}
	}

	public int update(Cursor c) {
		// Stores the count in the shared field and returns it; a null cursor counts as 0.
		return WeweApplication.missedCount = c == null ? 0 : c.getCount();
	}

	/**
	 * Clears the new flag on all unseen missed calls. The shared count is reset to 0 even when the
	 * update fails.
	 */
	public void markAllRead() {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NEW, 0);
		try {
			context.getContentResolver().update(CallLog.Calls.CONTENT_URI, v, WHERE, null);
		} catch (Exception e) {
			Logger.e("MissedCallCounter", "" + e);
		}
		WeweApplication.missedCount = 0;
	}

	/**
	 * Newest call first.
	 */
	static Cursor query(Context c) {
		return c.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, WHERE, null, CallLog.Calls.DATE + " DESC");
	}
}
