package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.fragment.CityChangeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Choosing a city from the menu (CityChangeFragment): the choice goes out as CITY_CHANGE_BROADCAST. */
@RunWith(RobolectricTestRunner.class)
public class CityChangeFragmentTest {

	private static Intent lastCityChange() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("CITY_CHANGE_BROADCAST".equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void aListedCityOrOnePickedOnTheMapIsBroadcastWithItsId() {
		StandIn.start();
		new AppPreferences(RuntimeEnvironment.getApplication()).setMyCityName("北京市");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CityChangeFragment(), CityChangeFragment.TAG).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) host.findViewById(R.id.city_list);
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 4, 5000));
		assertEquals("北京市", ((TextView) host.findViewById(R.id.locationCityName)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", lastCityChange().getStringExtra("city_id"));
		assertEquals("上海市", lastCityChange().getStringExtra("city_name"));

		// the map row
		list.getChildAt(3).findViewById(R.id.into_baiduMap).performClick();
		ShadowActivity.IntentForResult map = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());
		shadowOf(host).receiveResult(map.intent, Activity.RESULT_OK,
				new Intent().putExtra("lat", 23.1).putExtra("lng", 113.3).putExtra("city", "广州市"));
		assertTrue(StandIn.runUntil(() -> "3".equals(lastCityChange().getStringExtra("city_id")), 5000));
		assertEquals("广州市", lastCityChange().getStringExtra("city_name"));
	}
}
