/*
 * Wraps the online store list of a response: the root holds an onlineStore2 item, whose data is a
 * list of store records. Every field of a record, ids and times included, is kept as a String, so
 * numeric use needs parsing, and a key missing from the response leaves its field null.
 */
package com.welmemex.Bean;

import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.loopj.http.dao.BaseInfoItem;

import java.util.List;

/**
 * The home page's list of online stores (AndrBrand.onlineStore2).
 */
public class OnlineStoreBean extends BaseInfo {
	private onlineStore2 onlineStore2;

	public onlineStore2 getOnlineStore2() {
		return onlineStore2;
	}

	public void setOnlineStore2(onlineStore2 onlineStore2) {
		this.onlineStore2 = onlineStore2;
	}

	/**
	 * Non-static inner class: each onlineStore2 belongs to an OnlineStoreBean and each data record
	 * to an onlineStore2, so building them by hand needs the outer instance, as in bean.new
	 * onlineStore2().
	 */
	public class onlineStore2 extends BaseInfoItem {
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public class data {
			private String id;
			private String brandid;
			private String name;
			private String logo;
			private String cover;
			private String flow;
			private String discount;
			private String ptime;
			/**
			 * startime and endtime are stored apart from ptime, and nothing here checks their
			 * order or format.
			 */
			private String startime;
			private String endtime;
			private String content;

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

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getLogo() {
				return logo;
			}

			public void setLogo(String logo) {
				this.logo = logo;
			}

			public String getCover() {
				return cover;
			}

			public void setCover(String cover) {
				this.cover = cover;
			}

			public String getFlow() {
				return flow;
			}

			public void setFlow(String flow) {
				this.flow = flow;
			}

			public String getDiscount() {
				return discount;
			}

			public void setDiscount(String discount) {
				this.discount = discount;
			}

			public String getPtime() {
				return ptime;
			}

			public void setPtime(String ptime) {
				this.ptime = ptime;
			}

			public String getStartime() {
				return startime;
			}

			public void setStartime(String startime) {
				this.startime = startime;
			}

			public String getEndtime() {
				return endtime;
			}

			public void setEndtime(String endtime) {
				this.endtime = endtime;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}
		}
	}
}
