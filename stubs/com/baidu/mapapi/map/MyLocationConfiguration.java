// Stand-in for the Baidu map SDK's MyLocationConfiguration.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/**
	 * Only NORMAL exists; the real enum also has FOLLOWING and COMPASS.
	 */
	public enum LocationMode { NORMAL }
	final LocationMode mode;
	final boolean direction;
	final BitmapDescriptor icon;
	public MyLocationConfiguration(LocationMode m, boolean direction, BitmapDescriptor icon) { mode = m; this.direction = direction; this.icon = icon; }
}
