/*
 * Robolectric tests of the city menu fragment inside the home activity. lastCityChange() finds the
 * latest CITY_CHANGE_BROADCAST among the application's sent broadcasts. firstStore() reads the
 * shop list's first store name, which lets a test poll until that list has reloaded for the new
 * city. A city can be picked from the list directly or, through the map row, from a location whose
 * city id comes from the server.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.Bean.SolidStoreBean;
import com.welmemex.app.AppPreferences;
import com.welmemex.fragment.CityChangeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Choosing a city from the home screen's menu (CityChangeFragment): the choice goes out as
 * CITY_CHANGE_BROADCAST and the shop window lists that city's stores.
 */
@RunWith(RobolectricTestRunner.class)
public class CityChangeFragmentTest {

	/**
	 * Scans newest first, so an earlier city change never masks the latest one; it returns null
	 * when none was sent.
	 */
	private static Intent lastCityChange() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("CITY_CHANGE_BROADCAST".equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns "" while the list is empty or its first item is not a store bean, so polling on a
	 * name just keeps waiting.
	 */
	private static String firstStore(ListView stores) {
		ListAdapter adapter = stores.getAdapter();
		Object first = adapter.getCount() > 0 ? adapter.getItem(0) : null;
		return first instanceof SolidStoreBean.solidStore2.data ? ((SolidStoreBean.solidStore2.data) first).getName() : "";
	}

	@Test
	public void aListedCityOrOnePickedOnTheMapIsBroadcastWithItsId() {
		StandIn.start();
		new AppPreferences(RuntimeEnvironment.getApplication()).setMyCityName("北京市");
		// Opens the fragment through FollowedAndLikedTest's home menu helper; the hosting activity
		// is the HomeFragmentActivity.
		CityChangeFragment cities = (CityChangeFragment) FollowedAndLikedTest.fromMenu(6, CityChangeFragment.TAG);
		HomeFragmentActivity home = (HomeFragmentActivity) cities.getActivity();
		ListView list = (ListView) cities.getView().findViewById(R.id.city_list);
		// Four laid-out rows means three cities plus the map row.
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 4, 15000));
		assertEquals("北京市", ((TextView) cities.getView().findViewById(R.id.locationCityName)).getText().toString());

		// Row 1, 上海市, is broadcast with city_id "2", and the shop list then shows a 上海市 store
		// first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", lastCityChange().getStringExtra("city_id"));
		assertEquals("上海市", lastCityChange().getStringExtra("city_name"));
		ListView stores = (ListView) home.findViewById(R.id.shop_list);
		assertTrue(StandIn.runUntil(() -> "优衣库南京东路店".equals(firstStore(stores)), 15000));

		// the map row
		list.getChildAt(3).findViewById(R.id.into_baiduMap).performClick();
		// The map row's button starts BaiduMapActivity from the home activity, so the result is
		// delivered there.
		ShadowActivity.IntentForResult map = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());
		shadowOf(home).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra("lat", 39.9).putExtra("lng", 116.4).putExtra("city", "北京市"));
		// The id for the picked 北京市 comes from a server request, hence the wait for "1".
		assertTrue(StandIn.runUntil(() -> "1".equals(lastCityChange().getStringExtra("city_id")), 15000));
		assertEquals("北京市", lastCityChange().getStringExtra("city_name"));
		// The shop list follows the broadcast and shows a 北京市 store first.
		assertTrue(StandIn.runUntil(() -> "耐克三里屯店".equals(firstStore(stores)), 15000));
	}

	/** Without a city list (here the request fails) the map row still shows, to pick a city by location. */
	@Test
	public void theMapRowShowsWithoutACityList() {
		StandIn.start();
		// The failing address is set after start, so the fragment's city request fails.
		StandIn.pointAt("http://127.0.0.1:9");
		CityChangeFragment cities = (CityChangeFragment) FollowedAndLikedTest.fromMenu(6, CityChangeFragment.TAG);
		assertTrue(StandIn.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertTrue(cities.getView().findViewById(R.id.into_baiduMap).isShown());
	}
}
