/*
 * A flat record with no error fields of its own, used as one entry of a brand list. Every value,
 * including the coordinates and distance, is a string that stays null if not set.
 */
package com.welmemex.loopj.http.dao;

/**
 * One entry of the hot brands or all brands list (brandHot.data[] / brandAll.data[]).
 */
public class BrandHotData {

	private String brandid;
	private String name;
	private String cname;
	private String aliasname;
	/**
	 * follow and myfollow are separate strings; nothing here relates one to the other.
	 */
	private String follow;
	private String color;
	private String brand_logo;
	/**
	 * The coordinates are text. Double.parseDouble throws on a null or non-numeric value, so check
	 * it before using it for maps or distances.
	 */
	private String lat;
	private String lng;
	/**
	 * Kept as received; this class fixes no unit and computes nothing from lat and lng.
	 */
	private String distance;
	private String myfollow;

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

	public String getAliasname() {
		return aliasname;
	}

	public void setAliasname(String aliasname) {
		this.aliasname = aliasname;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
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

	public String getMyfollow() {
		return myfollow;
	}

	public void setMyfollow(String myfollow) {
		this.myfollow = myfollow;
	}
}
