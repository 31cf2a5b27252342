/*
 * Receives a parsed OperationResult together with the id of its request.
 */
package com.welmemex.httpoperation;

/**
 * 当http请求完成后对结果的回调
 */
public interface OperationCallback {

	void onResult(long requestId, OperationResult result);

}
