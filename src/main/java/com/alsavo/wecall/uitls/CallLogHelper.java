/*
 * Inserts outgoing entries into the system call log, either from a finished call's details or as a
 * zero-length entry built from just a number and a name.
 */
package com.alsavo.wecall.uitls;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.alsavo.wecall.bean.CallerInfo;

/** Writes placed calls into the system call log, which the dial pad lists. */
public class CallLogHelper {
    public static void saveHistoryRecord(CallerInfo info, Context context) {
        if (info == null) return;
        save(info.getPhoneNumber(), info.getContactName(), info.getDuration(), context);
    }

    public static void saveHistoryRecord(String phone, String name, Context context) {
        save(phone, name, 0, context);
    }

    private static void save(String phone, String name, long seconds, Context context) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, phone);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        // The entry is stamped with the moment save runs, not with when the call started.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        v.put(CallLog.Calls.DURATION, seconds);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        } catch (RuntimeException e) {
            Log.e("CallLogHelper", "call log not written: " + e);
        }
    }
}
