// Stand-in for Baidu LocSDK's LocationClient (Baidu's location SDK is served by no registry; it
// stands for the device's location service): start() reads the last known position from
// Android's LocationManager (GPS, then network) and hands it to the listeners as a BDLocation on
// the main looper. If no position is known yet, it waits for the first fix from those providers.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** A listener may unregister itself while it is being called. */
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private LocationListener updates;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// The option is kept but never read here; the Baidu SDK applies it to the positions it
		// delivers.
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return;
		for (String provider : PROVIDERS) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					deliver(last);
					return;
				}
			} catch (RuntimeException e) {
				// no permission, or no such provider
			}
		}
		updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.removeUpdates(this);
				updates = null;
				deliver(location);
			}
		};
		for (String provider : PROVIDERS) {
			try {
				if (manager.isProviderEnabled(provider))
					manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission, or no such provider
			}
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		if (updates != null) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null)
				manager.removeUpdates(updates);
			updates = null;
		}
	}

	private void deliver(Location location) {
		final BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(bdLocation);
				}
			}
		});
	}
}
