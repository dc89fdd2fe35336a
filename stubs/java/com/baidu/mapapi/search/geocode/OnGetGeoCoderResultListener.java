// Stand-in for Baidu map SDK's OnGetGeoCoderResultListener (Baidu's map SDK is served by no
// registry): what GeoCoder calls with its results, on the main looper.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
