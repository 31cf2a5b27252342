/*
 * Drives BrandHomeFragment, reached through the home screen's menu, with CityGeocoder shadowing
 * geocoding and Places.locate setting the device position. Each test first seeds the home cache
 * with an empty solidStore2 list and the current time. It then reads the list through rows, which
 * returns the brand names joined by commas, or null while the loading cover is shown. City and
 * circle choices come back through receiveResult on the intents the fragment started, and the city
 * page's choice is written to the default preferences first. The last test serves a larger data
 * set from a second server and starts the default one again at the end.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welmemex.app.AppPreferences;
import com.welmemex.fragment.BrandHomeFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The nearby brands (BrandHomeFragment) from the home screen's menu, and its business-circle filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class BrandHomeFragmentTest {

	/**
	 * The brand names of the rows ("" for the net shop divider), the list's footer left out; null
	 * while the list loads (the rows it keeps then are not in step with its divider).
	 */
	private static String rows(BrandHomeFragment nearby) {
		// Any visibility other than GONE means a load is still running, so no rows are read.
		if (nearby.getView().findViewById(R.id.home_loading_bg).getVisibility() != View.GONE) {
			return null;
		}
		ListView list = (ListView) nearby.getView().findViewById(R.id.list);
		StringBuilder names = new StringBuilder();
		// The last adapter item is the footer, hence count minus one.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The net shop divider has an empty brand_name, which gives two commas in a row, as in
			// 阿迪达斯,,耐克.
			names.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.brand_name)).getText());
		}
		return names.toString();
	}

	@Test
	public void nearbyBrandsThenThoseOfAChosenCircleAndOfAnotherCity() {
		Places.locate(39.915, 116.404);
		// the shop window's stores in the cache slot both lists use are no brand list
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidData("{\"solidStore2\":{\"errcode\":\"0\",\"data\":[]}}");
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidDataTime(System.currentTimeMillis());
		BrandHomeFragment nearby = (BrandHomeFragment) FollowedAndLikedTest.fromMenu(7, BrandHomeFragment.TAG);
		// nearest first; fewer than six, so the brands with a net shop follow a divider
		assertTrue(StandIn.runUntil(() -> "耐克,阿迪达斯,,耐克,优衣库".equals(rows(nearby)), 15000));
		// The header shows the city without its trailing 市, while the circle picker below is given
		// 北京市.
		assertEquals("北京", ((TextView) nearby.getView().findViewById(R.id.home_city)).getText().toString());

		nearby.getView().findViewById(R.id.home_busines_area).performClick();
		ShadowActivity.IntentForResult circles = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
		assertEquals(BrandLocationActivity.class.getName(), circles.intent.getComponent().getClassName());
		assertEquals("北京市", circles.intent.getStringExtra("city"));
		// The located city is sent with an empty city_id.
		assertEquals("", circles.intent.getStringExtra("city_id"));

		// The picker answers with data true and circle 13, named 中关村.
		shadowOf(nearby.getActivity()).receiveResult(circles.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", true).putExtra("city_area_id", "13").putExtra("city_area_name", "中关村"));
		// Only one nearby brand belongs to circle 13, and the divider and net shop rows stay the
		// same.
		assertTrue(StandIn.runUntil(() -> "阿迪达斯,,耐克,优衣库".equals(rows(nearby)), 15000));
		// The circle label is shown with two leading spaces.
		assertEquals("  中关村", ((TextView) nearby.getView().findViewById(R.id.home_busines_area)).getText().toString());

		// another city from the city page (which stores it) lists that city's brands
		nearby.getView().findViewById(R.id.home_city_layout).performClick();
		ShadowActivity.IntentForResult cities = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
		assertEquals(CityChangeActivity.class.getName(), cities.intent.getComponent().getClassName());
		// The city page stores its city before it answers, so these prefs must be written before
		// receiveResult.
		PreferenceManager.getDefaultSharedPreferences(nearby.getActivity()).edit().putString("city_after_change", "上海市")
				.putString("city_id_after_change", "2").putString("city_lat_after_change", "31.230")
				.putString("city_lng_after_change", "121.474").commit();
		// other_city true marks the answer as a city picked from the list.
		shadowOf(nearby.getActivity()).receiveResult(cities.intent, Activity.RESULT_OK, new Intent().putExtra("data", true).putExtra("other_city", true));
		assertTrue(StandIn.runUntil(() -> "优衣库,飒拉,,耐克,优衣库".equals(rows(nearby)), 15000));
		assertEquals("上海", ((TextView) nearby.getView().findViewById(R.id.home_city)).getText().toString());
		// A city change puts the circle label back to its default.
		assertEquals("  选择商圈", ((TextView) nearby.getView().findViewById(R.id.home_busines_area)).getText().toString());
	}

	/** Chosen city 北京市, device in 上海市: the reminder's 切换 lists and keeps the located city, and is not asked again. */
	@Test
	public void switchingToTheLocatedCityKeepsIt() {
		// Nothing is located before opening, so the chosen city comes from the prefs written next.
		StandIn.start();
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidData("{\"solidStore2\":{\"errcode\":\"0\",\"data\":[]}}");
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidDataTime(System.currentTimeMillis());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("city_after_change", "北京市")
				.putString("city_id_after_change", "1").putString("city_lat_after_change", "39.915")
				.putString("city_lng_after_change", "116.404").commit();
		BrandHomeFragment nearby = (BrandHomeFragment) FollowedAndLikedTest.fromMenu(7, BrandHomeFragment.TAG);
		// Waits for any finished list, because its content does not matter here.
		assertTrue(StandIn.runUntil(() -> rows(nearby) != null, 15000));

		// A device fix in Shanghai, away from the chosen Beijing, makes the fragment start
		// DialogCityRemindActivity for a result.
		Places.locate(31.230, 121.474);
		assertTrue(StandIn.runUntil(() -> shadowOf(nearby.getActivity()).peekNextStartedActivityForResult() != null, 10000));
		ShadowActivity.IntentForResult remind = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
		assertEquals(DialogCityRemindActivity.class.getName(), remind.intent.getComponent().getClassName());
		// data true is the answer the reminder's 切换 gives.
		shadowOf(nearby.getActivity()).receiveResult(remind.intent, Activity.RESULT_OK, new Intent().putExtra("data", true));
		assertTrue(StandIn.runUntil(() -> rows(nearby) != null, 15000));
		assertEquals("上海", ((TextView) nearby.getView().findViewById(R.id.home_city)).getText().toString());

		// the next fix in the same city asks nothing
		nearby.getActivity().sendBroadcast(new Intent("CITY_NAME_READY"));
		// Waits 300 ms on a condition that never holds, so a reminder, if one were started, would
		// already be recorded.
		StandIn.runUntil(() -> false, 300);
		assertNull(shadowOf(nearby.getActivity()).getNextStartedActivityForResult());
	}

	/**
	 * Shanghai with more than a page of brands: after a circle in the city before, the reminder's
	 * 切换 and the city page each list the new city's brands, none of them drawn as the divider, and
	 * the footer's next page is that city's, not the old circle's.
	 */
	@Test
	public void aCityChangeDropsTheCircleAndTheDivider() throws Exception {
		Places.locate(39.915, 116.404);
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidData("{\"solidStore2\":{\"errcode\":\"0\",\"data\":[]}}");
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidDataTime(System.currentTimeMillis());
		// StandIn.data gives the default data set as JSON, which is extended here and served by a
		// separate server.
		JSONObject data = StandIn.data();
		// Ten more brands get a shop in Shanghai, under cityid 2 and circleid 23, which is more
		// than one page.
		String[] more = { "1", "2", "5", "6", "7", "8", "9", "10", "11", "12" };
		for (int i = 0; i < more.length; i++) {
			JSONObject shop = new JSONObject();
			shop.put("brandid", more[i]);
			shop.put("cityid", "2");
			shop.put("circleid", "23");
			// Each shop sits 0.002 degrees further north, from 31.240 up to 31.258, which fixes
			// their nearest-first order.
			shop.put("lat", String.valueOf(31.240 + i * 0.002));
			shop.put("lng", "121.474");
			data.getJSONArray("shops").add(shop);
		}
		// The fragment keeps using the default server until pointAt below.
		StandInServer many = StandIn.serve(data);
		try {
			BrandHomeFragment nearby = (BrandHomeFragment) FollowedAndLikedTest.fromMenu(7, BrandHomeFragment.TAG);
			assertTrue(StandIn.runUntil(() -> "耐克,阿迪达斯,,耐克,优衣库".equals(rows(nearby)), 15000));
			nearby.getView().findViewById(R.id.home_busines_area).performClick();
			ShadowActivity.IntentForResult circles = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
			shadowOf(nearby.getActivity()).receiveResult(circles.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", true).putExtra("city_area_id", "13").putExtra("city_area_name", "中关村"));
			assertTrue(StandIn.runUntil(() -> "阿迪达斯,,耐克,优衣库".equals(rows(nearby)), 15000));

			// the device is found in Shanghai and the reminder's 切换 is taken
			Places.locate(31.230, 121.474);
			// From here on the fragment's requests go to the larger server.
			StandIn.pointAt(many.baseUrl());
			assertTrue(StandIn.runUntil(() -> shadowOf(nearby.getActivity()).peekNextStartedActivityForResult() != null, 10000));
			ShadowActivity.IntentForResult remind = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
			assertEquals(DialogCityRemindActivity.class.getName(), remind.intent.getComponent().getClassName());
			shadowOf(nearby.getActivity()).receiveResult(remind.intent, Activity.RESULT_OK, new Intent().putExtra("data", true));
			// The first page holds ten Shanghai brands and no divider row.
			String shanghai = "优衣库,耐克,阿迪达斯,海恩斯莫里斯,盖璞,彪马,李宁,无印良品,李维斯,飒拉";
			assertTrue(StandIn.runUntil(() -> shanghai.equals(rows(nearby)), 15000));
			// The footer loads the next page, which must be Shanghai's two remaining brands and
			// not a page of the old circle.
			nearby.onFooterRefresh();
			assertTrue(StandIn.runUntil(() -> (shanghai + ",匡威,范斯").equals(rows(nearby)), 15000));

			// a circle of Shanghai, then Shanghai again from the city page
			shadowOf(nearby.getActivity()).receiveResult(circles.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", true).putExtra("city_area_id", "21").putExtra("city_area_name", "南京东路"));
			// Circle 21 has one brand, so the divider and net shop rows come back.
			assertTrue(StandIn.runUntil(() -> "优衣库,,耐克,优衣库".equals(rows(nearby)), 15000));
			nearby.getView().findViewById(R.id.home_city_layout).performClick();
			ShadowActivity.IntentForResult cities = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
			PreferenceManager.getDefaultSharedPreferences(nearby.getActivity()).edit().putString("city_after_change", "上海市")
					.putString("city_id_after_change", "2").putString("city_lat_after_change", "31.230")
					.putString("city_lng_after_change", "121.474").commit();
			// This answer has no other_city extra, so only the stored prefs carry Shanghai.
			shadowOf(nearby.getActivity()).receiveResult(cities.intent, Activity.RESULT_OK, new Intent().putExtra("data", true));
			// The circle is dropped and the whole city list comes back.
			assertTrue(StandIn.runUntil(() -> shanghai.equals(rows(nearby)), 15000));
			nearby.onFooterRefresh();
			assertTrue(StandIn.runUntil(() -> (shanghai + ",匡威,范斯").equals(rows(nearby)), 15000));
		} finally {
			// Stops the larger server and starts the default one again, so later tests see the
			// usual data.
			many.stop();
			StandIn.start();
		}
	}
}
