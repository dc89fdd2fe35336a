// Stand-in for Baidu LocSDK's LocationClientOption (Baidu's location SDK is served by no
// registry). The coordinate type is kept but not applied: the stand-in hands on the device's
// WGS84 position as it is.
package com.baidu.location;

public class LocationClientOption {
	private String coorType;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
