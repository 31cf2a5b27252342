package com.welmemex;

import static com.welmemex.Magazine.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.webkit.WebView;

import com.welmemex.loopj.http.api.UrlConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FashionListInfoActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	/** Opens the pager the way the favourites list does: the lists of its rows and the tapped row. */
	static FashionListInfoActivity open(int position, String... favors) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FashionListInfoActivity.class);
		// Here fashionid is the pager position, not an article id.
		intent.putExtra("fashionid", position);
		intent.putExtra("comefrom", "FashionFaverActivity");
		// articlefavor holds one "1" or "0" per article, in the order of artcileIdList.
		intent.putStringArrayListExtra("articlefavor", new ArrayList<String>(Arrays.asList(favors)));
		intent.putStringArrayListExtra("artcileIdList", new ArrayList<String>(Arrays.asList("12", "21")));
		intent.putStringArrayListExtra("artcileNameList", new ArrayList<String>(Arrays.asList("跑鞋推荐", "卫衣叠穿")));
		intent.putStringArrayListExtra("picurl", new ArrayList<String>(Arrays.asList("/upload/goods/101.png", "/upload/mag/2.png")));
		intent.putExtra("Type", "1");
		return Robolectric.buildActivity(FashionListInfoActivity.class, intent).setup().get();
	}

	/** The page that the web view of that article loads, fetched from where it points. */
	static String page(FashionListInfoActivity a, String articleId) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.awesomepager);
		// A page's URL starts with this prefix, the article id followed by "|".
		String start = UrlConfig.trendPageUrl + "api/index.php?mod=fashion&act=article_info&pv=" + articleId + "|";
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl();
			if (url.startsWith(start)) {
				assertTrue(url.endsWith("&token=" + YiMShowApplication.getToken()));
				// The "|" is sent percent-encoded as %7C, since RFC 3986 does not allow it raw in
				// a URI.
				try (InputStream in = new URL(url.replace("|", "%7C")).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
					// The \A delimiter makes next() read the whole response as one string.
					return s.useDelimiter("\\A").next();
				}
			}
		}
		throw new AssertionError("no page loads article " + articleId);
	}

	/** Each page loads the stand-in's article page; a vote counts once and shows on the page. */
	@Test
	public void pagesLoadTheArticleAndVote() throws Exception {
		signIn("trend-voter", "3");
		// Opens at position 1 (article 21), with both articles favoured.
		FashionListInfoActivity a = open(1, "1", "1");
		// Dismisses the first-use overlay and checks that it is hidden.
		a.findViewById(R.id.camera_toplay_iknow).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.fashion_toplayout).getVisibility());
		assertTrue(page(a, "12").contains("<h1>跑鞋推荐</h1>"));
		String shown = page(a, "21");
		assertTrue(shown.contains("<h1>卫衣叠穿</h1>") && shown.contains("未投票"));

		// The vote goes to the shown article, 21. page() fetches anew on each poll until the page
		// reads 已投票; checked exceptions are rethrown unchecked inside the lambda.
		a.findViewById(R.id.fashionlistinfo_vote).performClick();
		assertTrue(StandIn.runUntil(() -> {
			try {
				return page(a, "21").contains("已投票");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
	}

	/** The favourite box shows the state of the shown article and its taps go to that article. */
	@Test
	public void favouriteFollowsTheShownArticle() throws Exception {
		signIn("trend-favour", "3");
		// Opens at position 0 (article 12) with flags "1" and "0", so only article 12 starts
		// favoured.
		FashionListInfoActivity a = open(0, "1", "0");
		CheckBox box = (CheckBox) a.findViewById(R.id.fashionlistinfo_complete);
		ViewPager pager = (ViewPager) a.findViewById(R.id.awesomepager);
		assertTrue(box.isChecked());
		pager.setCurrentItem(1);
		assertFalse(box.isChecked());
		box.performClick();
		// Favouring 21 waits until Magazine.favorFlag(a) reads "1"; the box and 21's page then
		// show the favourite.
		assertTrue(StandIn.runUntil(() -> "1".equals(Magazine.favorFlag(a)), 15000));
		assertTrue(box.isChecked());
		assertTrue(page(a, "21").contains("已收藏"));

		pager.setCurrentItem(0);
		assertTrue(box.isChecked());
		box.performClick();
		// Unfavouring article 12 must leave article 21's page still showing 已收藏.
		assertTrue(StandIn.runUntil(() -> "0".equals(Magazine.favorFlag(a)), 15000));
		assertFalse(box.isChecked());
		assertTrue(page(a, "21").contains("已收藏"));
		// Moving between pages, the box shows each article's own state: 21 favoured, 12 not.
		pager.setCurrentItem(1);
		assertTrue(box.isChecked());
		pager.setCurrentItem(0);
		assertFalse(box.isChecked());

		// As a guest, the vote opens LoginActivity instead of voting.
		signIn("trend-guest", "0");
		a.findViewById(R.id.fashionlistinfo_vote).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
