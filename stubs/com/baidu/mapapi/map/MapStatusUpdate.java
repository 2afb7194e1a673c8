// Stand-in for the Baidu map SDK's MapStatusUpdate: a new centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final Float zoom;
	MapStatusUpdate(LatLng t, Float z) { target = t; zoom = z; }
	MapStatus apply(MapStatus s) { return new MapStatus(target != null ? target : s.target, zoom != null ? zoom : s.zoom); }
}
