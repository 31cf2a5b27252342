/*
 * Runs one locating pass per start: it takes the newest last known fix or waits for the first
 * update, stores the coordinates, reverse-geocodes them in a background task and looks the city up
 * on the server. Every path ends in stopLocating. Whenever a fix was obtained, LAT_LNG_READY is
 * sent at the end, preceded by CITY_NAME_READY only when the server lookup succeeds. The locating
 * flag keeps a second start command from beginning a parallel pass.
 */
package com.welmemex.app;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.welmemex.YiMShowApplication;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.GetCityIDBean;

import java.util.List;
import java.util.Locale;

/**
 * Background location: gets the position from the system, finds the current city with Geocoder,
 * then gets the city id from the server (Public.getCityName), saves it as "my city", and then
 * sends CITY_NAME_READY; once it has the latitude and longitude it sends LAT_LNG_READY. Stops when
 * done.
 */
public class YiMshowService extends Service implements LocationListener {

	private LocationManager locationManager;
	private boolean locating = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!locating) {
			locating = true;
			try {
				locate();
			} catch (SecurityException e) {
				// 没有定位权限
				e.printStackTrace();
				stopLocating();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * 有最近的位置就直接用，否则等各个可用的定位方式报告
	 */
	private void locate() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are returned; with none enabled and no cached fix, the pass ends
		// without any broadcast.
		List<String> providers = locationManager.getProviders(true);
		Location best = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the most recent fix across providers, so a network fix from a minute ago beats
			// a GPS fix from an hour ago.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			onLocationChanged(best);
		} else if (providers.isEmpty()) {
			stopLocating();
		} else {
			for (String provider : providers) {
				// Zero time and distance ask each provider for its earliest update. The first one
				// to report wins, since onLocationChanged unregisters all of them.
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locationManager.removeUpdates(this);
		// Stored with an empty city first, so the coordinates are available before geocoding
		// returns.
		YiMShowApplication.setLocation(location.getLatitude(),
				location.getLongitude(), "");
		new CityNameTask().execute(location);
	}

	/**
	 * 经纬度 -> 城市名（系统的Geocoder，要联网，放在后台）
	 */
	private final class CityNameTask extends AsyncTask<Location, Void, String> {
		private Location location;

		@Override
		protected String doInBackground(Location... params) {
			location = params[0];
			try {
				List<Address> addresses = new Geocoder(YiMshowService.this, Locale.CHINA)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					// Falls back to the admin area when the locality is absent; if both are null,
					// or the geocoder fails, the result is "".
					String city = address.getLocality() != null ? address.getLocality()
							: address.getAdminArea();
					return city == null ? "" : city;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String city) {
			if ("".equals(city)) {
				// Without a city the server lookup is skipped, but LAT_LNG_READY is still sent
				// because the coordinates are already stored.
				sendBroadcast(new Intent("LAT_LNG_READY").putExtra("location_change", true));
				stopLocating();
				return;
			}
			YiMShowApplication.setLocation(location.getLatitude(),
					location.getLongitude(), city);
			queryCityId(city);
		}
	}

	/**
	 * 城市名 -> 城市id，两者一起存为“我的城市”
	 */
	private void queryCityId(final String city) {
		new ApiRequestTask<GetCityIDBean>(null, UserRequests.getCityName(city),
				new ResultCallback<GetCityIDBean>() {
					// Makes sure the broadcast and the stop happen only once, even if more than
					// one callback fires.
					boolean done = false;

					@Override
					public void onSuccess(GetCityIDBean result) {
						AppPreferences prefs = new AppPreferences(YiMshowService.this);
						prefs.setMyCityName(city);
						prefs.setMyCityId(result.getGetCityName().getData().getId());
						sendBroadcast(new Intent("CITY_NAME_READY"));
						// finish also sends LAT_LNG_READY, so a successful lookup produces
						// CITY_NAME_READY followed by LAT_LNG_READY.
						finish();
					}

					@Override
					public void onError(int errType, String errMsg) {
						finish();
					}

					@Override
					public void onFailure() {
						finish();
					}

					private void finish() {
						if (!done) {
							done = true;
							sendBroadcast(new Intent("LAT_LNG_READY").putExtra("location_change", true));
							stopLocating();
						}
					}
				}, GetCityIDBean.class).load();
	}

	private void stopLocating() {
		locating = false;
		// Clearing locating lets the next start command begin a fresh pass.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Removes any provider listeners still registered if the service ends while it is
			// still waiting for a fix.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
