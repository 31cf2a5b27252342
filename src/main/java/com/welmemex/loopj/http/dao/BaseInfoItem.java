/*
 * The base of the per-method sections. Most subclasses add a data field of their own shape next to
 * these two strings, which stay null when not set.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result section of each API method: the error code and the error description.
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
