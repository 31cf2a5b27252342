package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's request error, under the name the app calls.
 */
public class f extends Exception {

	public f(String message) {
		super(message);
	}
}
