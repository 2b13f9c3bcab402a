/*
 * Keeps a cached, readable place name for the device. start registers one listener with the
 * network and GPS providers, and the Geocoder turns each fix into a city, province and country
 * string. The getters return whatever the last fix produced. The failed flag is set once no
 * Geocoder is found, and it stops further registration.
 */
package com.fensavan.easyreporter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/** Tracks the device location and resolves it to a nearby city and province.
 */
public class GeoHelper {
	private static final String TAG = GeoHelper.class.getSimpleName();

	public static final String UNKNOWN_CITY = "???";
	
	private boolean failed;
	
	/**
	 * Passed as a 120000 ms minimum interval and a 10 m minimum distance between updates.
	 */
	private static final int LOCATION_UPDATE_DISTANCE = 10, LOCATION_UPDATE_INTERVAL = 120; // metres, seconds
	
	/**
	 * Fixes older than 5 * 60 * 1000 = 300000 ms, five minutes, are not geocoded.
	 */
	private static final long STALE_READING_AGE = 5 * 60 * 1000;

	/** The application Context */
	private Context context;

	/** The Location Manager */
	private LocationManager locMgr;
	
	/** Shown when the city and province are not known */
	public static final String UNKNOWN_LOCATION = "unknown";
	private String cityAndProvince = UNKNOWN_LOCATION;

	private String countryCode = null;
	
	public void start(Context context) {
		this.context = context;	
		enableUpdates(context);
	}
	
	protected void enableUpdates(Context context) {
		if (failed) {
			return;
		}
		locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		final String[] providers = { 
			LocationManager.NETWORK_PROVIDER,
			LocationManager.GPS_PROVIDER, 
		};
		// Each provider is registered on its own, so a failure for one is logged and the other is
		// still tried.
		for (String provider : providers) {
			try {
			locMgr.requestLocationUpdates(
					provider,
					LOCATION_UPDATE_INTERVAL * 1000, 
					LOCATION_UPDATE_DISTANCE,
					listener);	
			} catch (Exception e) {
				Log.e(TAG, "Location Provider '" + provider + "' Not Present!?");
			}
		}
	}
	
	void disableUpdates() {
		// Needs locMgr from an earlier start; before that it is null.
		locMgr.removeUpdates(listener);	
	}
	
	private String getNearbyAddress(Context ctx, Location location) {
		double lat = location.getLatitude(), lon = location.getLongitude();
		Log.d(TAG, "GeoHelper.getNearbyAddress() @ " + lat + "," + lon);
		if (System.currentTimeMillis() - location.getTime() > STALE_READING_AGE) {
			return UNKNOWN_LOCATION + " (old)";
		}
		Geocoder geocoder = new Geocoder(ctx);
		if (!Geocoder.isPresent()) {
			// Without a Geocoder every later fix would fail the same way, so updates stop, and
			// failed keeps enableUpdates from registering again.
			locMgr.removeUpdates(listener);
			failed = true;	
			return UNKNOWN_LOCATION + ": no GeoCoder";
		}
		try {
			List<Address> nearbyAddressList = 
				geocoder.getFromLocation(lat, lon, 1);
			if (nearbyAddressList == null || nearbyAddressList.size() == 0) {
				return UNKNOWN_LOCATION;
			}
			Address address = nearbyAddressList.get(0);
			// Stored before the city is chosen, so getCountryCode reflects the latest successful
			// lookup even when the city is unknown.
			countryCode = address.getCountryCode();
			String city;
			if (address.getLocality() != null) {
				city = address.getLocality();
			} else {
				city = address.getSubLocality();
			}
			// Locality is preferred, then subLocality, then ???; with neither set, an admin area
			// of Ontario and the code CA give ???, Ontario CA.
			return (city == null ? UNKNOWN_CITY : city) + ", " +
				address.getAdminArea() + " " + address.getCountryCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return UNKNOWN_LOCATION;
	}
	
	/** Called when the location has changed. */
	final LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Until the first fix arrives, cityAndProvince keeps its initial unknown value.
			cityAndProvince = getNearbyAddress(context, location);
			Log.d(TAG, "Location is " + cityAndProvince);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};	

	public String getCityAndProvince() {
		Log.d(TAG, "GeoHelper.getCityAndProvince()");
		return cityAndProvince;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
}
