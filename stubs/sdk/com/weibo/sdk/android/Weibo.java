package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's app registration (a sign-in and sharing service that cannot be
 * had here): it keeps the app key and the redirect address that an authorization is made for.
 */
public class Weibo {

	private static Weibo instance;

	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
