/*
 * Builds RequestParams for login, guest login, authorization and city-name lookup. Unlike the
 * brand builders, login, guestLogin and authorize send no session token. login and guestLogin add
 * an origin key holding the channel name from YiMShowApplication. Format is passed through as
 * given, except in getCityName, which forces json.
 */
package com.welmemex.loopj.http.api;

import com.welmemex.YiMShowApplication;
import com.welmemex.loopj.http.RequestParams;

/**
 * User参数请求
 */
public final class UserRequests {
	/**
	 * 用户登录接口
	 * 
	 * @param type
	 *            登录类型
	 * @param account
	 *            登录时输的账号
	 * @param password
	 *            登录时输入的密码
	 * @param openid
	 *            用户标识
	 * @param opentoken
	 *            用户标识
	 * @param accessKey
	 *            accesskey
	 * @param format
	 *            返回格式
	 * @return RequestParams
	 */
	public static RequestParams login(String type, String account, String password, String openid, String opentoken,
			String accessKey, String format) {
		final RequestParams params = new RequestParams();

		params.put("action", "User.login");
		params.put("type", type);
		// The account entered goes under the email key whatever its form, and the password goes
		// under pwd; openid and opentoken are sent even when null.
		params.put("email", account);
		params.put("pwd", password);
		params.put("openid", openid);
		params.put("opentoken", opentoken);
		params.put("format", format);
		params.put("accesskey", accessKey);
		params.put("origin", YiMShowApplication.getChannelName());
		return params;
	}

	/**
	 * 游客登陆
	 * 
	 * @param uuid
	 * @param accessKey
	 * @param format
	 * @return
	 */
	public static RequestParams guestLogin(String uuid, String accessKey, String format) {
		final RequestParams params = new RequestParams();

		params.put("action", "User.guestLogin");
		params.put("uuid", uuid);
		params.put("accesskey", accessKey);
		params.put("format", format);
		params.put("origin", YiMShowApplication.getChannelName());
		return params;
	}

	/**
	 * 合法验证
	 * 
	 * @param version
	 * @param maga
	 * @param ad
	 * @param format
	 * @return
	 */
	public static RequestParams authorize(String version, String maga, String ad, String format) {
		final RequestParams params = new RequestParams();
		// maga fills the key parameter and ad fills the type parameter; no token or origin is
		// added.
		params.put("action", "Verifiy.authorize");
		params.put("version", version);
		// 判断杂志的key
		params.put("key", maga);
		// 判断广告的key
		params.put("type", ad);
		params.put("format", format);
		String debugText = "params === " + params;
		return params;
	}

	/*
	 * 根据城市名获取城市ID
	 */
	public static RequestParams getCityName(String city){
		final RequestParams params = new RequestParams();
		// The lookup is by the city name string, and the reply format is always json.
		params.put("action", "Public.getCityName");
		params.put("token", YiMShowApplication.getToken());
		params.put("city", city);
		params.put("format", "json");
		return params;	
	}

}
