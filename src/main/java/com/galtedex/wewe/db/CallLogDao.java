/*
 * Queries, updates and deletes one number's rows in the system call log through the content
 * resolver; failures are caught and give null, an early stop or 0 instead of throwing.
 */
package com.galtedex.wewe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.List;

/** One number's rows in the phone's call log. */
public class CallLogDao {
	private final Context context;

	public CallLogDao(Context c) {
		context = c;
	}

	public Cursor query(String number) {
		try {
			// The number must match exactly, so "138 0000" does not find "1380000"; the caller
			// closes the cursor.
			return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=?",
					new String[] { number }, CallLog.Calls.DATE + " DESC");
		} catch (Exception e) {
			return null;
		}
	}

	/** Marks the shown calls (row ids) of number as seen. */
	public void updateCallLogs(List<Long> ids, String number) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NEW, 0);
		for (Long id : ids) {
			try {
				// Matching both id and number limits each update to that number's row; the first
				// failure ends the loop, leaving later ids unchanged.
				context.getContentResolver().update(CallLog.Calls.CONTENT_URI, v, CallLog.Calls._ID + "=? AND " + CallLog.Calls.NUMBER + "=?",
						new String[] { "" + id, number });
			} catch (Exception e) {
				return;
			}
		}
	}

	public int delete(String number) {
		try {
			// Returns the number of rows deleted.
			return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[] { number });
		} catch (Exception e) {
			return 0;
		}
	}
}
