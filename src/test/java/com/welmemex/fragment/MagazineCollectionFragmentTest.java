/*
 * Tests MagazineCollectionFragment, the favourites page, using helpers from Magazine. signIn sets
 * the user and type, fromMenu opens the fragment at a home menu position, and favour is called
 * once per article id. The list reloads on a userstate broadcast with userchange or on
 * onHeaderRefresh, and onFooterRefresh asks for the following page. The tests read the fragment's
 * listView, articleIds and articleNames directly. The last test checks that destroying the home
 * screen leaves no UpdateReceiver registered.
 */
package com.welmemex.fragment;

import static com.welmemex.Magazine.favour;
import static com.welmemex.Magazine.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welmemex.FashionListInfoActivity;
import com.welmemex.HomeFragmentActivity;
import com.welmemex.LoginActivity;
import com.welmemex.Magazine;
import com.welmemex.R;
import com.welmemex.StandIn;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MagazineCollectionFragmentTest {

	/**
	 * A guest sees the login prompt; after signing in the list loads the favourites, newest first,
	 * a row opens the trend pager on it, and an unfavoured article is gone after a pull-down.
	 */
	@Test
	public void favouritesFollowTheSignedInUser() throws Exception {
		StandIn.start();
		signIn("guest-collector", "0");
		// Menu position 4 opens the favourites page. The last test clicks the same index in the
		// home list.
		MagazineCollectionFragment f = (MagazineCollectionFragment) Magazine.fromMenu(4, MagazineCollectionFragment.TAG);
		View prompt = f.getView().findViewById(R.id.fashion_faverlayout);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		f.getView().findViewById(R.id.fashion_toplay_toplay_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		signIn("collector", "3");
		favour("11");
		favour("21");
		// The userchange broadcast is what the test relies on to make the already open fragment
		// reload for the user signed in above.
		f.getActivity().sendBroadcast(new Intent("com.welmemex.service.userstate").putExtra("userstate", "userchange"));
		assertTrue(StandIn.runUntil(() -> f.listView.getAdapter() != null && f.listView.getAdapter().getCount() == 2, 15000));
		assertEquals(View.GONE, prompt.getVisibility());
		// Newest first: 21 was favoured after 11, so it comes first.
		assertEquals(Arrays.asList("21", "11"), f.articleIds);
		assertEquals(Arrays.asList("卫衣叠穿", "羽绒服怎么选"), f.articleNames);

		// Row 1 is article 11. The pager gets index 1 plus lists in row order, so the favour flags
		// and picture URLs line up with 21, 11.
		f.listView.performItemClick(null, 1, 1);
		Intent pager = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FashionListInfoActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("fashionid", -1));
		assertEquals(Arrays.asList("1", "1"), pager.getStringArrayListExtra("articlefavor"));
		assertEquals(Arrays.asList("/upload/mag/2.png", "/upload/mag/1.png"), pager.getStringArrayListExtra("picurl"));

		FashionListInfoActivity trend = Robolectric.buildActivity(FashionListInfoActivity.class, pager).setup().get();
		// The complete button on the trend screen flips the favour. The wait ends when the
		// screen's flag reads 0, meaning 11 is no longer a favourite.
		trend.findViewById(R.id.fashionlistinfo_complete).performClick();
		assertTrue(StandIn.runUntil(() -> "0".equals(Magazine.favorFlag(trend)), 15000));
		// A pull-down reload after the change must leave only 21.
		f.onHeaderRefresh();
		assertTrue(StandIn.runUntil(() -> f.listView.getAdapter().getCount() == 1, 15000));
		assertEquals(Arrays.asList("21"), f.articleIds);
	}

	/**
	 * More than a page of favourites: the empty notice of a user with none goes once they load, and
	 * a footer pull that fails leaves its page to the next pull.
	 */
	@Test
	public void aFailedFooterPullLeavesItsPageToTheNext() throws Exception {
		JSONObject data = StandIn.data();
		JSONArray articles = data.getJSONArray("magazines").getJSONObject(1).getJSONArray("articles");
		// Clones the first article of magazine index 1 as ids 22 to 41, twenty extra articles.
		for (int id = 22; id < 42; id++) {
			JSONObject article = (JSONObject) articles.getJSONObject(0).clone();
			article.put("id", String.valueOf(id));
			articles.add(article);
		}
		StandInServer many = StandIn.serve(data);
		try {
			signIn("many-collector", "3");
			MagazineCollectionFragment f = (MagazineCollectionFragment) Magazine.fromMenu(4, MagazineCollectionFragment.TAG);
			View empty = f.getView().findViewById(R.id.nothing);
			// Before any favours, this new user must see the empty notice.
			assertTrue(StandIn.runUntil(() -> empty.getVisibility() == View.VISIBLE, 15000));
			for (String id : new String[] { "11", "12", "21" }) {
				favour(id);
			}
			// 3 + 20 gives 23 favourites. The first page shows 20, leaving 3 for a footer pull.
			for (int id = 22; id < 42; id++) {
				favour(String.valueOf(id));
			}
			f.onHeaderRefresh();
			assertTrue(StandIn.runUntil(() -> f.listView.getAdapter().getCount() == 20, 15000));
			assertEquals(View.GONE, empty.getVisibility());

			ServerSocket closed = new ServerSocket(0);
			StandIn.pointAt("http://127.0.0.1:" + closed.getLocalPort());
			closed.close();
			// This footer pull hits the refused port and fails. The 1 s wait lets it fail before
			// the real server is restored.
			f.onFooterRefresh();
			StandIn.runUntil(() -> false, 1000);
			StandIn.pointAt(many.baseUrl());
			// pulled again until the rest shows (a pull while one runs is ignored)
			assertTrue(StandIn.runUntil(() -> {
				// Reaching 23 proves the failed page was fetched later rather than skipped.
				// Otherwise each poll asks for another footer pull.
				if (f.listView.getAdapter().getCount() == 23) {
					return true;
				}
				f.onFooterRefresh();
				return false;
			}, 15000));
		} finally {
			many.stop();
			// Restores the default StandIn server after the many-article one, whatever the
			// outcome.
			StandIn.start();
		}
	}

	/** The home screen gone, the favourites page leaves no receiver behind. */
	@Test
	public void theHomeScreenGoneTheFavouritesReceiverGoesToo() {
		StandIn.start();
		signIn("guest-collector", "0");
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		((ListView) home.get().findViewById(R.id.actions)).performItemClick(null, 4, 4);
		assertTrue(StandIn.runUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag(MagazineCollectionFragment.TAG) != null, 2000));
		home.pause().stop().destroy();
		// Once the host activity is destroyed, no registered receiver may still be the fragment's
		// UpdateReceiver.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof MagazineCollectionFragment.UpdateReceiver);
		}
	}
}
