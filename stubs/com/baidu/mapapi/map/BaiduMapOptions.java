// Stand-in for the Baidu map SDK's BaiduMapOptions: the starting map status.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus status;
	public BaiduMapOptions mapStatus(MapStatus s) { status = s; return this; }
}
