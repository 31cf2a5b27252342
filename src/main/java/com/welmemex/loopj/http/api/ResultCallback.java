/*
 * Receives an ApiRequestTask result: parsed entity, numbered error, or failure.
 */
package com.welmemex.loopj.http.api;

public interface ResultCallback<T> {
	
	 void onSuccess(T entity);

	 void onError(int errType, String errMsg);

	 void onFailure();
}
