/*
 * The base of the response beans here: both values are strings that stay null when not set, so
 * callers compare them as text.
 */
package com.welmemex.loopj.http.dao;

/**
 * The outer layer of an API response: the global error code.
 */
public class BaseInfo {
	private String errcode;
	private String ret;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}
}
