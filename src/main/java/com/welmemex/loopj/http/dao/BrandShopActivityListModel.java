package com.welmemex.loopj.http.dao;

import com.welmemex.Bean.NewBrandActivtyBean;

public class BrandShopActivityListModel extends BaseInfo {

	/**
	 * The payload type comes from com.welmemex.Bean, outside this package.
	 */
	private NewBrandActivtyBean activityDetail;
	public NewBrandActivtyBean getActivityDetail() {
		return activityDetail;
	}

	public void setActivityDetail(NewBrandActivtyBean activityDetail) {
		this.activityDetail = activityDetail;
	}

}
