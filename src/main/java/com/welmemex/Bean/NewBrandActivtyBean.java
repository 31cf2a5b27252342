/*
 * Holds a list of activity entries, each with shop, content, start and end time strings and a list
 * of pictures. Unlike the other beans it extends BaseInfoItem directly, and its nested classes are
 * static, so they can be created without an outer instance.
 */
package com.welmemex.Bean;

import java.util.List;

import com.welmemex.loopj.http.dao.BaseInfoItem;

/**
 * The brand activity list (activityDetail); startime and endtime are in seconds.
 */
public class NewBrandActivtyBean extends BaseInfoItem {

	private List<data> data;

	public List<data> getData() {
		return data;
	}

	public void setData(List<data> data) {
		this.data = data;
	}

	public static class data {

		private String shop;
		private String content;
		/**
		 * The times are strings of seconds; after parsing, multiply by 1000 before handing them to
		 * Date or Calendar, which take milliseconds.
		 */
		private String startime;
		private String endtime;
		private List<picture> picture;

		public String getShop() {
			return shop;
		}

		public void setShop(String shop) {
			this.shop = shop;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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

		public List<picture> getPicture() {
			return picture;
		}

		public void setPicture(List<picture> picture) {
			this.picture = picture;
		}

		public static class picture {

			private String pic;

			public String getPic() {
				return pic;
			}

			public void setPic(String pic) {
				this.pic = pic;
			}
		}
	}
}
