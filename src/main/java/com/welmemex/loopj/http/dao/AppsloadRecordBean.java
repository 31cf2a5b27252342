package com.welmemex.loopj.http.dao;

/**
 * 推荐应用下载量统计的结果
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
