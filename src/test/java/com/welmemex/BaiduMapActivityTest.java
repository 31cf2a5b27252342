/*
 * Drives BaiduMapActivity under Robolectric with CityGeocoder as a shadow. Places.locate sets the
 * device position, the activity is built and set up, and the tests act on its views and then read
 * back its result intent or its fields. The first test confirms once before a map tap and once
 * after it. The second builds, destroys and rebuilds the activity to check state that must outlive
 * a single instance.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Picking a place on the map (BaiduMapActivity), as the city pages start it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class BaiduMapActivityTest {

	@Test
	public void tapThenConfirmReturnsThePointAndTheCityTheGeocoderGives() {
		Places.locate(31.23, 121.47);
		BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class, new Intent()).setup().get();
		activity.findViewById(R.id.confirmLocation).performClick();
		// Confirming before any tap only raises this toast, and the test goes on with the same
		// activity.
		assertEquals("请先点击地图选择位置", ShadowToast.getTextOfLatestToast());

		MapView map = (MapView) activity.findViewById(R.id.baidu_mapView);
		// The tap lands a third of the way into the map, and the GeoPoint it returns is what lat
		// and lng are compared with below.
		GeoPoint tapped = Places.tap(map, map.getWidth() / 3, map.getHeight() / 3);
		activity.findViewById(R.id.confirmLocation).performClick();

		// Waits up to 15 s for the activity to finish before its result is read.
		assertTrue(StandIn.runUntil(activity::isFinishing, 15000));
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("上海市", result.getStringExtra("city"));
		// Micro-degrees become degrees, so 31230000 / 1E6 = 31.23, and the comparison allows 1e-6
		// of difference.
		assertEquals(tapped.getLatitudeE6() / 1E6, result.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(tapped.getLongitudeE6() / 1E6, result.getDoubleExtra("lng", 0), 1e-6);
	}

	/** A second map screen, after the first one is closed, still has its pin to draw. */
	@Test
	public void theMapOpenedAgainKeepsItsPin() {
		Places.locate(31.23, 121.47);
		// The first screen runs its whole lifecycle through destroy, so anything it frees on
		// destroy is gone before the second screen is built.
		Robolectric.buildActivity(BaiduMapActivity.class, new Intent()).setup().pause().stop().destroy();
		BaiduMapActivity again = Robolectric.buildActivity(BaiduMapActivity.class, new Intent()).setup().get();
		// pinBitmap is read directly from the field, and it must not have been recycled by the
		// first screen's destroy.
		assertFalse(again.pinBitmap.isRecycled());
	}
}
