/*
 * Holds what to share: title, content, image URL, link and a numeric type. Each String field
 * starts as "" and type as 0, so the getters return those values until a setter replaces them.
 */
package com.welmemex.model;

public final class ShareInfo {
	private String image_url = "";
	private String content = "";
	private String description = "";
	private String title = "";
	private int type = 0;
	private String url = "";

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getImageUrl() {
		return image_url;
	}

	public final void setImageUrl(String image_url) {
		this.image_url = image_url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
}
