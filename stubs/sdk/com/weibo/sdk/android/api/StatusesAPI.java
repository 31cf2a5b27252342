package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.f;
import com.weibo.sdk.android.net.c;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's status API (a sharing service that cannot be had here): a post
 * made with a usable token is kept in {@link #posted} (token, status, image address) where a run
 * can read it, and answers success; a post without one answers an error.
 */
public class StatusesAPI {

	public static final List<Map<String, String>> posted = new ArrayList<Map<String, String>>();

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Posts a status with a picture given by its address.
	 */
	public void uploadUrlText(String status, String imageUrl, c listener) {
		if (!token.isSessionValid()) {
			listener.a(new f("invalid_access_token"));
			return;
		}
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("token", token.getToken());
		post.put("status", status);
		post.put("url", imageUrl);
		synchronized (posted) {
			posted.add(post);
			post.put("id", String.valueOf(posted.size()));
		}
		JSONObject answer = new JSONObject(post);
		// Answers at once on the caller's thread; the SDK runs the request on a background thread
		// and answers from there.
		listener.a(answer.toString());
	}
}
