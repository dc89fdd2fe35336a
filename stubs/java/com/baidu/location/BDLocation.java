// Stand-in for Baidu LocSDK's BDLocation (Baidu's location SDK is served by no registry): a
// position in degrees, as LocationClient reads it from Android's LocationManager.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
