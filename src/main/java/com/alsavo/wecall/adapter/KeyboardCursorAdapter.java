/*
 * Lists past calls for the dial pad from a cursor, keeping only one row for each number. Queries
 * run through the AsyncQueryHandler returned by getQueryHandler. When a query completes, its
 * cursor is collapsed to one row per number and swapped in. A completed delete passes the same
 * handler back to dbManager.getGroups.
 */
package com.alsavo.wecall.adapter;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.uitls.HistoryCallDbManager;

import java.util.HashSet;
import java.util.Set;

/** Call-log rows of the dial pad (one per number); the name view's tag holds the number. */
public class KeyboardCursorAdapter extends CursorAdapter {
    private final AsyncQueryHandler queryHandler;

    public KeyboardCursorAdapter(Cursor c, Context context, HistoryCallDbManager dbManager) {
        // false turns off automatic requery, so fresh data arrives only through the handler below.
        super(context, c, false);
        queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // changeCursor closes the cursor it replaces; a null result clears the list.
                changeCursor(cursor == null ? null : oneRowPerNumber(cursor));
            }

            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                dbManager.getGroups(this);
            }
        };
    }

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    private static Cursor oneRowPerNumber(Cursor c) {
        MatrixCursor m = new MatrixCursor(c.getColumnNames());
        Set<String> seen = new HashSet<>();
        while (c.moveToNext()) {
            // Column 1 is the number, and the first row seen for a number wins, so the incoming
            // order decides which row is kept; for example, numbers A, B, A give rows A, B.
            if (!seen.add(c.getString(1))) continue;
            Object[] row = new Object[c.getColumnCount()];
            // Every value is copied as a string; bindView's getLong(3) still works because
            // MatrixCursor parses a stored string back into a long.
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            m.addRow(row);
        }
        // The source cursor is closed here, so it must not be used after this returns.
        c.close();
        return m;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.history_call_group_model_t9, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String number = cursor.getString(1), name = cursor.getString(2);
        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(TextUtils.isEmpty(name) ? number : name);
        nameView.setTag(number);
        ((TextView) view.findViewById(R.id.phone)).setText(number);
        ((TextView) view.findViewById(R.id.area)).setText(android.text.format.DateUtils.getRelativeTimeSpanString(cursor.getLong(3)));
    }
}
