// Stand-in for Baidu map SDK's GeoCodeResult (Baidu's map SDK is served by no registry): the
// result of a forward geocode, which the stand-in GeoCoder never makes.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
