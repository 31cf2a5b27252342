/*
 * Checks the two searches of BrandItemSearchActivity against the StandIn server. Typing into
 * searchInput fills the brands list, and the search button fills brands_search. The typed helper
 * knows a search has finished when the list's adapter object changes, and then joins every row's
 * brand_name.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandItemSearchActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Types a keyword and waits for the typed search's rows (names and Chinese names). */
	static String typed(BrandItemSearchActivity a, String keyword) {
		ListView list = (ListView) a.findViewById(R.id.brands);
		// The typed search installs a new adapter, so the old reference shows when results have
		// arrived; a search that kept the same adapter would time out here.
		Object before = list.getAdapter();
		a.searchInput.setText(keyword);
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != before, 15000));
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(i > 0 ? "," : "").append(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.brand_name)).getText());
		}
		return rows.toString();
	}

	/**
	 * One typed character finds the brands that start with it (isletter), more characters the
	 * brands that hold them; no match shows the "no brand" row.
	 */
	@Test
	public void searchByLetterAndByName() {
		BrandItemSearchActivity a = Robolectric.buildActivity(BrandItemSearchActivity.class).setup().get();
		// A single letter matches only on the first letter, so a finds Adidas alone.
		assertEquals("Adidas 阿迪达斯", typed(a, "a"));
		assertEquals("Nike 耐克", typed(a, "耐"));
		assertEquals("Nike 耐克", typed(a, "n"));
		// Two characters match anywhere in the name, and both Li-Ning and Muji contain in.
		assertEquals("Li-Ning 李宁,Muji 无印良品", typed(a, "in"));
		// With no match, the list's only row carries the no-brand text.
		assertEquals("对不起，没有搜到相关品牌", typed(a, "xyz"));
	}

	/** The search button lists the matches with logos; a row opens its brand with its name. */
	@Test
	public void buttonSearchOpensTheBrand() {
		BrandItemSearchActivity a = Robolectric.buildActivity(BrandItemSearchActivity.class).setup().get();
		a.searchInput.setText("uniqlo");
		a.findViewById(R.id.searchButton).performClick();
		ListView results = (ListView) a.findViewById(R.id.brands_search);
		// Waits for the results list to become visible with exactly one row.
		assertTrue(StandIn.runUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null
				&& results.getAdapter().getCount() == 1, 5000));
		results.performItemClick(null, 0, 0);
		Intent brand = shadowOf(a).getNextStartedActivity();
		assertEquals("3", brand.getStringExtra("brandid"));
		// The row sends its brand id and its English name.
		assertEquals("Uniqlo", brand.getStringExtra("name"));
	}
}
