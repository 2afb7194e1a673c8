/*
 * Adapts a fixed list of PoiInfo entries to rows built from the given layout, filling the name and
 * address views. A check-mark view is shown only on the row at selectedIndex. The list is held by
 * reference and never copied, and changing the selection does not redraw the list.
 */
package myobfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.galtedex.wewe.R;

import java.util.List;

/** Nearby places under the location map; the selected row shows its check mark. */
public class PoiListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<PoiInfo> list;
	private final int layout;
	/**
	 * This starts at 0, so the first row is checked until setSelectedIndex is called; an index
	 * outside the list checks no row.
	 */
	private int selectedIndex;

	public PoiListAdapter(Context context, List<PoiInfo> list, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	/**
	 * This does not call notifyDataSetChanged, so the check mark moves only at the next redraw.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() { return list.size(); }

	@Override
	public Object getItem(int position) { return list.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows keep their old state, so every field is set again below, including the
		// check mark's visibility.
		if (view == null) view = inflater.inflate(layout, parent, false);
		PoiInfo poi = list.get(position);
		((TextView) view.findViewById(R.id.map_location_name)).setText(poi.name);
		((TextView) view.findViewById(R.id.map_location_address)).setText(poi.address);
		view.findViewById(R.id.map_location_checked).setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
		return view;
	}
}
