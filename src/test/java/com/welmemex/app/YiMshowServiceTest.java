/*
 * Runs YiMshowService in paused looper mode, with the CityGeocoder shadow and a planted GPS fix,
 * then reads the broadcasts the application recorded. fix() enables GPS and sets the last known
 * location before the service is built. broadcasts() lists the actions in the order they were
 * sent. A fix that resolves to a city must update the saved city and its id from the server, then
 * send CITY_NAME_READY followed by LAT_LNG_READY. A fix with no city must send only LAT_LNG_READY
 * and leave the saved city as it was.
 */
package com.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welmemex.CityGeocoder;
import com.welmemex.StandIn;
import com.welmemex.YiMShowApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The locator: a fix from the platform, the city from the Geocoder, its id from the server, then
 * the broadcasts the shop window waits for.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = CityGeocoder.class)
public class YiMshowServiceTest {
	private Application app;
	private AppPreferences prefs;

	@Before
	public void setUp() {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// Built in each setUp, after StandIn.start(), so every test reads the saved city through a
		// new AppPreferences.
		prefs = new AppPreferences(app);
	}

	private void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Keeps every broadcast since the test began, so both size and order can be checked.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void locatedCityBecomesMyCityThenBothBroadcasts() {
		fix(31.23, 121.47);
		// create runs before startCommand, as the platform would call them, with flags 0 and start
		// id 1.
		Robolectric.buildService(YiMshowService.class, new Intent("android.yimshow.service")).create().startCommand(0, 1);
		// LAT_LNG_READY comes last, so once it appears the whole lookup chain has finished and the
		// saved city can be checked.
		assertTrue(StandIn.runUntil(() -> broadcasts().contains("LAT_LNG_READY"), 10000));
		assertEquals("上海市", prefs.getMyCityName());
		assertEquals("2", prefs.getMyCityId());
		assertEquals("上海市", YiMShowApplication.getCityName());
		assertEquals(31.23, YiMShowApplication.getLatitude(), 1e-6);
		assertEquals(2, broadcasts().size());
		assertEquals("CITY_NAME_READY", broadcasts().get(0));
	}

	@Test
	public void placeWithoutCityOnlyGivesPosition() {
		// A saved city is planted first, so the test can show that a fix without a city leaves it
		// unchanged.
		prefs.setMyCityName("北京市");
		prefs.setMyCityId("1");
		fix(0.5, 0.5);
		Robolectric.buildService(YiMshowService.class, new Intent("android.yimshow.service")).create().startCommand(0, 1);
		assertTrue(StandIn.runUntil(() -> broadcasts().contains("LAT_LNG_READY"), 10000));
		assertEquals("[LAT_LNG_READY]", broadcasts().toString());
		assertEquals("北京市", prefs.getMyCityName());
		assertEquals("1", prefs.getMyCityId());
	}
}
