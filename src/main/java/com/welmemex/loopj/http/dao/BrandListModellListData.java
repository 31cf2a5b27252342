/*
 * A flat entry of the nearby-brands list with no error fields of its own. All values are strings,
 * and show is a list of static nested entries that each hold one sha string.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * One entry of the nearby brands list (brandList2.data[]); show is the three display images.
 */
public class BrandListModellListData {

	private String brandid;
	private String name;
	private String cname;
	/**
	 * The flag is kept as text; nothing here turns it into a boolean, so compare the string.
	 */
	private String isNetShop;
	/**
	 * Parse before sorting by distance, since string order puts "10" before "9".
	 */
	private String distance;
	private String activity;
	private String color;
	private String brand_logo;
	/**
	 * Null when not set; nothing here limits the list to three entries.
	 */
	private List<show> show;

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getIsNetShop() {
		return isNetShop;
	}

	public void setIsNetShop(String isNetShop) {
		this.isNetShop = isNetShop;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public List<show> getShow() {
		return show;
	}

	public void setShow(List<show> show) {
		this.show = show;
	}

	public static class show {

		private String sha;

		public String getSha() {
			return sha;
		}

		public void setSha(String sha) {
			this.sha = sha;
		}
	}
}
