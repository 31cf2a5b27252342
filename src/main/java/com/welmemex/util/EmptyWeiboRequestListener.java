/*
 * Implements com.weibo.sdk.android.net.c with both methods empty, discarding any string or
 * com.weibo.sdk.android.f passed in.
 */
package com.welmemex.util;

public final class EmptyWeiboRequestListener implements com.weibo.sdk.android.net.c {

	@Override
	public final void a(String response) {
		// Nothing to do here
	}

	@Override
	public final void a(com.weibo.sdk.android.f e) {
		// Nothing to do here
	}

}
