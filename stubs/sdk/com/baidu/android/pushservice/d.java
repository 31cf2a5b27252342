package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Baidu push SDK's manager (a push service that cannot be had here), under the
 * name the app calls.
 */
public class d {

	/**
	 * Sets the push tags of this device.
	 */
	public static void a(Context context, List<String> tags) {
	}
}
