/*
 * Holds one magazine entry as nine String fields with paired getters and setters. It is a
 * top-level class that extends nothing, so it can be created directly with new.
 */
package com.welmemex.loopj.http.dao;

public class MagazineListItemBean {

	/**
	 * Every field starts null, and the setters store the argument unchecked.
	 */
	private String title;
	private String id;
	private String subject;
	/**
	 * favors, likes and vists are kept as Strings, and nothing here checks or converts them.
	 */
	private String favors;
	private String likes;
	private String vists;
	private String pic_title;
	private String pic_summary;
	private String pic_cover;
	/**
	 * The accessors follow declaration order except for favors, whose pair sits at the end of the
	 * class.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getLikes() {
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getVists() {
		return vists;
	}
	public void setVists(String vists) {
		this.vists = vists;
	}
	public String getPic_title() {
		return pic_title;
	}
	public void setPic_title(String pic_title) {
		this.pic_title = pic_title;
	}
	public String getPic_summary() {
		return pic_summary;
	}
	public void setPic_summary(String pic_summary) {
		this.pic_summary = pic_summary;
	}
	public String getPic_cover() {
		return pic_cover;
	}
	public void setPic_cover(String pic_cover) {
		this.pic_cover = pic_cover;
	}
	public String getFavors() {
		return favors;
	}
	public void setFavors(String favors) {
		this.favors = favors;
	}
}
