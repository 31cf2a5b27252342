/*
 * Opens a magazine issue in MagazineItemActivity and checks its pages, links, favourite toggling,
 * guest handling and price text against the data the server StandIn runs sends. open builds the
 * activity with an issue id and waits until the last article's page is on screen; page finds a
 * page among the pager's current children by matching its title against the article list. Tests
 * needing other data copy StandIn.data(), change it, serve it, and bring the default server back
 * in finally.
 */
package com.welmemex;

import static com.welmemex.Magazine.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welmemex.util.TimeFormatter;
import com.welmemex.view.NeatTextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MagazineItemActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Opens an issue the way the magazine list does and waits for its pages. */
	static MagazineItemActivity open(String magazineId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineItemActivity.class);
		intent.putExtra("id", magazineId);
		MagazineItemActivity a = Robolectric.buildActivity(MagazineItemActivity.class, intent).setup().get();
		// The article count is read on every poll, so the wait ends only once the articles have
		// loaded and the pager holds the last one, page 2 for a two-article issue.
		assertTrue(StandIn.runUntil(() -> a.pagerAdapter != null && page(a, a.articles.size()) != null, 15000));
		return a;
	}

	/** The shown view of a page (1 = first article). */
	static View page(MagazineItemActivity a, int position) {
		// position is 1-based, so position 1 reads articles[0]. Only children the pager currently
		// holds are searched, and a page not held gives null.
		String title = a.articles.get(position - 1).getTitle();
		for (int i = 0; i < a.viewPager.getChildCount(); i++) {
			TextView t = (TextView) a.viewPager.getChildAt(i).findViewById(R.id.title);
			// Two articles with the same title would both match the first such child.
			if (t != null && title.contentEquals(t.getText())) {
				return a.viewPager.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** An issue's pages show its articles; the image, the buy link and comments open their screens. */
	@Test
	public void pagesShowTheIssue() {
		signIn("reader-pages", "3");
		MagazineItemActivity a = open("1");
		// Tapping the lead overlay dismisses it.
		a.leadLayout.performClick();
		assertEquals(View.GONE, a.leadLayout.getVisibility());
		assertEquals(View.GONE, a.loadingBg.getVisibility());
		assertEquals(2, a.articles.size());
		View first = page(a, 1);
		assertEquals("羽绒服怎么选", text(first, R.id.title));
		// The time is compared with the formatter's own output for the article's timestamp, so the
		// test does not hard-code relative wording.
		assertEquals(TimeFormatter.formatRelativeTime(1796600000L), text(first, R.id.activity_fashioniteminfo_time));
		assertEquals("轻薄羽绒服适合通勤。", ((NeatTextView) first.findViewById(R.id.content)).getText());
		assertEquals("￥499 在线购买", text(first, R.id.magazine_brand_name));
		assertEquals("跑鞋推荐", text(page(a, 2), R.id.title));

		first.findViewById(R.id.magazine_brand_name).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(TaoBaoStoreActivity.class.getName(), buy.getComponent().getClassName());
		// The buy link is the goods page path joined to the server's base URL.
		assertEquals(StandIn.start().baseUrl() + "/shop/goods/201.html", buy.getStringExtra("good_uri"));

		first.findViewById(R.id.contentimage).performClick();
		Intent zoom = shadowOf(a).getNextStartedActivity();
		// The zoom screen gets both images of the page, the article image first and the goods
		// image second.
		assertArrayEquals(new String[] {"/upload/mag/1.png", "/upload/goods/201.png"}, zoom.getStringArrayExtra("picurl"));

		first.findViewById(R.id.btn_comment).performClick();
		// Comments open with the article id as "fashionid".
		assertEquals("11", shadowOf(a).getNextStartedActivity().getStringExtra("fashionid"));
	}

	/** Favouring a page marks it and counts its like, even when the reader has turned on before the answer; a second tap on a new open takes it back. */
	@Test
	public void favouriteMarksTheTappedPage() {
		signIn("reader-favour", "3");
		MagazineItemActivity a = open("1");
		// Pager item 2 is the second article; currentIndex is 0-based, so it reads 1.
		a.viewPager.setCurrentItem(2);
		assertEquals(1, a.currentIndex);
		int likes = Integer.parseInt(text(page(a, 2), R.id.tv_like));
		page(a, 2).findViewById(R.id.btn_like).performClick();
		// Turning back to item 1 before the answer arrives checks that the result lands on the
		// tapped page, index 1, not on the page now shown.
		a.viewPager.setCurrentItem(1);
		assertTrue(StandIn.runUntil(() -> a.favorStates.get(1) == 1, 15000));
		assertEquals(0, a.favorStates.get(0));
		// The count rises by one from the value read before the tap.
		assertEquals(String.valueOf(likes + 1), text(page(a, 2), R.id.tv_like));

		// A fresh open reads the favourite back from the server as "1"; tapping again unfavours
		// it, and the count returns to its first value.
		MagazineItemActivity again = open("1");
		assertEquals("1", again.articles.get(1).getIsfavor());
		again.viewPager.setCurrentItem(2);
		page(again, 2).findViewById(R.id.btn_like).performClick();
		assertTrue(StandIn.runUntil(() -> again.favorStates.get(1) == 0, 15000));
		assertEquals(String.valueOf(likes), text(page(again, 2), R.id.tv_like));
	}

	/** A guest is sent to sign in; opened from a push, back returns to the home screen. */
	@Test
	public void guestSignsInAndPushReturnsHome() {
		signIn("guest-reader", "0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineItemActivity.class);
		// from 1 marks a start from a push; NEW_TASK is what a start from outside an activity
		// needs.
		intent.putExtra("id", "2").putExtra("from", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MagazineItemActivity a = Robolectric.buildActivity(MagazineItemActivity.class, intent).setup().get();
		assertTrue(StandIn.runUntil(() -> a.pagerAdapter != null && page(a, 1) != null, 15000));
		// A guest's like opens the login screen instead of sending a favourite.
		page(a, 1).findViewById(R.id.btn_like).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Back on a page opened from a push starts the home activity and finishes this one.
		page(a, 1).findViewById(R.id.btn_back).performClick();
		assertEquals("com.welmemex.HomeFragmentActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A whole-number price ("599") shows whole on its page, and the page is bound. */
	@Test
	public void aPriceWithoutDecimalsShowsOnItsPage() throws Exception {
		JSONObject data = StandIn.data();
		// Gives the second article of the first magazine a price with no decimal part.
		data.getJSONArray("magazines").getJSONObject(0).getJSONArray("articles").getJSONObject(1).put("price", "599");
		StandInServer server = StandIn.serve(data);
		try {
			signIn("reader-price", "3");
			MagazineItemActivity a = open("1");
			assertEquals("￥599 在线购买", text(page(a, 2), R.id.magazine_brand_name));
			assertEquals(View.VISIBLE, page(a, 2).findViewById(R.id.magazine_brand_name).getVisibility());
		} finally {
			server.stop();
			StandIn.start();
		}
	}
}
