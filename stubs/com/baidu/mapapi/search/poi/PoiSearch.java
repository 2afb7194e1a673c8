// Stand-in for the Baidu map SDK's PoiSearch (only made by its caller).
package com.baidu.mapapi.search.poi;

public class PoiSearch {
	public static PoiSearch newInstance() { return new PoiSearch(); }
	public void destroy() { }
}
