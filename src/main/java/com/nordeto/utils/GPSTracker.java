package com.nordeto.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position from Android's LocationManager when built: the GPS
 * provider first, then the network provider. Without a position (or without location permission)
 * latitude and longitude read 0.0.
 */
public class GPSTracker {

	private Location mLocation;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		try {
			for (String provider : providers) {
				// Once GPS yields a location, the network provider is skipped. An enabled GPS with
				// no fix falls through to the network provider.
				if (mLocation == null && locationManager.isProviderEnabled(provider)) {
					// The last known location can be old. No fresh fix is requested.
					mLocation = locationManager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public double getLatitude() {
		// 0.0 is also a valid coordinate, so a missing position and a real one at 0.0 read the
		// same.
		return mLocation != null ? mLocation.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return mLocation != null ? mLocation.getLongitude() : 0.0;
	}
}
