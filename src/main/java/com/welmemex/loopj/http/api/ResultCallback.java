package com.welmemex.loopj.http.api;

public interface ResultCallback {
	
	 void onSuccess(Object entity);

	 void onError(int errType, String errMsg);

	 void onFailure();
}
