package com.welmemex.loopj.http.dao;

/**
 * 一条推送消息记录（NoticesDatabase 的一行）：type 1 品牌（custom_content 为 "brandid;tab"），
 * type 2 杂志（custom_content 为杂志 id）。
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
