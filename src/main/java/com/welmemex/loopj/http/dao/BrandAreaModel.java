/*
 * Wraps one getCircle payload, a BaseInfoItem that carries a list of BrandAreaData, and exposes it
 * through getGetCircle.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class BrandAreaModel extends BaseInfo {

	private getCircle getCircle;

	public getCircle getGetCircle() {
		return getCircle;
	}

	public void setGetCircle(getCircle getCircle) {
		this.getCircle = getCircle;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing BrandAreaModel, as in
	 * model.new getCircle().
	 */
	public class getCircle extends BaseInfoItem {

		private List<BrandAreaData> data;

		public List<BrandAreaData> getData() {
			return data;
		}

		public void setData(List<BrandAreaData> data) {
			this.data = data;
		}

	}
}
