package com.welmemex.loopj.http;

/**
 * Callback for binary results: on failure RetryRequest notifies it through onFailureBytes.
 */
public class BinaryResponseHandler extends ResponseHandler {
}
