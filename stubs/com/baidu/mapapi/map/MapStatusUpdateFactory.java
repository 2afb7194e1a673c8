// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float z) { return new MapStatusUpdate(null, z); }
	public static MapStatusUpdate newLatLngZoom(LatLng t, float z) { return new MapStatusUpdate(t, z); }
	public static MapStatusUpdate newLatLng(LatLng t) { return new MapStatusUpdate(t, null); }
}
