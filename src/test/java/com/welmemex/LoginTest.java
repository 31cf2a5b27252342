package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.welmemex.database.LoginDatabase;
import com.welmemex.database.WeiboDatabase;
import com.welmemex.util.WeiboTokenLoader;
import com.welmemex.widget.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login from a login gate: QQ and Weibo each end with the server's account stored where the
 * header and "me" read it, and the result the header acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void guest() {
		StandIn.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("type", "0").putString("token_new", "guest-token").commit();
	}

	/**
	 * From a login gate (the dialog a guest gets), logs in through the row with that id; returns
	 * the nickname stored for the new token.
	 */
	static String loginThrough(int row) {
		Activity gate = Robolectric.buildActivity(Activity.class).setup().get();
		LoginDialog dialog = new LoginDialog(gate);
		dialog.show();
		dialog.findViewById(R.id.dialog_login__btn_ok).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(gate).getNextStartedActivity()).setup().get();
		login.findViewById(row).performClick();
		assertTrue(StandIn.runUntil(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		LoginDatabase db = new LoginDatabase(login);
		db.open();
		Cursor cursor = db.queryLogin(YiMShowApplication.getToken());
		String nickname = cursor.getCount() == 1 ? cursor.getString(0) : null;
		db.close();
		return nickname;
	}

	@Test
	public void qqLoginStoresTheServerAccount() {
		String nickname = loginThrough(R.id.qq_relayout);
		assertEquals("3", YiMShowApplication.getType());
		assertTrue(YiMShowApplication.getToken().startsWith("user-"));
		assertTrue(nickname, nickname.startsWith("QQ用户"));
		// the QQ session lasts expires_in seconds from now
		long expires = Long.parseLong(new com.welmemex.app.AppPreferences(RuntimeEnvironment.getApplication()).getTencentExpiresIn());
		assertTrue(expires > System.currentTimeMillis() + 7776000000L - 60000);
	}

	@Test
	public void weiboLoginStoresTokenAccountAndServerAccount() {
		String nickname = loginThrough(R.id.sina_relayout);
		assertEquals("2", YiMShowApplication.getType());
		assertTrue(nickname, nickname.startsWith("微博用户"));
		assertTrue(WeiboTokenLoader.loadToken(RuntimeEnvironment.getApplication()).isSessionValid());
		WeiboDatabase weibo = new WeiboDatabase(RuntimeEnvironment.getApplication());
		weibo.open();
		assertEquals(1, weibo.queryAllAccounts().getCount());
		weibo.close();
	}
}
