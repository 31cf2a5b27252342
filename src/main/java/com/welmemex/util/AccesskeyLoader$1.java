package com.welmemex.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welmemex.YiMShowApplication;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.dao.UserVerifiyauthorizeModel;

/**
 * Result handler for one loader. It forwards each outcome to that loader's callback.
 */
final class AccesskeyLoader$1 implements
		ResultCallback {
	
	final AccesskeyLoader  loader;

	    AccesskeyLoader$1(AccesskeyLoader loader){
		this.loader = loader;
	}
		@Override
		public final void onSuccess(Object result) {
			try {
				UserVerifiyauthorizeModel model = (UserVerifiyauthorizeModel) result;
				// The callback receives the key before it is persisted. Any exception in this
				// block, including a failed cast, is only printed.
				AccesskeyLoader.accesskey = model.getAuthorize().getAccesskey();
				loader.callback.onSuccess(AccesskeyLoader.accesskey);
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(YiMShowApplication.getAppContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("Accesskey", model
						.getAuthorize().getAccesskey());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onError(int statusCode, String content) {
			System.err.println("getkey error:" + content);
			// An error response is reported as DATAPARSER_ERROR. A transport failure goes to
			// onFailure and is reported as NETWORK_ERROR.
			loader.callback.onError(ErrorCode.DATAPARSER_ERROR);
		}

		@Override
		public final void onFailure() {
			loader.callback.onError(ErrorCode.NETWORK_ERROR);
		}

		
	}
