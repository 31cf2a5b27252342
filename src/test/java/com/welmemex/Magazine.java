/*
 * Static helpers shared by the magazine tests: signIn writes the login prefs, favour sends the
 * trend pager's favourite request, fromMenu opens a home-menu page, and favorFlag reads the trend
 * pager's flag. favour reads the token at call time, so signIn must come before it.
 */
package com.welmemex;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.welmemex.util.HttpUtil;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the magazine tests share: signing in and favouring as the app does. */
public final class Magazine {

	/** Signs in as that token and account type (the prefs the app reads its login from). */
	public static void signIn(String token, String type) {
		// commit writes at once, so an activity built right after reads the new login.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token_new", token).putString("type", type).commit();
	}

	/** Favours an article for the signed-in token with the trend pager's favourite request. */
	public static void favour(String articleId) throws Exception {
		// Only the server-side favourite is wanted, so the response is closed unread; any
		// exception goes to the caller.
		HttpUtil.executeWithRetry(HttpUtil.createGetRequest(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("action", "AndrFashion.set_favor"), new BasicNameValuePair("isv1", "1"),
				new BasicNameValuePair("pv", articleId), new BasicNameValuePair("token", YiMShowApplication.getToken()))))
				.close();
	}

	/** Opens the home screen and picks that row of its menu (0 is the header), as a tap does. */
	public static Fragment fromMenu(int row, String tag) {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		((ListView) home.findViewById(R.id.actions)).performItemClick(null, row, row);
		StandIn.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
		Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
		// Neither wait here is asserted, so callers must check the page's view themselves.
		StandIn.runUntil(() -> fragment.getView() != null, 2000);
		return fragment;
	}

	/** The trend pager's favourite flag of the shown article. */
	public static String favorFlag(FashionListInfoActivity a) {
		return a.favorFlag;
	}
}
