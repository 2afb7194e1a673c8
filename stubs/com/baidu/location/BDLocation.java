// Stand-in for the Baidu location SDK's BDLocation.
package com.baidu.location;

public class BDLocation {
	private final double lat, lng;
	private final String addr;
	BDLocation(double lat, double lng, String addr) { this.lat = lat; this.lng = lng; this.addr = addr; }
	public double getLatitude() { return lat; }
	public double getLongitude() { return lng; }
	/**
	 * Null for device fixes: this stub does no geocoding, unlike the real SDK.
	 */
	public String getAddrStr() { return addr; }
	public String toString() { return lat + "," + lng + (addr == null ? "" : " " + addr); }
}
