/*
 * Reads a city id through three nested inner levels: BaseInfo, the getCityName section with its
 * error fields, and a data record with only id. A missing level leaves its field null, so check
 * each level before calling getId.
 */
package com.welmemex.loopj.http.dao;

public class GetCityIDBean extends BaseInfo {
	private getCityName getCityName;

	public getCityName getGetCityName() {
		return getCityName;
	}

	public void setGetCityName(getCityName getCityName) {
		this.getCityName = getCityName;
	}

	public class getCityName extends BaseInfoItem {
		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public class data {
			private String id;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}
		}
	}
}
