package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Baidu push SDK's manager (a push service that cannot be had here), under the
 * name the app calls. Like the SDK, it answers start and set-tags with the broadcast
 * com.baidu.android.pushservice.action.RECEIVE to the app (extras method, error_msg, content);
 * the user and channel ids of this device are made on the first start and kept. It shows no
 * notifications: a run sends the notification click broadcast itself.
 */
public class d {

	/**
	 * Starts push work for the app's api key: answers method_bind with this device's ids.
	 */
	public static void a(Context context, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences("baidu_push_standin", Context.MODE_PRIVATE);
		if (!prefs.contains("user_id")) {
			Random random = new Random();
			prefs.edit().putString("user_id", String.valueOf(Math.abs(random.nextLong())))
					.putString("channel_id", String.valueOf(Math.abs(random.nextLong() % 10000000000L)))
					.commit();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf(Math.abs(apiKey.hashCode())));
			params.put("user_id", prefs.getString("user_id", ""));
			params.put("channel_id", prefs.getString("channel_id", ""));
			receive(context, "method_bind", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns on location-based push.
	 */
	public static void a(Context context) {
	}

	/**
	 * Sets the style of the notifications that push shows.
	 */
	public static void a(Context context, b_2 builder) {
	}

	/**
	 * Sets the push tags of this device: answers method_set_tags with each tag's result (0 = set).
	 */
	public static void a(Context context, List<String> tags) {
		try {
			JSONObject details = new JSONObject();
			for (String tag : tags) {
				details.put(tag, 0);
			}
			JSONObject params = new JSONObject();
			params.put("details", details);
			receive(context, "method_set_tags", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void receive(Context context, String method, JSONObject params) throws JSONException {
		JSONObject content = new JSONObject();
		content.put("request_id", String.valueOf(System.currentTimeMillis()));
		content.put("response_params", params);
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}
}
