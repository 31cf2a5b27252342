/*
 * Holds a list of BrandAllData entries on top of BaseInfoItem; the list is null until setData
 * runs.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class BrandAll extends BaseInfoItem {

	private List<BrandAllData> data;

	public List<BrandAllData> getData() {
		return data;
	}

	public void setData(List<BrandAllData> data) {
		this.data = data;
	}

}
