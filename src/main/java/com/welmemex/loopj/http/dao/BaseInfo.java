package com.welmemex.loopj.http.dao;

/**
 * 接口返回的外层：全局错误码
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
