/*
 * Holds the parsed similar-items response: one goodRelated section with a list of data entries,
 * each naming an item id, its brand id and an image address. The nested classes are static, so
 * they can be created without an enclosing instance, unlike the inner classes in the other
 * response beans here.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * Similar items (goodRelated).
 */
public class SimilarGoodBean extends BaseInfo {

	private goodRelated goodRelated;

	public goodRelated getGoodRelated() {
		return goodRelated;
	}

	public void setGoodRelated(goodRelated goodRelated) {
		this.goodRelated = goodRelated;
	}

	public static class goodRelated extends BaseInfoItem {

		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public static class data {

			private String id;
			private String brandid;
			private String imgurl;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getBrandid() {
				return brandid;
			}

			public void setBrandid(String brandid) {
				this.brandid = brandid;
			}

			public String getImgurl() {
				return imgurl;
			}

			public void setImgurl(String imgurl) {
				this.imgurl = imgurl;
			}
		}
	}
}
