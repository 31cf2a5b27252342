/*
 * Immutable value object for one stored push notice. All five fields are set once in the
 * constructor and only read back through getters, so changing a notice means building a new one.
 */
package com.welmemex.loopj.http.dao;

/**
 * One push message record (a row of NoticesDatabase): type 1 brand (custom_content is
 * "brandid;tab"), type 2 magazine (custom_content is the magazine id).
 */
public class NoticesListBean {
	private int type;
	private String title;
	private String content;
	private String custom_content;
	private String time;

	public NoticesListBean(int type, String title, String content, String customContent, String time) {
		this.type = type;
		this.title = title;
		this.content = content;
		this.custom_content = customContent;
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustom_content() {
		return custom_content;
	}

	public String getTime() {
		return time;
	}
}
