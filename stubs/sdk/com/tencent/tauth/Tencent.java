package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK (QQ sign-in and QQ zone sharing, services that cannot be had
 * here). A login answers through the caller's listener with a token this stand-in makes: one QQ
 * user (openid) per device and app id, a new token for each login. An open-API request is kept in
 * {@link #requests} (its params plus "graph_path" and "method") where a run can read it, and
 * answers ret 0 when the token and openid it carries are the ones of the last login, else ret 100030.
 * Answers come on the main thread.
 */
public class Tencent {

	/** how long a token made here lasts, in seconds */
	static final String EXPIRES_IN = "7776000";

	public static final List<Bundle> requests = new ArrayList<Bundle>();

	private final String appId;
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	/**
	 * Makes the instance for an app id.
	 */
	public static Tencent a(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * This stub never asks the user and never calls onError or onCancel. The SDK's login shows a
	 * QQ authorization screen, which the user can refuse or cancel.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences users = context.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
		String key = "openid_" + appId;
		String openid = users.getString(key, "");
		if (openid.length() == 0) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			users.edit().putString(key, openid).commit();
		}
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		users.edit().putString("token_" + openid, token).commit();
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", openid);
			values.put("access_token", token);
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * A login here starts no activity, so there is no result to take.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sets the token of this instance's session and its lifetime in seconds. Requests here carry
	 * their own token and openid, so the session is not kept.
	 */
	public void a(String accessToken, String expiresIn) {
	}

	/**
	 * Sets the openid of this instance's session (not kept, see above).
	 */
	public void a(String openId) {
	}

	/**
	 * Runs an open-API request (graph path, params, "GET" or "POST").
	 */
	public void a(String graphPath, Bundle params, String method, final a_2 listener) {
		Bundle request = new Bundle(params);
		request.putString("graph_path", graphPath);
		request.putString("method", method);
		synchronized (requests) {
			requests.add(request);
		}
		SharedPreferences users = context.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
		String token = params.getString("access_token");
		boolean known = token != null && token.equals(users.getString("token_" + params.getString("openid"), null));
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", known ? 0 : 100030);
			answer.put("msg", known ? "ok" : "token invalid");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.a(answer);
			}
		});
	}
}
