package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's listener of a login: onComplete gets "openid",
 * "access_token" and "expires_in" (seconds).
 */
public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError e);

	void onCancel();
}
