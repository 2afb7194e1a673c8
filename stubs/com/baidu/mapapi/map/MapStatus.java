// Stand-in for the Baidu map SDK's MapStatus: centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;
	MapStatus(LatLng t, float z) { target = t; zoom = z; }

	public static class Builder {
		private LatLng target = new LatLng(0, 0);
		public MapStatus build() { return new MapStatus(target, 12); }
	}
}
