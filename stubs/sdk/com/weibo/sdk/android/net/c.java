package com.weibo.sdk.android.net;

import com.weibo.sdk.android.f;

/**
 * Stand-in for the Sina Weibo SDK's request listener, under the name the app calls: a(String)
 * receives the answer, a(f) the error.
 */
public interface c {

	void a(String response);

	void a(f e);
}
