package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.fragment.BrandHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The nearby brands (BrandHomeFragment) from the home screen's menu, and its business-circle filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class BrandHomeFragmentTest {

	private static String brandAt(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.brand_name)).getText().toString();
	}

	@Test
	public void nearbyBrandsThenTheBrandsOfAChosenCircle() {
		Places.locate(39.915, 116.404);
		// the shop window's stores in the cache slot both lists use are no brand list
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidData("{\"solidStore2\":{\"errcode\":\"0\",\"data\":[]}}");
		new AppPreferences(RuntimeEnvironment.getApplication()).setHomeSolidDataTime(System.currentTimeMillis());
		BrandHomeFragment nearby = (BrandHomeFragment) FollowedAndLikedTest.fromMenu(7, BrandHomeFragment.TAG);
		ListView list = (ListView) nearby.getView().findViewById(R.id.list);
		assertTrue(StandIn.runUntil(() -> list.getAdapter().getCount() >= 2, 5000));
		assertEquals("耐克", brandAt(list, 0));
		assertEquals("阿迪达斯", brandAt(list, 1));
		assertEquals("北京", ((TextView) nearby.getView().findViewById(R.id.home_city)).getText().toString());

		nearby.getView().findViewById(R.id.home_busines_area).performClick();
		ShadowActivity.IntentForResult circles = shadowOf(nearby.getActivity()).getNextStartedActivityForResult();
		assertEquals(BrandLocationActivity.class.getName(), circles.intent.getComponent().getClassName());
		assertEquals("北京市", circles.intent.getStringExtra("city"));
		assertEquals("", circles.intent.getStringExtra("city_id"));

		shadowOf(nearby.getActivity()).receiveResult(circles.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", true).putExtra("city_area_id", "13").putExtra("city_area_name", "中关村"));
		assertTrue(StandIn.runUntil(() -> "阿迪达斯".equals(brandAt(list, 0)), 5000));
		assertEquals("  中关村", ((TextView) nearby.getView().findViewById(R.id.home_busines_area)).getText().toString());
	}
}
