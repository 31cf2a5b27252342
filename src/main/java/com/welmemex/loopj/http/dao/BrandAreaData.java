/*
 * Holds a district name and its areas. list is an inner subclass of BrandAreaDataCircle that adds
 * no fields, so each entry is just an id and a name.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * A district and its shopping areas (one item of Public.getCircle).
 */
public class BrandAreaData {
	private String name;
	private List<list> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<list> getList() {
		return list;
	}

	public void setList(List<list> list) {
		this.list = list;
	}

	/**
	 * 城区里的一个商圈
	 */
	public class list extends BrandAreaDataCircle {
	}
}
