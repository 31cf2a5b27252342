/*
 * Reports an access-key request's outcome: the key, or an ErrorCode.
 */
package com.welmemex.util;

public interface AccesskeyCallback {

	void onSuccess(String accesskey);
	void onError(ErrorCode error);
}
