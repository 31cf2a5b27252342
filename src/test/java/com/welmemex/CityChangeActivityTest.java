package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The city page (CityChangeActivity), as the circle picker opens it for a result. */
@RunWith(RobolectricTestRunner.class)
public class CityChangeActivityTest {
	/**
	 * Rebuilt by the setup method for every test.
	 */
	private CityChangeActivity activity;
	private ListView list;
	private SharedPreferences prefs;

	@Before
	public void open() {
		StandIn.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		// This stored name is what the located-city row shows.
		new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).setMyCityName("北京市");
		activity = Robolectric.buildActivity(CityChangeActivity.class, new Intent()).setup().get();
		list = (ListView) activity.findViewById(R.id.city_list);
		// More than one row means the cities have arrived; the map row alone would make a count of
		// 1.
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 15000));
	}

	@Test
	public void aCityFromTheListIsStoredAndAnswered() {
		assertEquals("北京市", ((TextView) activity.findViewById(R.id.locationCityName)).getText().toString());
		assertEquals(4, list.getAdapter().getCount()); // three cities and the map row
		// Row 1 is 上海市. Its id, lat and lng are stored as strings: "2", "31.230" and "121.474".
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("data", false));
		// Expected true because the stored city_after_change differs from the picked city.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("other_city", false));
		assertEquals("上海市", prefs.getString("city_after_change", ""));
		assertEquals("2", prefs.getString("city_id_after_change", ""));
		assertEquals("31.230", prefs.getString("city_lat_after_change", ""));
		assertEquals("121.474", prefs.getString("city_lng_after_change", ""));
	}

	@Test
	public void theCityStoredAlreadyIsNoOtherCity() {
		// With 北京市 already stored, picking row 0 (北京市) must answer other_city false.
		prefs.edit().putString("city_after_change", "北京市").commit();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("data", false));
		// The default of true means the false must be present in the intent itself.
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("other_city", true));
	}

	@Test
	public void aCityPickedOnTheMapGetsItsIdFromTheServer() {
		// The map button must start BaiduMapActivity for a result.
		activity.findViewById(R.id.into_baiduMap).performClick();
		ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());

		// a point the geocoder names no city keeps the page open
		shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 23.1).putExtra("lng", 113.3));
		// Without a "city" extra the page stays open and sends no result.
		assertFalse(activity.isFinishing());

		// With a city name the page asks the server for its id, so finishing happens
		// asynchronously.
		shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra("lat", 23.1).putExtra("lng", 113.3).putExtra("city", "广州市"));
		assertTrue(StandIn.runUntil(activity::isFinishing, 15000));
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("data", false));
		assertEquals("广州市", prefs.getString("city_after_change", ""));
		assertEquals("3", prefs.getString("city_id_after_change", ""));
		// The picked latitude 23.1 is stored in its string form, "23.1".
		assertEquals("23.1", prefs.getString("city_lat_after_change", ""));
	}

	@Test
	public void theLocatedCityRowAnswersNoChange() {
		// Tapping the located city answers RESULT_OK with data false, meaning no change.
		activity.findViewById(R.id.locationCityName).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The default of true means the false must be present in the intent itself.
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("data", true));
	}

	/** Without a city list (here the request fails) the map row still shows, to pick a city by location. */
	@Test
	public void theMapRowShowsWithoutACityList() {
		StandIn.pointAt("http://127.0.0.1:9");
		CityChangeActivity noList = Robolectric.buildActivity(CityChangeActivity.class, new Intent()).setup().get();
		// The progress dialog going away marks the end of the failed load.
		assertTrue(StandIn.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertTrue(noList.baiduMapButton.isShown());
	}
}
