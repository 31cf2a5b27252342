/*
 * Tests BrandLocationActivity, the circle picker, opened the way the nearby brand list opens it: a
 * city name and an empty city_id. The left list holds the areas and the right list the circles of
 * the chosen area, and a tap on a circle returns it to the caller. The city button opens
 * CityChangeActivity, and its result reloads both lists. Rows are read from the lists' laid-out
 * children, so each test waits for those children to exist.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The business-circle picker (BrandLocationActivity), with the extras the nearby brand list sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class BrandLocationActivityTest {
	private BrandLocationActivity activity;
	private ListView left, right;

	@Before
	public void open() {
		// Every test starts the server and a Beijing location before the picker is built.
		StandIn.start();
		Places.locate(39.915, 116.404);
		// the located city goes without its id
		activity = Robolectric.buildActivity(BrandLocationActivity.class,
				new Intent().putExtra("city", "北京市").putExtra("city_id", "")).setup().get();
		left = (ListView) activity.findViewById(R.id.left);
		right = (ListView) activity.findViewById(R.id.right);
		// Waits for circle rows to be laid out, not only for an adapter, because row reads them
		// with getChildAt.
		assertTrue(StandIn.runUntil(() -> right.getAdapter() != null && right.getChildCount() > 0, 15000));
	}

	private static String row(ListView list, int position, int id) {
		// Reads a laid-out child view, so position counts from the first row on screen.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void aCircleOfTheChosenAreaComesBack() {
		// Beijing's first area is 朝阳区, and 国贸 is its second circle.
		assertEquals("朝阳区", row(left, 0, R.id.TextViewButton));
		assertEquals("国贸", row(right, 1, R.id.testmsg));
		left.performItemClick(left.getChildAt(1), 1, 1);
		// Runs the main looper so the right list is laid out with the second area's circles before
		// getChildAt reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("中关村", row(right, 0, R.id.testmsg));
		right.performItemClick(right.getChildAt(0), 0, 0);
		// Choosing a circle sets the result straight away, so no wait is needed.
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(result.getBooleanExtra("data", false));
		assertEquals("13", result.getStringExtra("city_area_id"));
		assertEquals("中关村", result.getStringExtra("city_area_name"));
	}

	@Test
	public void anotherCityFromTheCityPageBringsItsCircles() {
		activity.findViewById(R.id.changecity).performClick();
		ShadowActivity.IntentForResult cities = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CityChangeActivity.class.getName(), cities.intent.getComponent().getClassName());
		// the city page stores the city it answers
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("city_after_change", "上海市")
				.putString("city_id_after_change", "2").commit();
		// An answer with other_city makes the picker take the stored city and load its areas.
		shadowOf(activity).receiveResult(cities.intent, Activity.RESULT_OK, new Intent().putExtra("data", true).putExtra("other_city", true));
		assertTrue(StandIn.runUntil(() -> "黄浦区".equals(row(left, 0, R.id.TextViewButton)), 15000));
		assertEquals("上海市", ((TextView) activity.findViewById(R.id.cityname)).getText().toString());

		// the located city again
		shadowOf(activity).receiveResult(cities.intent, Activity.RESULT_OK, new Intent().putExtra("data", false));
		// data false goes back to the located city, so Beijing's areas return.
		assertTrue(StandIn.runUntil(() -> "朝阳区".equals(row(left, 0, R.id.TextViewButton)), 15000));
		activity.findViewById(R.id.head_left).performClick();
		// Leaving with the back button still sets a result with data true.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("data", false));
	}

	/** A city name without a city id extra is looked up, and its circles come. */
	@Test
	public void aCityWithoutItsIdIsLookedUp() {
		// Only the city name is sent, with no city_id extra and without the trailing 市.
		BrandLocationActivity byName = Robolectric.buildActivity(BrandLocationActivity.class,
				new Intent().putExtra("city", "上海")).setup().get();
		ListView areas = (ListView) byName.findViewById(R.id.left);
		// Shanghai's first area appears once its id has been looked up and its areas have loaded.
		assertTrue(StandIn.runUntil(() -> areas.getChildCount() > 0 && "黄浦区".equals(row(areas, 0, R.id.TextViewButton)), 15000));
	}
}
