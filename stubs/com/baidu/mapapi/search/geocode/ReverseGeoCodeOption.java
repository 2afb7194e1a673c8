// Stand-in for the Baidu map SDK's ReverseGeoCodeOption.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location;
	public ReverseGeoCodeOption location(LatLng l) { location = l; return this; }
}
