package com.welmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.a_2;

public final class WeiboTokenLoader {

	 /**
	  * Fills a new a_2 from the named preference file. A missing string becomes "" and a missing
	  * time becomes 0.
	  */
	 public static  a_2 loadToken(Context context){
		 a_2 token = new a_2();
	        SharedPreferences pref = context.getSharedPreferences(
	                "com_weibo_sdk_android", Context.MODE_APPEND);
	        token.c(pref.getString("token_weibo", ""));
	        token.a(pref.getLong("expiresTime", 0));
	        return token;
	    }
}
