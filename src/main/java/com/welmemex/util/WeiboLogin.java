/*
 * Turns a finished Weibo authorization into local state. The listener stores the token and its
 * expiry in preferences, flags the account as bound, replaces the stored Weibo account row and
 * broadcasts the bind. It then branches on the application's current type: it logs in through
 * ShareLoginManager when the type is empty or "0", and otherwise broadcasts success.
 */
package com.welmemex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.WeiboDatabase;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Listener for Sina Weibo authorization: saves the token (the config file WeiboTokenLoader reads)
 * and the Weibo account, and marks it as bound; a guest logs in with the Weibo account, a user
 * already logged in only binds it.
 */
public final class WeiboLogin {

	Context context;
	AppPreferences userSession;

	public WeiboLogin(Context context) {
		this.context = context;
		userSession = new AppPreferences(context);
	}

	public WeiboAuthListener getAuthListener() {
		return authListener;
	}

	private final WeiboAuthListener authListener = new WeiboAuthListener() {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			String uid = values.getString("uid");
			// expires_in是秒，存为到期的毫秒时间
			long expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			SharedPreferences.Editor edit = context.getSharedPreferences("com_weibo_sdk_android",
					Context.MODE_PRIVATE).edit();
			edit.putString("token_weibo", token);
			edit.putLong("expiresTime", expiresTime);
			edit.commit();
			userSession.setWeiboBind(true);

			// 分享时据此判断有无微博账户
			try {
				WeiboDatabase weiboDatabase = new WeiboDatabase(context);
				weiboDatabase.open();
				// Clearing first keeps at most one Weibo account row. A failure here is only
				// printed, and both broadcasts still go out.
				weiboDatabase.clearWeibo();
				weiboDatabase.insertWeibo(token, "", uid, "");
				weiboDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.sendBroadcast(new Intent("WEIBO_BIND_MEFRAME"));

			// The login call receives the Weibo uid and token, and either branch runs only after
			// the bind broadcast.
			if (YiMShowApplication.getType().equals("") || YiMShowApplication.getType().equals("0")) {
				// 未登录:进行登录接口调用
				new ShareLoginManager(context).loginAndSaveUser("2", "", "", uid, token, "", "json");
			} else {
				context.sendBroadcast(new Intent("WEIBO_LOGIN_SUCESS"));
			}
		}
	};
}
