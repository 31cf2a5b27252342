/*
 * Checks TaoBaoStoreActivity against a shop page on the StandIn server. The good_uri extra must be
 * loaded into its WebView, back must be swallowed, refresh must reload exactly once, and btn_back
 * must clear the cache and finish the activity.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaoBaoStoreActivityTest {

	/** The store page loads good_uri; back is ignored, refresh reloads and the exit button closes. */
	@Test
	public void loadsTheStoreAndClosesOnlyByItsButton() {
		String shop = StandIn.start().baseUrl() + "/shop/goods/101.html";
		Intent intent = new Intent().putExtra("good_uri", shop);
		TaoBaoStoreActivity a = Robolectric.buildActivity(TaoBaoStoreActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());

		// onBackPressed leaves the activity running, so btn_back is the only way out. The same
		// WebView shadow counts the reload below.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.web_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertTrue(a.isFinishing());
	}
}
