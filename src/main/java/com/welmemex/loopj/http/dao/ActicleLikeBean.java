package com.welmemex.loopj.http.dao;

/**
 * 收藏、取消收藏的返回：ret 为 "1" 表示成功，des 为说明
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
