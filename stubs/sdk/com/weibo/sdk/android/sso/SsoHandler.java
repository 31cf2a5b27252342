package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sina.sso.RemoteSSO;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (a sign-in service that cannot be had here).
 * Where a Weibo client is installed it binds the client's SSO service (com.sina.sso.RemoteSSO) and
 * hands its session to the listener; with none it takes the web path, where this stand-in makes
 * the token itself: one Weibo user per device, a new token for each authorization. The answer
 * comes through the listener on the main thread.
 */
public class SsoHandler {

	/** the action of a Weibo client's SSO service */
	public static final String SSO_SERVICE_ACTION = "com.sina.weibo.remotessoservice";
	/** how long a token made here lasts, in seconds */
	static final String EXPIRES_IN = "2592000";

	private final Activity activity;
	private final Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent sso = new Intent(SSO_SERVICE_ACTION);
		ResolveInfo client = activity.getPackageManager().resolveService(sso, 0);
		if (client != null && client.serviceInfo != null) {
			sso.setPackage(client.serviceInfo.packageName);
			if (activity.getApplicationContext().bindService(sso, connection, Context.BIND_AUTO_CREATE)) {
				return;
			}
		}
		webAuthorize();
	}

	/**
	 * Neither path here starts an activity, so there is no result to take.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			String session = null;
			String uid = null;
			try {
				RemoteSSO remote = RemoteSSO.Stub.asInterface(service);
				session = remote.getSessionId();
				uid = remote.getUid();
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.getApplicationContext().unbindService(this);
			if (session == null || session.length() == 0) {
				// the client has no signed-in user
				webAuthorize();
			} else {
				answer(session, uid);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private void webAuthorize() {
		SharedPreferences users = activity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
		String uid = users.getString("uid", "");
		if (uid.length() == 0) {
			uid = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() >>> 1) % 9000000000L);
			users.edit().putString("uid", uid).commit();
		}
		answer("weibo-" + weibo.appKey.hashCode() + "-" + UUID.randomUUID().toString().replace("-", ""), uid);
	}

	private void answer(final String token, final String uid) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", EXPIRES_IN);
				values.putString("uid", uid);
				listener.onComplete(values);
			}
		});
	}
}
