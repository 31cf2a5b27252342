/*
 * Holds two independent sections under one BaseInfo. appLinkShow is an inner class with its own
 * error fields and a list of id/pic entries. appLinkList reuses AppsRecommendBeanItem, the same
 * type as a standalone list page.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * The recommended apps home page: the scrolling images (appLinkShow) and the first page of the app
 * list (appLinkList).
 */
public class AppsRecommendBean extends BaseInfo {
	private appLinkShow appLinkShow;
	private AppsRecommendBeanItem appLinkList;

	public appLinkShow getAppLinkShow() {
		return appLinkShow;
	}

	public void setAppLinkShow(appLinkShow appLinkShow) {
		this.appLinkShow = appLinkShow;
	}

	public AppsRecommendBeanItem getAppLinkList() {
		return appLinkList;
	}

	public void setAppLinkList(AppsRecommendBeanItem appLinkList) {
		this.appLinkList = appLinkList;
	}

	public class appLinkShow extends BaseInfoItem {
		/**
		 * Null until set; each entry pairs an id with a picture string.
		 */
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public class data {
			private String id;
			private String pic;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getPic() {
				return pic;
			}

			public void setPic(String pic) {
				this.pic = pic;
			}
		}
	}
}
