/*
 * Checks the shop map built from the four parallel lists that shops packs into an intent. The test
 * locates the device, opens the map on two shops, finds the marker overlay, and taps near the
 * first marker to show its popup. It then searches a walking route and checks the plan list in the
 * drawer, that choosing the plan draws a RouteOverlay, and that the drawer's handle shows the
 * plans again.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The shop map (ShopMapActivity) with the four lists its callers send. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapActivityTest {

	/**
	 * Takes the arguments in groups of four: latitude, longitude, name, address. Eight arguments
	 * give two entries in each list; a count that is not a multiple of four throws.
	 */
	static Intent shops(String... latLngNameAddress) {
		ArrayList<String> lat = new ArrayList<String>(), lng = new ArrayList<String>(), name = new ArrayList<String>(), addr = new ArrayList<String>();
		for (int i = 0; i < latLngNameAddress.length; i += 4) {
			lat.add(latLngNameAddress[i]);
			lng.add(latLngNameAddress[i + 1]);
			name.add(latLngNameAddress[i + 2]);
			addr.add(latLngNameAddress[i + 3]);
		}
		return new Intent().putStringArrayListExtra("latlist", lat).putStringArrayListExtra("lonlist", lng)
				.putStringArrayListExtra("namelist", name).putStringArrayListExtra("addlist", addr);
	}

	@Test
	public void markersPopupAndARouteToTheFirstShop() {
		// The device is located before the screen is built, so the route has a start point.
		Places.locate(39.915, 116.404);
		ShopMapActivity activity = Robolectric.buildActivity(ShopMapActivity.class,
				shops("39.933", "116.454", "耐克三里屯店", "三里屯路19号", "39.909", "116.459", "耐克国贸店", "建国门外大街1号"))
				.setup().get();
		MapView map = (MapView) activity.findViewById(R.id.main_mapView);
		// The last ItemizedOverlay in the list is used; with none, markers stays null and size()
		// throws.
		ItemizedOverlay<?> markers = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				markers = (ItemizedOverlay<?>) o;
			}
		}
		// One marker for each shop sent.
		assertEquals(2, markers.size());

		// a tap just above the first shop's point hits its marker
		Point p = map.getProjection().toPixels(markers.getItem(0).getPoint(), null);
		// The tap lands 5 pixels above the marker's point.
		Places.tap(map, p.x, p.y - 5);
		// The popup is read from a static field of the activity, not looked up in the layout.
		View popup = ShopMapActivity.popupView;
		assertEquals(View.VISIBLE, popup.getVisibility());
		// Name and address are joined with CRLF.
		assertEquals("耐克三里屯店\r\n三里屯路19号", ((TextView) popup.findViewById(R.id.pop_text)).getText().toString());

		// The walking tab has to be chosen before the search is tapped.
		activity.findViewById(R.id.imagebtn_roadsearch_tab_walk).performClick();
		activity.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		ListView routes = (ListView) activity.findViewById(R.id.route_list);
		// Route plans arrive asynchronously; the list has no adapter until they do.
		assertTrue(StandIn.runUntil(() -> routes.getAdapter() != null, 15000));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer).getVisibility());
		assertEquals(View.VISIBLE, routes.getVisibility());
		assertEquals(1, routes.getAdapter().getCount());
		String plan = ((TextView) routes.getAdapter().getView(0, null, routes).findViewById(R.id.shopmap_listitem_text)).getText().toString();
		// Plans are numbered from 0; only the start and end of the text are checked.
		assertTrue(plan, plan.startsWith("方案0:路线的总长度为：") && plan.endsWith("到达终点。"));

		// choosing the plan draws it and closes the drawer
		routes.performItemClick(routes.getChildAt(0), 0, 0);
		assertEquals(View.GONE, routes.getVisibility());
		// The route is drawn at index 0, under the other overlays.
		assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
		// the drawer's handle brings the plans back
		activity.findViewById(R.id.handle).performClick();
		assertEquals(View.VISIBLE, routes.getVisibility());
	}
}
