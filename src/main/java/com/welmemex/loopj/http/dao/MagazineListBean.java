/*
 * Wraps a magalist3 payload, which is a BaseInfoItem carrying the list of MagazineListItemBean
 * entries.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class MagazineListBean extends BaseInfo {

	private magalist3 magalist3;

	public magalist3 getMagalist3() {
		return magalist3;
	}

	public void setMagalist3(magalist3 magalist3) {
		this.magalist3 = magalist3;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing MagazineListBean:
	 * bean.new magalist3().
	 */
	public class magalist3 extends BaseInfoItem {
		private List<MagazineListItemBean> data;

		public List<MagazineListItemBean> getData() {
			return data;
		}

		public void setData(List<MagazineListItemBean> data) {
			this.data = data;
		}

	}

}
