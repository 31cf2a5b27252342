/*
 * Helpers for the map and location tests. locate sets the device's GPS fix in Robolectric's
 * LocationManager, starts the app's YiMshowService and waits for the app to broadcast the
 * position. tap sends a down/up pair to a MapView and answers the map point under that pixel.
 */
package com.welmemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.welmemex.app.YiMshowService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the places tests share: the device position and a tap on the map. */
final class Places {

	/**
	 * The platform reports the device at lat/lng; the app's locator takes it (with the city that
	 * CityGeocoder gives, when the test class uses it) until it has broadcast the position.
	 */
	static void locate(double lat, double lng) {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, or the app's locator can skip it even though a last
		// location is set.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix is stamped now so it has the current time.
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// Built with the action the service is started with; startCommand(0, 1) passes flags 0 and
		// start id 1.
		Robolectric.buildService(YiMshowService.class, new Intent("android.yimshow.service")).create().startCommand(0, 1);
		// The result is ignored, so locate returns after 10 s even if "LAT_LNG_READY" was never
		// broadcast, and the test's own asserts then fail.
		StandIn.runUntil(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("LAT_LNG_READY".equals(sent.getAction())) {
					return true;
				}
			}
			return false;
		}, 10000);
	}

	/** Taps the map at that pixel; answers the point under it. */
	static GeoPoint tap(MapView map, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same pixel, 50 ms apart, make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The answer comes from the projection at that pixel, not from whatever overlay took the
		// tap.
		return map.getProjection().fromPixels(x, y);
	}
}
