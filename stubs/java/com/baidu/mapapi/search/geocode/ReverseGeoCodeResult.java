// Stand-in for Baidu map SDK's ReverseGeoCodeResult (Baidu's map SDK is served by no registry):
// the administrative parts of the address found at a position.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final AddressComponent addressDetail;

	public ReverseGeoCodeResult(AddressComponent addressDetail) {
		this.addressDetail = addressDetail;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
