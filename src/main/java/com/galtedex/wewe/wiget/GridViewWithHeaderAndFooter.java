/*
 * Wraps whatever adapter is set in an inner BaseAdapter that reports the real items followed by
 * the footer views, so footers appear as trailing grid cells. Changes in the wrapped adapter are
 * forwarded through an observer, and addFooterView triggers a refresh itself.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** A GridView whose footer views follow the adapter's items as extra cells. */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> footers = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context c) { super(c); }
	public GridViewWithHeaderAndFooter(Context c, AttributeSet a) { super(c, a); }

	public void addFooterView(View v) {
		footers.add(v);
		// The cast holds because setAdapter always installs the BaseAdapter wrapper, or null.
		if (getAdapter() != null) ((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void setAdapter(final ListAdapter a) {
		super.setAdapter(a == null ? null : new BaseAdapter() {
			{
				// Registered once per wrapper; only onChanged is forwarded, not onInvalidated.
				a.registerDataSetObserver(new DataSetObserver() {
					public void onChanged() { notifyDataSetChanged(); }
				});
			}
			public int getCount() { return a.getCount() + footers.size(); }
			public Object getItem(int p) { return p < a.getCount() ? a.getItem(p) : null; }
			public long getItemId(int p) { return p < a.getCount() ? a.getItemId(p) : -1; }
			public int getViewTypeCount() { return a.getViewTypeCount() + 1; }
			// Footer positions return IGNORE_ITEM_VIEW_TYPE, so footer views are never recycled
			// into real rows.
			public int getItemViewType(int p) { return p < a.getCount() ? a.getItemViewType(p) : IGNORE_ITEM_VIEW_TYPE; }
			// Footer cells are never enabled, so they are not clickable.
			public boolean isEnabled(int p) { return p < a.getCount() && a.isEnabled(p); }
			public View getView(int p, View v, ViewGroup g) {
				// Example: with 5 items and 2 footers the count is 7; position 5 gives
				// footers.get(0) and position 6 gives footers.get(1).
				return p < a.getCount() ? a.getView(p, v, g) : footers.get(p - a.getCount());
			}
		});
	}
}
