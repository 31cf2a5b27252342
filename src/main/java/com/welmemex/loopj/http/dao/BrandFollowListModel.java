/*
 * Nests the followed-brands list in three levels: BaseInfo, then brandFollowList with its own
 * error fields, then a list of brand entries. The nested types are static, so each can be created
 * without an outer instance.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * The list of followed brands (brandFollowList).
 */
public class BrandFollowListModel extends BaseInfo {

	private brandFollowList brandFollowList;

	public brandFollowList getBrandFollowList() {
		return brandFollowList;
	}

	public void setBrandFollowList(brandFollowList brandFollowList) {
		this.brandFollowList = brandFollowList;
	}

	public static class brandFollowList extends BaseInfoItem {

		/**
		 * Null when not set, which is not the same as an empty list; iterating it while null
		 * throws NullPointerException.
		 */
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public static class data {

			private String brandid;
			private String name;
			private String cname;
			private String androidlogo;
			/**
			 * Kept as the text received; nothing here parses or checks it.
			 */
			private String follow;

			public String getBrandid() {
				return brandid;
			}

			public void setBrandid(String brandid) {
				this.brandid = brandid;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getCname() {
				return cname;
			}

			public void setCname(String cname) {
				this.cname = cname;
			}

			public String getAndroidlogo() {
				return androidlogo;
			}

			public void setAndroidlogo(String androidlogo) {
				this.androidlogo = androidlogo;
			}

			public String getFollow() {
				return follow;
			}

			public void setFollow(String follow) {
				this.follow = follow;
			}
		}
	}
}
