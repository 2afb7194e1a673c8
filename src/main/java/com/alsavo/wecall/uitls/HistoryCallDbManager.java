/*
 * Queries and deletes system call-log rows through an AsyncQueryHandler, so the work runs off the
 * main thread and results reach its callbacks tagged QUERY or DELETE; setInputCondition sets the
 * filter for the next getGroups.
 */
package com.alsavo.wecall.uitls;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

/** The system call log for the dial pad: newest call per number, filtered by the typed digits. */
public class HistoryCallDbManager {
    public static final int QUERY = 1, DELETE = 2;
    static final String[] COLUMNS = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE};
    private final Context context;
    private String input = "";

    public HistoryCallDbManager(Context context) {
        this.context = context;
    }

    public void setInputCondition(String input) {
        this.input = input == null ? "" : input;
    }

    public void getGroups(AsyncQueryHandler handler) {
        // Cancelling any pending query first means only the latest filter's rows arrive.
        handler.cancelOperation(QUERY);
        // Input "12" selects NUMBER LIKE '%12%'; empty input selects every row, newest first.
        handler.startQuery(QUERY, null, CallLog.Calls.CONTENT_URI, COLUMNS,
                TextUtils.isEmpty(input) ? null : CallLog.Calls.NUMBER + " LIKE ?",
                TextUtils.isEmpty(input) ? null : new String[]{"%" + input + "%"}, CallLog.Calls.DATE + " DESC");
    }

    /**
     * selection is used as raw SQL with no bound arguments.
     */
    public void deleteGroup(AsyncQueryHandler handler, String selection) {
        handler.startDelete(DELETE, null, CallLog.Calls.CONTENT_URI, selection, null);
    }
}
