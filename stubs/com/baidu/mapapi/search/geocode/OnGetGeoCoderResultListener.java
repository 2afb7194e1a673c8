// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult r);
	void onGetReverseGeoCodeResult(ReverseGeoCodeResult r);
}
