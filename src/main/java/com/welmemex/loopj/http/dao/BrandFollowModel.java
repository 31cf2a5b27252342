package com.welmemex.loopj.http.dao;

/**
 * 关注/取消关注品牌的结果：brandFollow.data为"1"已关注，"2"未关注
 */
public class BrandFollowModel extends BaseInfo {

	private brandFollow brandFollow;

	public brandFollow getBrandFollow() {
		return brandFollow;
	}

	public void setBrandFollow(brandFollow brandFollow) {
		this.brandFollow = brandFollow;
	}

	public static class brandFollow extends BaseInfoItem {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
