package com.tencent.appwallsdk;

import android.content.Context;

/**
 * Stand-in for the QQ app wall SDK (an ad service that cannot be had here): it starts and stops,
 * and no ads are shown.
 */
public class QQAppWallSDK {

	public static void init(long appId, Context context) {
	}

	public static void destory() {
	}
}
