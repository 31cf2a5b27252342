/*
 * Checks that following a brand and liking a goods item show up in the matching home-menu pages,
 * and that removing them through the page's confirm dialog empties them again. Each test signs in,
 * opens the page with fromMenu, then acts on another screen and waits through StandIn.runUntil for
 * the page's list or grid to catch up. confirm presses the confirm button of whatever dialog the
 * last action opened.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.fragment.BrandFocusFragment;
import com.welmemex.fragment.LikeStyleFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowedAndLikedTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Opens the home screen and picks the menu row (0 is the header), as a tap does. */
	static Fragment fromMenu(int row, String tag) {
		// Builds a new home activity on every call; performItemClick gets row as both position and
		// id, so row 2 picks the second entry under the header.
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		((ListView) home.findViewById(R.id.actions)).performItemClick(null, row, row);
		// The fragment is added under tag only after the click, so it is looked up once the
		// manager holds it; the view check after it is asserted, so a page that never draws fails
		// here.
		StandIn.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
		Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(StandIn.runUntil(() -> fragment.getView() != null, 2000));
		return fragment;
	}

	/**
	 * Acts on the most recently shown dialog, so it must run right after the action that opens
	 * that dialog.
	 */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
	}

	/**
	 * A brand followed on its page joins the followed brands at once; unfollowing it by the row's
	 * dialog removes it; a change to guest shows the login prompt.
	 */
	@Test
	public void followedBrands() {
		BrandActivityTest.signIn("member-focus", "3");
		BrandFocusFragment focus = (BrandFocusFragment) fromMenu(2, BrandFocusFragment.TAG);
		ListView list = (ListView) focus.getView().findViewById(R.id.brandlist);

		BrandActivity brand = BrandActivityTest.open("6", -1);
		// Waits for the brand page to show its follower count of 7 before following; after the
		// follow the new row reads 8 fans, one more.
		assertTrue(StandIn.runUntil(() -> "7".contentEquals(brand.peopleFocusView.getText()), 15000));
		brand.addFocusView.performClick();
		// The page is never reloaded by the test, so the row must arrive from the follow on the
		// brand screen alone.
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Gap 盖璞", ((TextView) row.findViewById(R.id.brandtext)).getText().toString());
		assertEquals("8粉丝", ((TextView) row.findViewById(R.id.fans)).getText().toString());

		// A row tap opens the brand screen with the followed brand's id as the "brandid" extra.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(focus.getActivity()).getNextStartedActivity();
		assertEquals("6", open.getStringExtra("brandid"));

		// The delete button sits on the row built by getView; its dialog must be confirmed before
		// the removal happens.
		row.findViewById(R.id.delete).performClick();
		confirm();
		assertTrue(StandIn.runUntil(() -> list.getAdapter().getCount() == 0, 15000));
		// With no followed brands left, the page shows its not-following view.
		assertEquals(View.VISIBLE, focus.getView().findViewById(R.id.f_br_follownotlog).getVisibility());

		// Switching to a guest token only changes prefs; notifyListeners is what makes the page
		// re-check the login, show its prompt and hide the list.
		BrandActivityTest.signIn("guest-4", "0");
		ListenerHub.getInstance().notifyListeners();
		assertEquals("您未登录", ((TextView) focus.getView().findViewById(R.id.not_login_text)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Liking a goods item adds it to the liked goods; a long press and confirm removes it. */
	@Test
	public void likedGoods() {
		BrandActivityTest.signIn("member-style", "3");
		LikeStyleFragment style = (LikeStyleFragment) fromMenu(3, LikeStyleFragment.TAG);
		GridView grid = (GridView) style.getView().findViewById(R.id.gridview);

		BrandShopActivity goods = BrandShopActivityTest.open("103");
		goods.likeButton.performClick();
		// The grid fills from the like on the goods screen, and the item's like count reads 1
		// after this single like.
		assertTrue(StandIn.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 15000));
		assertEquals("1", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.likes)).getText().toString());

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(style.getActivity()).getNextStartedActivity();
		assertEquals("103", open.getStringExtra("brandgoodid"));

		// The listener is called directly with a null view because there is no laid-out child to
		// long-press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		confirm();
		// Once the only item is removed the grid is hidden and the page's message view shows the
		// no-likes text.
		assertTrue(StandIn.runUntil(() -> grid.getVisibility() == View.GONE, 15000));
		assertEquals("暂未喜欢任何款式", ((TextView) style.getView().findViewById(R.id.not_login_text)).getText().toString());
	}
}
