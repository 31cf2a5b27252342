/*
 * Nests the liked-item list in three levels: BaseInfo, then likeitList with its own error fields,
 * then item entries. Each entry ties an item (goodid) to its brand (brandid) and carries display
 * values plus comment and like counts, all as strings. The nested types are static, so each can be
 * created without an outer instance.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * The list of liked items (likeitList).
 */
public class BrandGoodFollowListModel extends BaseInfo {

	private likeitList likeitList;

	public likeitList getLikeitList() {
		return likeitList;
	}

	public void setLikeitList(likeitList likeitList) {
		this.likeitList = likeitList;
	}

	public static class likeitList extends BaseInfoItem {

		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public static class data {

			private String goodid;
			private String brandid;
			private String name;
			private String cname;
			private String androidlogo;
			/**
			 * The colour is kept as the text received; no format is checked here.
			 */
			private String color;
			private String sha;
			/**
			 * The counts arrive as strings. Integer.parseInt(likes) throws NumberFormatException
			 * when the value is null or not a number.
			 */
			private String comments;
			private String likes;

			public String getGoodid() {
				return goodid;
			}

			public void setGoodid(String goodid) {
				this.goodid = goodid;
			}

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

			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public String getSha() {
				return sha;
			}

			public void setSha(String sha) {
				this.sha = sha;
			}

			public String getComments() {
				return comments;
			}

			public void setComments(String comments) {
				this.comments = comments;
			}

			public String getLikes() {
				return likes;
			}

			public void setLikes(String likes) {
				this.likes = likes;
			}
		}
	}
}
