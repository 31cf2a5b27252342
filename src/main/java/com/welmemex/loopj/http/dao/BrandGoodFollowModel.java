package com.welmemex.loopj.http.dao;

/**
 * 喜欢/取消喜欢单品的结果：likeit.data为"1"时已喜欢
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
