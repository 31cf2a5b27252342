/*
 * Holds a brand's store list directly as a section: the inherited error fields plus store entries
 * with names, coordinates, distance, street, street number and contact phone, all strings. data is
 * a non-static inner class, so each entry needs an enclosing instance.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * A brand's physical store list (brandShops); distance is in meters.
 */
public class BrandShopsBean extends BaseInfoItem {

	private List<data> data;

	public List<data> getData() {
		return data;
	}

	public void setData(List<data> data) {
		this.data = data;
	}

	public class data {

		private String name;
		private String fullname;
		private String lat;
		private String lng;
		/**
		 * Meters as text, such as "850"; parse it before comparing, since string order puts "1200"
		 * before "850".
		 */
		private String distance;
		private String street;
		/**
		 * Street and number are separate strings; join them to show a full address.
		 */
		private String streetnumber;
		private String contactphone;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFullname() {
			return fullname;
		}

		public void setFullname(String fullname) {
			this.fullname = fullname;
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

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getStreetnumber() {
			return streetnumber;
		}

		public void setStreetnumber(String streetnumber) {
			this.streetnumber = streetnumber;
		}

		public String getContactphone() {
			return contactphone;
		}

		public void setContactphone(String contactphone) {
			this.contactphone = contactphone;
		}
	}
}
