/*
 * Wraps a pushBind payload, which is a BaseInfoItem whose data reuses the nested
 * AppLinkDetailBean.appLinkDetail.data type instead of declaring its own.
 */
package com.welmemex.loopj.http.dao;

public class PushBindBean extends BaseInfo {

	private pushBind pushBind;

	public pushBind getPushBind() {
		return pushBind;
	}

	public void setPushBind(pushBind pushBind) {
		this.pushBind = pushBind;
	}

	/**
	 * This is a non-static inner class, so it is constructed through an enclosing bean, as
	 * bean.new pushBind().
	 */
	public class pushBind extends BaseInfoItem {
		private AppLinkDetailBean.appLinkDetail.data data;

		public AppLinkDetailBean.appLinkDetail.data getData() {
			return data;
		}

		public void setData(AppLinkDetailBean.appLinkDetail.data data) {
			this.data = data;
		}

	}
}
