package com.welmemex;

import static com.welmemex.Magazine.signIn;
import static com.welmemex.Magazine.favour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FashionFaverActivityTest {

	/** The favourites screen lists the user's favourites; a long press deletes the pressed one. */
	@Test
	public void listsAndDeletesFavourites() throws Exception {
		StandIn.start();
		// Favouring 12 and then 21 must list them as 21, 12, newest first.
		signIn("faver", "3");
		favour("12");
		favour("21");
		FashionFaverActivity a = Robolectric.buildActivity(FashionFaverActivity.class).setup().get();
		assertTrue(StandIn.runUntil(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == 2, 15000));
		assertEquals(Arrays.asList("21", "12"), a.articleIds);

		// Long-pressing row 1 (article 12) opens a menu whose first item, 删除收藏, deletes it.
		a.listView.getChildAt(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// Only 21 remains after the deletion reloads the list.
		assertTrue(StandIn.runUntil(() -> a.listView.getAdapter().getCount() == 1, 15000));
		assertEquals(Arrays.asList("21"), a.articleIds);
	}

	/** 21 favourites: a second page that fails while offline is asked for again on the next pull-up. */
	@Test
	public void aFailedSecondPageLoadsOnTheNextPullUp() throws Exception {
		// Clones the first article 19 times with ids 91 to 919, which brings the favourites to 21
		// once all are favoured.
		JSONObject data = StandIn.data();
		JSONObject magazine = data.getJSONArray("magazines").getJSONObject(0);
		JSONArray articles = magazine.getJSONArray("articles");
		for (int i = 1; i <= 19; i++) {
			JSONObject article = (JSONObject) articles.getJSONObject(0).clone();
			article.put("id", "9" + i);
			articles.add(article);
		}
		// Serves the changed data; the server returned here is stopped in the finally block.
		StandInServer server = StandIn.serve(data);
		try {
			signIn("faver-pages", "3");
			for (int i = 0; i < articles.size(); i++) {
				favour(articles.getJSONObject(i).getString("id"));
			}
			FashionFaverActivity a = Robolectric.buildActivity(FashionFaverActivity.class).setup().get();
			// The first page holds 20 of the 21 favourites.
			assertTrue(StandIn.runUntil(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == 20, 15000));

			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With the default network inactive, the second-page request fails.
			shadowOf(cm).setDefaultNetworkActive(false);
			// the footer's progress shows while a pull-up loads, as a pull does
			View loading = a.findViewById(R.id.pull_to_load_progress);
			// Shown by hand so the wait for GONE proves the failed load finished.
			loading.setVisibility(View.VISIBLE);
			a.onFooterRefresh();
			assertTrue(StandIn.runUntil(() -> loading.getVisibility() == View.GONE, 15000));
			// The failure leaves the first page's 20 rows unchanged.
			assertEquals(20, a.listView.getAdapter().getCount());

			shadowOf(cm).setDefaultNetworkActive(true);
			a.onFooterRefresh();
			// With the network back, the same page is requested again and the 21st favourite
			// appears.
			assertTrue(StandIn.runUntil(() -> a.listView.getAdapter().getCount() == 21, 15000));
		} finally {
			server.stop();
			StandIn.start();
		}
	}
}
