/*
 * Keeps the latest device location from a coarse, low-power provider so callers can poll latitude,
 * longitude and altitude. startUpdates picks the best enabled provider and registers a listener
 * that overwrites the stored location on each fix. stopUpdates removes that same listener, so it
 * needs startUpdates to have run first. The getters read the shared location field and return 0
 * until the first fix arrives.
 */
package com.mibevo.LmiDeviceManager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LmiLocationManager {
	private static String TAG = "LmiLocationManager";

	LocationManager locationManager;
	LocationListener locationListener;
	Location location;
	long address;

	public LmiLocationManager(Context context) {
		Log.d(TAG, "Constructing location manager");
		this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		this.location = null;
		Log.d(TAG, "Finished constructing location manager");
	}

	public void setAddress(long address) {
		Log.d(TAG, "Setting address on manager");
		this.address = address;
	}

	public void startUpdates() {
		Log.d(TAG, "Starting location manager updates");
		this.locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				Log.d(TAG, "Location update, latitude: " + Double.toString(location.getLatitude()) + ", longitude: " + Double.toString(location.getLongitude()) + ", altitude: " + Double.toString(location.getAltitude()));
				LmiLocationManager.this.location = location;
			} 

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		// Coarse accuracy, no altitude or bearing and low power steer getBestProvider toward cheap
		// providers, and allowing cost keeps paid network providers eligible.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers, so null means none is enabled and
		// no updates are requested.
		String provider = this.locationManager.getBestProvider(criteria, true);
		Log.d(TAG, "Best provider: " + provider);

		if (provider != null) {
			// Zero minimum time and distance ask for every update the provider gives, and the null
			// looper delivers callbacks on the calling thread's looper.
			this.locationManager.requestLocationUpdates(provider, 0, 0, this.locationListener, null);
		}
	}

	public void stopUpdates() {
		this.locationManager.removeUpdates(this.locationListener);
	}


	public double getLatitude() {
		return ((this.location != null) ? this.location.getLatitude() : 0);
	}

	public double getLongitude() {
		return ((this.location != null) ? this.location.getLongitude() : 0);
	}

	public double getAltitude() {
		return ((this.location != null) ? this.location.getAltitude() : 0);
	}
}
