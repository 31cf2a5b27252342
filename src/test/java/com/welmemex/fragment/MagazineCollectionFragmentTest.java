package com.welmemex.fragment;

import static com.welmemex.Magazine.favour;
import static com.welmemex.Magazine.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welmemex.FashionListInfoActivity;
import com.welmemex.LoginActivity;
import com.welmemex.Magazine;
import com.welmemex.R;
import com.welmemex.StandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		MagazineCollectionFragment f = (MagazineCollectionFragment) Magazine.fromMenu(4, MagazineCollectionFragment.TAG);
		View prompt = f.getView().findViewById(R.id.fashion_faverlayout);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		f.getView().findViewById(R.id.fashion_toplay_toplay_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		signIn("collector", "3");
		favour("11");
		favour("21");
		f.getActivity().sendBroadcast(new Intent("com.welmemex.service.userstate").putExtra("userstate", "userchange"));
		assertTrue(StandIn.runUntil(() -> f.listView.getAdapter() != null && f.listView.getAdapter().getCount() == 2, 15000));
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(Arrays.asList("21", "11"), f.articleIds);
		assertEquals(Arrays.asList("卫衣叠穿", "羽绒服怎么选"), f.articleNames);

		f.listView.performItemClick(null, 1, 1);
		Intent pager = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FashionListInfoActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("fashionid", -1));
		assertEquals(Arrays.asList("1", "1"), pager.getStringArrayListExtra("articlefavor"));
		assertEquals(Arrays.asList("/upload/mag/2.png", "/upload/mag/1.png"), pager.getStringArrayListExtra("picurl"));

		FashionListInfoActivity trend = Robolectric.buildActivity(FashionListInfoActivity.class, pager).setup().get();
		trend.findViewById(R.id.fashionlistinfo_complete).performClick();
		assertTrue(StandIn.runUntil(() -> "0".equals(Magazine.favorFlag(trend)), 15000));
		f.onHeaderRefresh();
		assertTrue(StandIn.runUntil(() -> f.listView.getAdapter().getCount() == 1, 15000));
		assertEquals(Arrays.asList("21"), f.articleIds);
	}
}
