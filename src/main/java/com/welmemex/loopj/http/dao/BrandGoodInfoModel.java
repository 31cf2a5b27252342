/*
 * Models one item's detail response in nested levels: BaseInfo, then goodInfo with its own error
 * fields, then a data record. That record holds the item's text, brand link, counts, url, price,
 * tag and a list of shas entries. All values are strings kept as received. The nested classes are
 * static, so each level can be built on its own.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * Item details (goodInfo); iflike "1" means liked.
 */
public class BrandGoodInfoModel extends BaseInfo {

	private goodInfo goodInfo;

	public goodInfo getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(goodInfo goodInfo) {
		this.goodInfo = goodInfo;
	}

	public static class goodInfo extends BaseInfoItem {

		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public static class data {

			private String id;
			private String title;
			private String introduce;
			private String brandname;
			private String brandid;
			/**
			 * The counts are text and must be converted before arithmetic; Integer.parseInt throws
			 * on a null or non-numeric value.
			 */
			private String commentcount;
			private String likecount;
			/**
			 * Compare with "1".equals(iflike), so a null value reads as not liked instead of
			 * throwing NullPointerException.
			 */
			private String iflike;
			private String goodurl;
			/**
			 * The price is kept as text, so any formatting in the response stays as received.
			 */
			private String price;
			private String tag;
			/**
			 * Each entry wraps one sha string; the field is null when no list was set.
			 */
			private List<shas> shas;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getIntroduce() {
				return introduce;
			}

			public void setIntroduce(String introduce) {
				this.introduce = introduce;
			}

			public String getBrandname() {
				return brandname;
			}

			public void setBrandname(String brandname) {
				this.brandname = brandname;
			}

			public String getBrandid() {
				return brandid;
			}

			public void setBrandid(String brandid) {
				this.brandid = brandid;
			}

			public String getCommentcount() {
				return commentcount;
			}

			public void setCommentcount(String commentcount) {
				this.commentcount = commentcount;
			}

			public String getLikecount() {
				return likecount;
			}

			public void setLikecount(String likecount) {
				this.likecount = likecount;
			}

			public String getIflike() {
				return iflike;
			}

			public void setIflike(String iflike) {
				this.iflike = iflike;
			}

			public String getGoodurl() {
				return goodurl;
			}

			public void setGoodurl(String goodurl) {
				this.goodurl = goodurl;
			}

			public String getPrice() {
				return price;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public String getTag() {
				return tag;
			}

			public void setTag(String tag) {
				this.tag = tag;
			}

			public List<shas> getShas() {
				return shas;
			}

			public void setShas(List<shas> shas) {
				this.shas = shas;
			}

			public static class shas {

				private String sha;

				public String getSha() {
					return sha;
				}

				public void setSha(String sha) {
					this.sha = sha;
				}
			}
		}
	}
}
