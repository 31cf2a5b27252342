package com.welmemex;

import static com.welmemex.Magazine.signIn;
import static com.welmemex.Magazine.favour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FashionFaverActivityTest {

	/** The favourites screen lists the user's favourites; a long press deletes the pressed one. */
	@Test
	public void listsAndDeletesFavourites() throws Exception {
		StandIn.start();
		signIn("faver", "3");
		favour("12");
		favour("21");
		FashionFaverActivity a = Robolectric.buildActivity(FashionFaverActivity.class).setup().get();
		assertTrue(StandIn.runUntil(() -> a.listView.getAdapter() != null && a.listView.getAdapter().getCount() == 2, 15000));
		assertEquals(Arrays.asList("21", "12"), a.articleIds);

		a.listView.getChildAt(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertTrue(StandIn.runUntil(() -> a.listView.getAdapter().getCount() == 1, 15000));
		assertEquals(Arrays.asList("21"), a.articleIds);
	}
}
