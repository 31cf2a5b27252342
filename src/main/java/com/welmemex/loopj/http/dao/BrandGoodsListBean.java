/*
 * Holds one brand's item list directly as a section: the inherited error fields plus entries with
 * id, type, source, price and sha, all strings.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * A brand's item list (goodsShow).
 */
public class BrandGoodsListBean extends BaseInfoItem {

	/**
	 * Null until set. The entries are non-static inner data objects, so creating one needs an
	 * enclosing bean, as in bean.new data().
	 */
	private List<data> data;

	public List<data> getData() {
		return data;
	}

	public void setData(List<data> data) {
		this.data = data;
	}

	/**
	 * type：""普通 / "1"精品推荐 / "2"打折；source：""或"1"天猫旗舰店，其他为实体店
	 */
	public class data {

		private String id;
		private String type;
		private String source;
		private String price;
		private String sha;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getSha() {
			return sha;
		}

		public void setSha(String sha) {
			this.sha = sha;
		}
	}
}
