// Stand-in for Baidu map SDK's GeoCoder (Baidu's map SDK is served by no registry; it stands for
// a map service): reverseGeoCode hands the position on to android.location.Geocoder on a worker
// thread and reports the first Address to the listener on the main looper, as province
// (adminArea), city (locality) and district (subLocality). When no address is found the listener
// is not called.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** One Android geocoder per GeoCoder; null when no application is running. */
	private final Geocoder geocoder;
	private OnGetGeoCoderResultListener listener;

	private GeoCoder(Context context) {
		geocoder = context == null ? null : new Geocoder(context);
	}

	public static GeoCoder newInstance() {
		return new GeoCoder(currentApplication());
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns false when the request cannot be made (no geocoder on the device or no position).
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (geocoder == null || !Geocoder.isPresent() || option == null || option.getLocation() == null)
			return false;
		final LatLng location = option.getLocation();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses;
				try {
					addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				} catch (Exception e) {
					return;
				}
				// A miss or error reports nothing, unlike the Baidu SDK, which hands the listener
				// a result carrying an error.
				if (addresses == null || addresses.isEmpty())
					return;
				Address address = addresses.get(0);
				ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
				component.province = address.getAdminArea();
				component.city = address.getLocality();
				component.district = address.getSubLocality();
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(component);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}, "GeoCoder");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * The running application, which the real SDK gets from its initialisation.
	 */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
