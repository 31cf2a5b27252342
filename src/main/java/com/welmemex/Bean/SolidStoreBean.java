/*
 * Wraps the physical store list: the root holds a solidStore2 item that carries a city string
 * beside a list of store records. Compared with the online store records, these have face, shop
 * and creatime fields in place of flow and ptime. All values are Strings, and absent keys stay
 * null.
 */
package com.welmemex.Bean;

import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.loopj.http.dao.BaseInfoItem;

import java.util.List;

/**
 * The home page's list of physical stores (AndrBrand.solidStore2): city is the city name that the
 * server recognized.
 */
public class SolidStoreBean extends BaseInfo {
	private solidStore2 solidStore2;

	public solidStore2 getSolidStore2() {
		return solidStore2;
	}

	public void setSolidStore2(solidStore2 solidStore2) {
		this.solidStore2 = solidStore2;
	}

	public class solidStore2 extends BaseInfoItem {
		/**
		 * Sent once per response rather than once per record, so a screen that shows the city does
		 * not have to look inside data.
		 */
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		/**
		 * Non-static inner class of solidStore2, so creating a record by hand needs that outer
		 * instance, as in store.new data().
		 */
		public class data {
			private String id;
			private String brandid;
			private String name;
			private String logo;
			private String cover;
			private String face;
			private String shop;
			private String discount;
			private String content;
			/**
			 * creatime, startime and endtime are independent strings; their order and format are
			 * not checked here.
			 */
			private String creatime;
			private String startime;
			private String endtime;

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

			public String getFace() {
				return face;
			}

			public void setFace(String face) {
				this.face = face;
			}

			public String getShop() {
				return shop;
			}

			public void setShop(String shop) {
				this.shop = shop;
			}

			public String getDiscount() {
				return discount;
			}

			public void setDiscount(String discount) {
				this.discount = discount;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getCreatime() {
				return creatime;
			}

			public void setCreatime(String creatime) {
				this.creatime = creatime;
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
		}
	}
}
