/*
 * Holds a city name and a second String, NameSort, as a plain bean that, unlike the other types
 * here, extends nothing.
 */
package com.welmemex.loopj.http.dao;

public class CityModel {
	private String CityName;
	private String NameSort;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		this.CityName = cityName;
	}

	public String getNameSort() {
		return NameSort;
	}

	public void setNameSort(String nameSort) {
		this.NameSort = nameSort;
	}

}
