package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's authorization listener: receives the token of a finished
 * authorization ("access_token", "expires_in" in seconds, "uid").
 */
public interface WeiboAuthListener {

	/**
	 * Only onComplete; the SDK's listener also has onCancel, onError and onWeiboException.
	 */
	void onComplete(Bundle values);
}
