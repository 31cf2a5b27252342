package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's access token: a token and the time it runs out (epoch ms).
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime = 0;

	/**
	 * Sets the token.
	 */
	public void c(String token) {
		this.token = token == null ? "" : token;
	}

	/**
	 * Sets the time the token runs out, in epoch milliseconds.
	 */
	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getToken() {
		return token;
	}

	/**
	 * A token is usable while it is not empty and has not run out.
	 */
	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
