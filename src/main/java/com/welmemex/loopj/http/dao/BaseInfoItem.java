package com.welmemex.loopj.http.dao;

/**
 * 每个接口方法的结果段：错误码和错误描述
 */
public class BaseInfoItem {
	private String errcode;
	private String errdes;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrdes() {
		return errdes;
	}

	public void setErrdes(String errdes) {
		this.errdes = errdes;
	}
}
