// Stand-in for the Baidu map SDK's GeoCoder, with no network: a point gets the address of the
// nearest known place within about 2 km (places come from LocationClient.setTestLocation), else
// its coordinates as text; the known places nearby are its POI list. Results come on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
	private static final List<PoiInfo> places = new ArrayList<>();
	private OnGetGeoCoderResultListener listener;

	public static synchronized void addPlace(LatLng l, String address) {
		PoiInfo p = new PoiInfo();
		p.name = p.address = address;
		p.location = l;
		places.add(p);
	}

	public static GeoCoder newInstance() { return new GeoCoder(); }

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }
	public void destroy() { listener = null; }

	public boolean reverseGeoCode(ReverseGeoCodeOption o) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.location = o.location;
		r.poiList = new ArrayList<>();
		if (o.location == null) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else {
			double best = 0.02;
			synchronized (GeoCoder.class) {
				for (PoiInfo p : places) {
					double d = Math.hypot(p.location.latitude - o.location.latitude, p.location.longitude - o.location.longitude);
					if (d >= 0.02) continue;
					r.poiList.add(p);
					if (d < best) { best = d; r.address = p.address; }
				}
			}
			if (r.address == null) r.address = String.format(Locale.US, "%.5f, %.5f", o.location.latitude, o.location.longitude);
		}
		new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onGetReverseGeoCodeResult(r); });
		return true;
	}
}
