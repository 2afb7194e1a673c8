// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Only scanSpan and needAddress take effect; the coordinate type and the rest are ignored.
	 */
	boolean openGps, needAddress;
	String coorType, prodName;
	int priority, scanSpan;
	public void setOpenGps(boolean b) { openGps = b; }
	public void setCoorType(String t) { coorType = t; }
	public void setPriority(int p) { priority = p; }
	public void setProdName(String n) { prodName = n; }
	public void setScanSpan(int ms) { scanSpan = ms; }
	public void setIsNeedAddress(boolean b) { needAddress = b; }
}
