/*
 * Wraps a single AppsRecommendBeanItem on top of BaseInfo, read and written through appLinkList.
 */
package com.welmemex.loopj.http.dao;

public class AppsRecommendListBean extends BaseInfo {

	/**
	 * Holds one object, not a list, and stays null until setAppLinkList runs.
	 */
	private AppsRecommendBeanItem appLinkList;

	public AppsRecommendBeanItem getAppLinkList() {
		return appLinkList;
	}

	public void setAppLinkList(AppsRecommendBeanItem appLinkList) {
		this.appLinkList = appLinkList;
	}

}
