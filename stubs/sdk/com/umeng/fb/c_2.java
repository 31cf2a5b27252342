package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK's entry points (the feedback service cannot be had here),
 * under the name the app calls.
 */
public class c_2 {

	/**
	 * Opens the send-feedback screen.
	 */
	public static void a(Context context) {
	}

	/**
	 * Turns on the alert for new developer replies.
	 */
	public static void a(Context context, a_2 type) {
	}

	public static void b() {
	}
}
