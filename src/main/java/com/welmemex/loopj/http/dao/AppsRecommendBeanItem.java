/*
 * Holds one list page: the inherited error fields plus app entries with id, icon, name, title and
 * download url, all as strings.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * One page of the recommended app list.
 */
public class AppsRecommendBeanItem extends BaseInfoItem {
	private List<data> data;

	public List<data> getData() {
		return data;
	}

	public void setData(List<data> data) {
		this.data = data;
	}

	/**
	 * This is a non-static inner class, so an entry can only be made from an existing page
	 * instance, as in page.new data().
	 */
	public class data {
		private String id;
		private String icon;
		private String name;
		private String title;
		private String downurl;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDownurl() {
			return downurl;
		}

		public void setDownurl(String downurl) {
			this.downurl = downurl;
		}
	}
}
