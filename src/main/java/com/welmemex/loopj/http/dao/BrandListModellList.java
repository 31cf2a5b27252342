/*
 * Holds a list of BrandListModellListData on top of BaseInfoItem; the list is null until setData
 * runs.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class BrandListModellList extends BaseInfoItem {

	private List<BrandListModellListData> data;

	@Override
	public String toString() {
		// Besides the list, this appends the inherited error code and description; a null list
		// prints as "null".
		return "BrandListModellList [data=" + data + ", getErrcode()="
				+ getErrcode() + ", getErrdes()=" + getErrdes() + "]";
	}

	public List<BrandListModellListData> getData() {
		return data;
	}

	public void setData(List<BrandListModellListData> data) {
		this.data = data;
	}
}
