/*
 * Holds a list of BrandHotData on top of BaseInfoItem; the list is null until setData runs.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class BrandHot extends BaseInfoItem {

	private List<BrandHotData> data;

	public List<BrandHotData> getData() {
		return data;
	}

	public void setData(List<BrandHotData> data) {
		this.data = data;
	}
}
