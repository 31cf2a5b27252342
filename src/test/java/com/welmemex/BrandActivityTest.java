/*
 * Tests BrandActivity against the StandIn server. open builds the page from the brandid, name and
 * type extras, and signIn writes the token and user type that decide whether follow is allowed.
 * The tests wait with StandIn.runUntil for the page's lists and counters to fill. The static
 * device location is set for the distance test and zeroed after every test. BaiduPushTest reuses
 * signIn.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.loopj.http.dao.BrandGoodsListBean;
import com.welmemex.widget.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		// latitude and longitude are static, so without this one test's location would carry into
		// the next.
		YiMShowApplication.latitude = 0;
		YiMShowApplication.longitude = 0;
	}

	static void signIn(String token, String type) {
		// commit writes synchronously, so the page built next already reads the new token and
		// type.
		YiMShowApplication.prefs.edit().putString("token_new", token).putString("type", type).commit();
	}

	static BrandActivity open(String brandId, int type) {
		// type chooses the opening tab, and the tests use -1 and 3.
		Intent intent = new Intent().putExtra("brandid", brandId).putExtra("name", "Nike").putExtra("type", type);
		return Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
	}

	/**
	 * Opening a brand shows its goods, activities and its shops nearest first with their distance;
	 * a goods cell opens the goods detail; loading past the last goods page says there is no more.
	 */
	@Test
	public void showsGoodsActivitiesAndShops() {
		// A fixed device location makes the shop distances below the same on every run.
		YiMShowApplication.latitude = 39.93;
		YiMShowApplication.longitude = 116.45;
		BrandActivity a = open("1", -1);
		// Waits for all three loads: two goods, four branch rows and two activities.
		assertTrue(StandIn.runUntil(() -> a.goodsList.size() == 2 && a.branchList.getCount() == 4
				&& ((ListView) a.findViewById(R.id.activity)).getCount() == 2, 5000));
		assertEquals("12", a.peopleFocusView.getText().toString());
		assertEquals("Nike 耐克官方网店", a.onlineStoreButton.getText().toString());
		assertEquals("Nike耐克三里屯店，冬季新品八折", ((TextView) ((ListView) a.findViewById(R.id.activity))
				.getAdapter().getView(0, null, null).findViewById(R.id.content)).getText().toString());

		TextView near = (TextView) a.branchList.getAdapter().getView(1, null, a.branchList).findViewById(R.id.brand_item_shopdistance);
		TextView far = (TextView) a.branchList.getAdapter().getView(2, null, a.branchList).findViewById(R.id.brand_item_shopdistance);
		// Distances under a kilometre are shown in metres, as 477M, and longer ones in kilometres
		// with two decimals, as 2.45KM.
		assertEquals("477M", near.getText().toString());
		assertEquals("2.45KM", far.getText().toString());

		// Asking for a goods page past the last one shows a custom toast, whose text sits in its
		// TextViewInfo view, and leaves the goods list at two.
		a.onFooterRefresh();
		assertTrue(StandIn.runUntil(() -> ShadowToast.getLatestToast() != null, 15000));
		assertEquals("没有更多数据了", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo))
				.getText().toString());
		assertEquals(2, a.goodsList.size());

		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.display);
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandShopActivity.class.getName(), next.getComponent().getClassName());
		// The goods cell sends its goods id as brandgoodid.
		assertEquals(a.goodsList.get(0).getId(), next.getStringExtra("brandgoodid"));

		a.onlineStoreButton.performClick();
		// StandIn.start() is called here only for the server's base URL, and the online store link
		// is that URL plus /shop/1.html.
		assertEquals(StandIn.start().baseUrl() + "/shop/1.html", shadowOf(a).getNextStartedActivity().getStringExtra("good_uri"));
	}

	/** Follow toggles with the server's answer; a reopened followed brand says so before any tap. */
	@Test
	public void followTogglesAndIsShownOnReopen() {
		signIn("member-brand", "3");
		BrandActivity a = open("2", -1);
		// Brand 2 starts with 8 followers for this member.
		assertTrue(StandIn.runUntil(() -> "8".contentEquals(a.peopleFocusView.getText()), 15000));
		assertEquals("+ 关注", a.addFocusView.getText().toString());
		a.addFocusView.performClick();
		assertTrue(StandIn.runUntil(() -> "取消关注".contentEquals(a.addFocusView.getText()), 15000));
		// A successful follow raises the count by one, to 9.
		assertEquals("9", a.peopleFocusView.getText().toString());

		// A second page for the same brand gets its follow state from the server, so it opens
		// already followed.
		BrandActivity again = open("2", -1);
		assertTrue(StandIn.runUntil(() -> "9".contentEquals(again.peopleFocusView.getText()), 15000));
		assertEquals("取消关注", again.addFocusView.getText().toString());
		again.addFocusView.performClick();
		assertTrue(StandIn.runUntil(() -> "+ 关注".contentEquals(again.addFocusView.getText()), 15000));
		assertEquals("8", again.peopleFocusView.getText().toString());
	}

	/** A guest's follow tap asks for login instead of following. */
	@Test
	public void guestGetsTheLoginDialog() {
		signIn("guest-1", "0");
		BrandActivity a = open("1", -1);
		assertTrue(StandIn.runUntil(() -> "12".contentEquals(a.peopleFocusView.getText()), 15000));
		a.addFocusView.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// Waits 300 ms on a condition that never holds, which gives any follow request time to
		// land before the label is checked.
		StandIn.runUntil(() -> false, 300);
		assertEquals("+ 关注", a.addFocusView.getText().toString());
	}

	/** type 3 opens the shops tab; the map of a brand without shops opens nothing. */
	@Test
	public void typeOpensItsTabAndAnEmptyMapStays() {
		BrandActivity a = open("5", 3);
		// type 3 opens pager item 2.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(StandIn.runUntil(() -> a.shopsBean != null, 15000));
		assertEquals(0, a.shopsBean.getData().size());
		a.mapImage.performClick();
		// A brand with no shops starts no activity when its map is tapped.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Recommended and discounted goods come before plain ones. */
	@Test
	public void typedGoodsComeFirst() {
		BrandActivity a = open("5", -1);
		BrandGoodsListBean bean = new BrandGoodsListBean();
		// After sortGoods the type 2 and type 1 goods lead and the three untyped goods follow, so
		// the joined types read 21---, with type 2 ahead of type 1.
		for (String type : new String[] { "", "", "2", "", "1" }) {
			BrandGoodsListBean.data item = bean.new data();
			item.setType(type);
			item.setPrice("1.00");
			a.goodsList.add(item);
		}
		a.sortGoods();
		StringBuilder types = new StringBuilder();
		for (BrandGoodsListBean.data item : a.goodsList) {
			types.append(item.getType().isEmpty() ? "-" : item.getType());
		}
		assertEquals("21---", types.toString());
	}
}
