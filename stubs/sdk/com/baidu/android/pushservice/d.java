package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Baidu push SDK's manager (a push service that cannot be had here), under the
 * name the app calls.
 */
public class d {

	/**
	 * Starts push work for the app's api key.
	 */
	public static void a(Context context, String apiKey) {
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
	 * Sets the push tags of this device.
	 */
	public static void a(Context context, List<String> tags) {
	}
}
