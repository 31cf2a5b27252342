package com.umeng.common;

import android.util.Log;

/**
 * Stand-in for the Umeng SDK's log helper, under the name the feedback screens call.
 */
public class a_2 {

	/** Logs that a feedback entry could not be built (the caller passes no text). */
	public static void c() {
		Log.w("com.umeng.fb", "feedback entry not built");
	}
}
