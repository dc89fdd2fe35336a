// Stand-in for Baidu LocSDK's BDLocationListener (Baidu's location SDK is served by no
// registry): what LocationClient calls with a position.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** Kept from the old LocSDK interface; the stand-in never calls it. */
	void onReceivePoi(BDLocation poiLocation);
}
