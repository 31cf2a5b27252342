package com.welmemex.util;

/**
 * NETWORK_ERROR means no response arrived. DATAPARSER_ERROR means an error response, or one
 * without a key, arrived.
 */
public enum ErrorCode {

	NETWORK_ERROR,DATAPARSER_ERROR;
}
