// Stand-in for the Baidu map SDK's LatLng.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude, longitude;
	public LatLng(double lat, double lng) { latitude = lat; longitude = lng; }
	public String toString() { return "latitude: " + latitude + ", longitude: " + longitude; }
}
