// Stand-in for the slide-expandable-list library's ActionSlideExpandableListView: a ListView whose
// adapter is wrapped so that items expand on click (see AbstractSlideExpandableListAdapter), and
// whose given buttons in an item report clicks with the item's position. Member names are the
// ones the caller uses: a(listener, buttonIds) sets the button listener.
package com.slide.expandablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {
	public interface a { void a(View itemView, View button, int position); }

	private AbstractSlideExpandableListAdapter adapter;
	private a actionListener;
	private int[] buttons;

	public ActionSlideExpandableListView(Context c, AttributeSet attrs) { super(c, attrs); }

	@Override
	public void setAdapter(ListAdapter inner) {
		adapter = inner == null ? null : new AbstractSlideExpandableListAdapter(inner, this);
		super.setAdapter(adapter);
	}

	@Override
	public AbstractSlideExpandableListAdapter getAdapter() { return adapter; }

	public void a(a l, int... ids) {
		actionListener = l;
		buttons = ids;
	}

	void bind(final View item, final int pos) {
		if (actionListener == null || buttons == null) return;
		for (int id : buttons) {
			View b = item.findViewById(id);
			if (b != null) b.setOnClickListener(v -> actionListener.a(item, v, pos));
		}
	}
}
