/*
 * Carries only the error fields of the appLinkCount section inside BaseInfo; the empty inner class
 * adds nothing to BaseInfoItem.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result of the download count statistics for recommended apps.
 */
public class AppsloadRecordBean extends BaseInfo {
	private appLinkCount appLinkCount;

	public appLinkCount getAppLinkCount() {
		return appLinkCount;
	}

	public void setAppLinkCount(appLinkCount appLinkCount) {
		this.appLinkCount = appLinkCount;
	}

	public class appLinkCount extends BaseInfoItem {
	}
}
