// Stand-in for the location SDK's BDLocation (com.baidu.location, not served by any registry):
// a located point with its address, and the nearby places as the SDK's JSON text.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String poi;

	BDLocation(double latitude, double longitude, String addrStr, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The nearby places as {"p":[{"name","addr","tel","x","y"}]}; null for a plain location. */
	public String getPoi() {
		return poi;
	}
}
