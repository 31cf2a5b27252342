package com.welmemex.util;

/**
 * Holds the callback. accesskey is static, so the last fetched key is shared by all instances.
 */
public final  class AccesskeyLoader {

	protected static String accesskey;

	
	AccesskeyCallback callback;

	public AccesskeyLoader(AccesskeyCallback callback) {
		this.callback = callback;
	}

}
