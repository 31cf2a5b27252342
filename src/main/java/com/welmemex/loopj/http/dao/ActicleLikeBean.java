/*
 * BaseInfo supplies errcode and ret; this class adds only des, and all three stay null if they are
 * not set.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result of adding to or removing from favorites: ret "1" means success, des is the
 * description.
 */
public class ActicleLikeBean extends BaseInfo {
	private String des;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
