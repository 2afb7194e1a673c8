// Stand-in for the Baidu map SDK's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	String address;
	LatLng location;
	List<PoiInfo> poiList;
	public String getAddress() { return address; }
	/**
	 * Gives the plain address here, not Baidu's AddressComponent.
	 */
	public String getAddressDetail() { return address; }
	public LatLng getLocation() { return location; }
	public List<PoiInfo> getPoiList() { return poiList; }
}
