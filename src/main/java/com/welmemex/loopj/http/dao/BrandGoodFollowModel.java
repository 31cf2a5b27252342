/*
 * Holds the like or unlike outcome as one string, likeit.data, next to that section's error
 * fields. Compare it as text, since nothing here converts it.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result of liking/unliking an item: likeit.data "1" means liked.
 */
public class BrandGoodFollowModel extends BaseInfo {

	private likeit likeit;

	public likeit getLikeit() {
		return likeit;
	}

	public void setLikeit(likeit likeit) {
		this.likeit = likeit;
	}

	public static class likeit extends BaseInfoItem {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
