/*
 * Checks the list of a brand's shops and the map it opens. The @Before puts the device at 39.915,
 * 116.404 through Places.locate before any screen is built, so distances are measured from there.
 * open builds the screen for brand "1" and waits for the shop rows. One test reads a row and its
 * route button; the other sets a changed city with coordinates and checks that distances are
 * measured from that city instead.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The shops of a brand (ShopLocationActivity), as goods detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShopLocationActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Places.locate(39.915, 116.404);
	}

	private static ShopLocationActivity open() {
		ShopLocationActivity activity = Robolectric.buildActivity(ShopLocationActivity.class,
				new Intent().putExtra("brandid", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.shop_branch);
		// Three children: the map header at position 0 and two shop rows.
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 3, 15000));
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheBrandsShopsAndOpensTheMapOnTheChosenOne() {
		ShopLocationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.shop_branch);
		// row 0 is the map header; the nearest shop comes first
		View first = list.getChildAt(1);
		assertEquals("耐克三里屯旗舰店", text(first, R.id.brand_item_shopname));
		assertEquals("三里屯路19号", text(first, R.id.brand_item_location));
		assertEquals("电话：010-64160001", text(first, R.id.shop_number));
		// The distance is one digit, a dot, one or two digits, then "KM", so the nearest shop is
		// under 10 km away.
		assertTrue(text(first, R.id.brand_item_shopdistance).matches("\\d\\.\\d{1,2}KM"));

		// each route button sends its own shop only, the route's end
		list.getChildAt(2).findViewById(R.id.brand_item_way).performClick();
		first.findViewById(R.id.brand_item_way).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		// Recorded intents come out in the order they were started: the first call takes the
		// second row's intent and the second call takes the first row's.
		map = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
		// Each list has one entry: the chosen shop alone is the route's end.
		assertEquals(Arrays.asList("39.933"), map.getStringArrayListExtra("latlist"));
		assertEquals(Arrays.asList("耐克三里屯店"), map.getStringArrayListExtra("namelist"));
		assertEquals(Arrays.asList("三里屯路19号"), map.getStringArrayListExtra("addlist"));
	}

	@Test
	public void anotherChosenCityMeasuresFromThatCity() {
		// My city is 北京市, but a changed city of 上海市 with its coordinates is stored, and distances
		// must be measured from the changed city.
		new AppPreferences(RuntimeEnvironment.getApplication()).setMyCityName("北京市");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("city_after_change", "上海市").putString("city_lat_after_change", "31.230")
				.putString("city_lng_after_change", "121.474").commit();
		ShopLocationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.shop_branch);
		// Four digits from 1000 to 1099, with an optional fraction: the distance from 31.230,
		// 121.474 to the nearest shop.
		assertTrue(text(list.getChildAt(1), R.id.brand_item_shopdistance).matches("10\\d\\d(\\.\\d{1,2})?KM"));
	}
}
