package com.welmemex.xmpp;

/**
 * Builds log tags for the push client classes.
 * 
 */
public final class TagHelper {

	/**
	 * Prefixes the simple class name, so NotificationReceiver gives
	 * "Androidpn_NotificationReceiver".
	 */
	public static String tagFor(Class<?> cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
