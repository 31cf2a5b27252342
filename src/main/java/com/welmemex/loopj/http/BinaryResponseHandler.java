package com.welmemex.loopj.http;

/**
 * Callback for binary results: on failure RetryRequest notifies it through
 * sendBinaryFailureMessage.
 */
public class BinaryResponseHandler extends ResponseHandler {
}
