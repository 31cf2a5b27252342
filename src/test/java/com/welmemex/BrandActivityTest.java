package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.welmemex.widget.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	static void signIn(String token, String type) {
		YiMShowApplication.prefs.edit().putString("token_new", token).putString("type", type).commit();
	}

	static BrandActivity open(String brandId, int type) {
		Intent intent = new Intent().putExtra("brandid", brandId).putExtra("name", "Nike").putExtra("type", type);
		return Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
	}

	/** Opening a brand shows its goods, activities and shops; a goods cell opens the goods detail. */
	@Test
	public void showsGoodsActivitiesAndShops() {
		BrandActivity a = open("1", -1);
		assertTrue(StandIn.runUntil(() -> a.goodsList.size() == 2 && a.branchList.getCount() == 4
				&& ((ListView) a.findViewById(R.id.activity)).getCount() == 2, 5000));
		assertEquals("12", a.peopleFocusView.getText().toString());
		assertEquals("Nike 耐克官方网店", a.onlineStoreButton.getText().toString());
		assertEquals("Nike耐克三里屯店，冬季新品八折", ((android.widget.TextView) ((ListView) a.findViewById(R.id.activity))
				.getAdapter().getView(0, null, null).findViewById(R.id.content)).getText().toString());

		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.display);
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandShopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.goodsList.get(0).getId(), next.getStringExtra("brandgoodid"));

		a.onlineStoreButton.performClick();
		assertEquals(StandIn.start().baseUrl() + "/shop/1.html", shadowOf(a).getNextStartedActivity().getStringExtra("good_uri"));
	}

	/** Follow toggles with the server's answer; a reopened followed brand says so before any tap. */
	@Test
	public void followTogglesAndIsShownOnReopen() {
		signIn("member-brand", "3");
		BrandActivity a = open("2", -1);
		assertTrue(StandIn.runUntil(() -> "8".contentEquals(a.peopleFocusView.getText()), 5000));
		assertEquals("+ 关注", a.addFocusView.getText().toString());
		a.addFocusView.performClick();
		assertTrue(StandIn.runUntil(() -> "取消关注".contentEquals(a.addFocusView.getText()), 5000));
		assertEquals("9", a.peopleFocusView.getText().toString());

		BrandActivity again = open("2", -1);
		assertTrue(StandIn.runUntil(() -> "9".contentEquals(again.peopleFocusView.getText()), 5000));
		assertEquals("取消关注", again.addFocusView.getText().toString());
		again.addFocusView.performClick();
		assertTrue(StandIn.runUntil(() -> "+ 关注".contentEquals(again.addFocusView.getText()), 5000));
		assertEquals("8", again.peopleFocusView.getText().toString());
	}

	/** A guest's follow tap asks for login instead of following. */
	@Test
	public void guestGetsTheLoginDialog() {
		signIn("guest-1", "0");
		BrandActivity a = open("1", -1);
		assertTrue(StandIn.runUntil(() -> "12".contentEquals(a.peopleFocusView.getText()), 5000));
		a.addFocusView.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		StandIn.runUntil(() -> false, 300);
		assertEquals("+ 关注", a.addFocusView.getText().toString());
	}

	/** type 3 opens the shops tab; the map of a brand without shops opens nothing. */
	@Test
	public void typeOpensItsTabAndAnEmptyMapStays() {
		BrandActivity a = open("5", 3);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(StandIn.runUntil(() -> a.shopsBean != null, 5000));
		assertEquals(0, a.shopsBean.getData().size());
		a.mapImage.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
