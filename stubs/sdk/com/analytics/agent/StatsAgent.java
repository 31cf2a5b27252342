package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for the StatsAgent analytics SDK (an outside analytics service that cannot be had
 * here): session reports are accepted and dropped.
 */
public class StatsAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
