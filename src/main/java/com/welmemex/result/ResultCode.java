/*
 * Outcomes of a load; the magazine list loaders here return OK, NO_NEED_FRESH, NOT_LOGGED_IN,
 * NETWORK_ERROR, CON_TIMEOUT or null.
 */
package com.welmemex.result;

public enum ResultCode {
	OK,
	FAILED,
	CANCELLED,
	NOT_LOGGED_IN,
	NETWORK_ERROR,
	AUTH_ERROR,
	UNKNOWN_ERROR,
	NULL_RECORD,
	NO_NEED_FRESH,
	CON_TIMEOUT
}
