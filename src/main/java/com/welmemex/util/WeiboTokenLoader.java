package com.welmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public final class WeiboTokenLoader {

	 /**
	  * Fills a new Oauth2AccessToken from the named preference file. A missing string becomes "" and a missing
	  * time becomes 0.
	  */
	 public static  Oauth2AccessToken loadToken(Context context){
		 Oauth2AccessToken token = new Oauth2AccessToken();
	        SharedPreferences pref = context.getSharedPreferences(
	                "com_weibo_sdk_android", Context.MODE_APPEND);
	        token.c(pref.getString("token_weibo", ""));
	        token.a(pref.getLong("expiresTime", 0));
	        return token;
	    }
}
