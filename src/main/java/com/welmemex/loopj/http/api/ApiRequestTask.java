/*
 * Runs one API call and reports to a ResultCallback. load sends a GET and loadPlain a POST, each
 * through ApiClient with an anonymous ResponseHandler that parses the body with fastjson into
 * resultClass. The second constructor leaves path null, so the request goes to the base API
 * address alone. It also sets a cacheType that makes load store the raw body and a timestamp in
 * AppPreferences after a successful parse. Transport failures become onError or onFailure on the
 * same callback.
 */
package com.welmemex.loopj.http.api;

import com.alibaba.fastjson.JSON;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.ResponseHandler;

public final class ApiRequestTask<T> {

	String path;
	RequestParams params;
	ResultCallback<T> callback;
	Class<?> resultClass;
	/**
	 * -1 from the first constructor means load never caches; only 0 or 1 touch cacheStore, which
	 * only the second constructor creates.
	 */
	int cacheType=-1;
	AppPreferences cacheStore;

	public ApiRequestTask(String path, RequestParams params, ResultCallback<T> callback, Class<?> resultClass) {
		this.path = path;
		this.params = params;
		this.callback = callback;
		this.resultClass = resultClass;
	}

	public ApiRequestTask(RequestParams params, ResultCallback<T> callback, Class<?> resultClass,int cacheType) {
		this.path = null;
		this.params = params;
		this.callback = callback;
		this.resultClass = resultClass;
		this.cacheType=cacheType;
		cacheStore=new AppPreferences(YiMShowApplication.getAppContext());
	}


	/**
	 * 从http拉取数据并格式化返回
	 */
	public final void load() {
		final ResponseHandler handler = new ResponseHandler() {
			@Override
			public final void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The cast is unchecked at this point, so resultClass must be the class that T
					// stands for.
					T result = (T) JSON.parseObject(content, resultClass);
					if (result != null) {
						// The raw JSON text is cached, not the parsed object, and only after
						// parsing gave a non-null result, so an unparseable body never overwrites
						// the stored copy.
						if (cacheType == 0) {
							/* 保存首页实体店 */
							cacheStore.setHomeSolidData(content);
							cacheStore.setHomeSolidDataTime(System.currentTimeMillis());
						} else if (cacheType == 1) {
							/* 保存首页网店 */
							cacheStore.setHomeNetshopData(content);
							cacheStore.setHomeNetshopDataTime(System.currentTimeMillis());
						}
						// The callback runs inside the try, so an exception it throws is caught
						// below and reported as onError(-1, ...) after onSuccess has already
						// started.
						callback.onSuccess(result);
					} else {
						// Code 0 is also what onFailure sends, so a callback cannot tell a null
						// parse from a transport failure by code alone.
						callback.onError(0, "parser error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(-1, "parser error" + e);
				}

			}

			@Override
			public final void onSuccessWithStatus(int statusCode, String content) {
				super.onSuccessWithStatus(statusCode, content);
			}

			@Override
			public final void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				callback.onError(0, throwable.toString());
			}

			@Override
			public final void onFailureWithBody(Throwable throwable, String content) {
				super.onFailureWithBody(throwable, content);
				// Only the no-argument onFailure is called; neither the throwable nor the body
				// reaches the callback.
				callback.onFailure();
			}

		};

		ApiClient.get(path, params, handler);
	}

	public final void loadPlain() {
		final ResponseHandler handler = new ResponseHandler() {
			@Override
			public final void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Same parse as load but with no caching, and with error codes 1 for a null
					// result and 2 for an exception.
					T result = (T) JSON.parseObject(content, resultClass);
					if (result != null) {
						callback.onSuccess(result);
					} else {
						callback.onError(1, "parser error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(2, "parser error" + e);
				}

			}

			@Override
			public final void onSuccessWithStatus(int statusCode, String content) {
				super.onSuccessWithStatus(statusCode, content);
			}

			@Override
			public final void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				callback.onError(0, throwable.toString());
			}

			@Override
			public final void onFailureWithBody(Throwable throwable, String content) {
				super.onFailureWithBody(throwable, content);
				callback.onFailure();
			}

		};

		// POST, unlike load's GET.
		ApiClient.post(path, params, handler);
	}


}
