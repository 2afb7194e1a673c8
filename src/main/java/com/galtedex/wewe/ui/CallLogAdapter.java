/*
 * Shows as list rows the call-log cursor that CallLogDao.query returns for one number, and reports
 * the rows' ids. The cursor is fetched once in the constructor. CallDetailsHandler later swaps in
 * a fresh cursor with changeCursor after the log changes.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.db.CallLogDao;

import java.util.ArrayList;
import java.util.List;

/** A number's calls on the details page: type, time and length. */
public class CallLogAdapter extends CursorAdapter {
	public CallLogAdapter(Activity a, CallLogDao dao, String number, ListView list) {
		// Flags 0 turns off automatic requery, so new calls appear only when a new cursor is
		// supplied.
		super(a, dao.query(number), 0);
	}

	public List<Long> getCallLogs() {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = getCursor();
		// moveToPosition(-1) rewinds the cursor so every row is read, whatever position binding
		// left it at. With no cursor the list comes back empty.
		if (c != null) for (c.moveToPosition(-1); c.moveToNext();) ids.add(c.getLong(c.getColumnIndexOrThrow(CallLog.Calls._ID)));
		return ids;
	}

	@Override
	public View newView(Context c, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(c).inflate(R.layout.call_log_item, parent, false);
	}

	@Override
	public void bindView(View v, Context c, Cursor cur) {
		// Missed and incoming calls get their own icons; every other type, outgoing included, gets
		// the outgoing icon.
		int type = cur.getInt(cur.getColumnIndexOrThrow(CallLog.Calls.TYPE));
		((ImageView) v.findViewById(R.id.call_log_type)).setImageResource(type == CallLog.Calls.MISSED_TYPE ? R.drawable.call_missed
				: type == CallLog.Calls.INCOMING_TYPE ? R.drawable.call_in : R.drawable.call_out);
		((TextView) v.findViewById(R.id.call_log_number)).setText(cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
		((TextView) v.findViewById(R.id.call_log_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", cur.getLong(cur.getColumnIndexOrThrow(CallLog.Calls.DATE))));
		((TextView) v.findViewById(R.id.call_log_duration)).setText(cur.getLong(cur.getColumnIndexOrThrow(CallLog.Calls.DURATION)) + "s");
	}
}
