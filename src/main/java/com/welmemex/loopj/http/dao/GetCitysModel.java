/*
 * Holds the parsed city-list response: the outer object carries one getCity section, which holds a
 * list of data entries, each with an id, a name and a latitude and longitude kept as text.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * The result of Public.getCity: the list of selectable cities.
 */
public class GetCitysModel extends BaseInfo {
	/**
	 * 接口的段名是getCity（setGetCity按它取值），页面用getGetCitys读
	 */
	private getCity getCity;

	public getCity getGetCitys() {
		return getCity;
	}

	public void setGetCity(getCity getCity) {
		this.getCity = getCity;
	}

	public class getCity extends BaseInfoItem {
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public class data {
			private String id;
			private String name;
			/**
			 * Coordinates stay strings here, so any numeric use must parse them and cope with null
			 * or empty text.
			 */
			private String lat;
			private String lng;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getLat() {
				return lat;
			}

			public void setLat(String lat) {
				this.lat = lat;
			}

			public String getLng() {
				return lng;
			}

			public void setLng(String lng) {
				this.lng = lng;
			}
		}
	}
}
