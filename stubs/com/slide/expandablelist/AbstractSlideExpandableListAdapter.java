// Stand-in for the slide-expandable-list library's adapter wrapper: a click on an item's toggle
// (view id "expandable_toggle_button", else the whole item) shows its "expandable" view and hides
// the one open before; the listener set with a(..) hears a(item, position) on open and
// b(item, position) on close.
package com.slide.expandablelist;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AbstractSlideExpandableListAdapter extends BaseAdapter {
	public interface a {
		void a(View itemView, int position);
		void b(View itemView, int position);
	}

	private final ListAdapter inner;
	private final ActionSlideExpandableListView list;
	private a listener;
	private int open = -1;

	AbstractSlideExpandableListAdapter(ListAdapter inner, ActionSlideExpandableListView list) {
		this.inner = inner;
		this.list = list;
		inner.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { notifyDataSetChanged(); }
			public void onInvalidated() { notifyDataSetInvalidated(); }
		});
	}

	public void a(a l) { listener = l; }

	public int getCount() { return inner.getCount(); }
	public Object getItem(int p) { return inner.getItem(p); }
	public long getItemId(int p) { return inner.getItemId(p); }
	public boolean hasStableIds() { return inner.hasStableIds(); }
	public int getItemViewType(int p) { return inner.getItemViewType(p); }
	public int getViewTypeCount() { return inner.getViewTypeCount(); }
	public boolean isEnabled(int p) { return inner.isEnabled(p); }
	public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }

	private static View find(View v, String name) {
		int id = v.getResources().getIdentifier(name, "id", v.getContext().getPackageName());
		return id == 0 ? null : v.findViewById(id);
	}

	public View getView(final int pos, View convert, ViewGroup parent) {
		final View v = inner.getView(pos, convert, parent);
		final View part = find(v, "expandable");
		View toggle = find(v, "expandable_toggle_button");
		// The item part is shown or hidden at once by visibility here, where the library slides it
		// open or shut with an animation.
		if (part != null) part.setVisibility(pos == open ? View.VISIBLE : View.GONE);
		(toggle != null ? toggle : v).setOnClickListener(t -> {
			if (open == pos) {
				open = -1;
				if (part != null) part.setVisibility(View.GONE);
				if (listener != null) listener.b(v, pos);
				return;
			}
			if (open >= 0 && listener != null) listener.b(v, open);
			open = pos;
			if (part != null) part.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
			if (listener != null) listener.a(v, pos);
		});
		list.bind(v, pos);
		return v;
	}
}
