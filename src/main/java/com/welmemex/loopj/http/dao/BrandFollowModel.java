/*
 * Carries the follow or unfollow outcome in brandFollow.data, a single string next to that
 * section's own error fields. The static nested class needs no outer instance.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result of following/unfollowing a brand: brandFollow.data "1" means followed, "2" not
 * followed.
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
