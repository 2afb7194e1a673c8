/*
 * Lists the call log's unseen missed calls, one row per call, using the same query as
 * MissedCallCounter.
 */
package myobfuscated;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galtedex.wewe.R;

/** The missed calls not yet seen: name (or number), number and time. */
public class MissedCallListAdapter extends CursorAdapter {
	private final MissedCallCounter counter;

	public MissedCallListAdapter(Cursor c, Context context, MissedCallCounter counter) {
		// Flags 0 registers no content observer, so the list changes only when loadMissedCalls
		// swaps the cursor.
		super(context, c, 0);
		this.counter = counter;
	}

	/**
	 * Queries again and swaps the cursor in. changeCursor closes the old one, and a failed query
	 * leaves a null cursor, so the list shows empty.
	 */
	public Cursor loadMissedCalls() {
		Cursor c = null;
		try {
			c = MissedCallCounter.query(mContext);
		} catch (Exception e) {
			Logger.e("MissedCallListAdapter", "" + e);
		}
		changeCursor(c);
		return c;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.missed_call_item, parent, false);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		String number = c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
		// A call with no cached contact name shows its number twice. The date is formatted from
		// epoch milliseconds, for example "03-07 14:05".
		String name = c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
		((TextView) v.findViewById(R.id.missed_call_name)).setText(TextUtils.isEmpty(name) ? number : name);
		((TextView) v.findViewById(R.id.missed_call_number)).setText(number);
		((TextView) v.findViewById(R.id.missed_call_time)).setText(DateFormat.format("MM-dd kk:mm",
				c.getLong(c.getColumnIndexOrThrow(CallLog.Calls.DATE))));
	}
}
