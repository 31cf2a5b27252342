package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmemex.widget.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandSearchActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	static BrandSearchActivity open() {
		BrandSearchActivity a = Robolectric.buildActivity(BrandSearchActivity.class).setup().get();
		// Fails the test unless the first ten brands arrive within the 15000 limit given to
		// runUntil.
		assertTrue(StandIn.runUntil(() -> a.brandAllList.size() == 10, 15000));
		return a;
	}

	static View row(BrandSearchActivity a, int position) {
		// Passing null as the recycled view asks the adapter for a new row, so checks made after a
		// change see the current data.
		return a.listView.getAdapter().getView(position, null, a.listView);
	}

	/**
	 * The browser shows the hot logos and the first page of all brands; pulling up adds the next
	 * page, pulling down starts again from page 1; a row opens its brand.
	 */
	@Test
	public void hotAndAllBrandsPageAndOpen() {
		BrandSearchActivity a = open();
		GridView hot = a.hotGridView;
		assertEquals(9, hot.getAdapter().getCount());
		// The first hot logo's hot_info text is expected to read "20".
		assertEquals("20", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.hot_info)).getText().toString());
		assertEquals("Adidas", ((TextView) row(a, 0).findViewById(R.id.info)).getText().toString());

		a.onFooterRefresh();
		// Twelve entries means the second page appended two brands, the last of which is Zara.
		assertTrue(StandIn.runUntil(() -> a.brandAllList.size() == 12, 15000));
		assertEquals("Zara", a.brandAllList.get(11).getName());
		a.onHeaderRefresh();
		// A pull-down reloads page 1 in place of the list, so the size drops back to 10 rather
		// than growing to 22.
		assertTrue(StandIn.runUntil(() -> a.brandAllList.size() == 10, 15000));

		// Position 7 is Nike, so the started brand screen gets brandid "1" and name "Nike".
		a.listView.performItemClick(null, 7, 7);
		Intent brand = shadowOf(a).getNextStartedActivity();
		assertEquals("1", brand.getStringExtra("brandid"));
		assertEquals("Nike", brand.getStringExtra("name"));
	}

	/** Follow in a row marks the row followed; a guest gets the login dialog instead. */
	@Test
	public void followInARow() {
		// Following needs a signed-in member; the third row of that member's list is Gap.
		BrandActivityTest.signIn("member-search", "3");
		BrandSearchActivity a = open();
		assertEquals("Gap", a.brandAllList.get(2).getName());
		row(a, 2).findViewById(R.id.follow).performClick();
		// Waits until the bean's myfollow flag becomes "1"; the row rebuilt afterwards must use
		// the brand_follow02 background.
		assertTrue(StandIn.runUntil(() -> "1".equals(a.brandAllList.get(2).getMyfollow()), 15000));
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.brand_follow02, shadowOf(row(a, 2).findViewById(R.id.follow).getBackground()).getCreatedFromResId());

		// The user is switched to a guest after the screen is open, so the sign-in check happens
		// at the moment of the click.
		BrandActivityTest.signIn("guest-3", "0");
		row(a, 3).findViewById(R.id.follow).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
	}
}
