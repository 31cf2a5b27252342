package com.welmemex.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welmemex.YiMShowApplication;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.UserVerifiyauthorizeModel;

/**
 * Holds the callback. accesskey is static, so the last fetched key is shared by all instances.
 */
public final  class AccesskeyLoader {

	protected static String accesskey;

	
	AccesskeyCallback callback;

	public AccesskeyLoader(AccesskeyCallback callback) {
		this.callback = callback;
	}

	/**
	 * Asks the server to authorize and hands the access key (or the error) to the callback.
	 */
	public void load() {
		new ApiRequestTask(null, UserRequests.authorize("1.62.102", "YOUR_APP_KEY", "2", "json"), new ResultCallback() {
			@Override
			public final void onSuccess(Object result) {
				try {
					UserVerifiyauthorizeModel model = (UserVerifiyauthorizeModel) result;
					// The callback receives the key before it is persisted. Any exception in this
					// block, including a failed cast or a missing authorize object, is printed and
					// reported as DATAPARSER_ERROR.
					AccesskeyLoader.accesskey = model.getAuthorize().getAccesskey();
					callback.onSuccess(AccesskeyLoader.accesskey);
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(YiMShowApplication.getAppContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("Accesskey", model
							.getAuthorize().getAccesskey());
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(ErrorCode.DATAPARSER_ERROR);
				}
			}

			@Override
			public final void onError(int statusCode, String content) {
				System.err.println("getkey error:" + content);
				// An error response is reported as DATAPARSER_ERROR. A transport failure goes to
				// onFailure and is reported as NETWORK_ERROR.
				callback.onError(ErrorCode.DATAPARSER_ERROR);
			}

			@Override
			public final void onFailure() {
				callback.onError(ErrorCode.NETWORK_ERROR);
			}
		}, UserVerifiyauthorizeModel.class).loadPlain();
	}

}
