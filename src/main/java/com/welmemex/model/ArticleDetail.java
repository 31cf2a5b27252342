/*
 * Holds one article's author, cover, link, source, summary, time and title. The time is stored
 * already formatted.
 */
package com.welmemex.model;

import com.welmemex.util.TimeFormatter;

public final class ArticleDetail {
	private String author;
	private String cover;
	private String link;
	private String source;
	private String summary;
	private String time;
	private String title;

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final String getTitle() {
		return title;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getTime() {
		return time;
	}

	public final void setCover(String cover) {
		this.cover = cover;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getLink() {
		return link;
	}

	public final void setTime(String time) {
		// Parses the text with Long.valueOf, so null or non-numeric input such as "" throws
		// NumberFormatException and stores nothing. getTime returns the relative-time text, not
		// the number.
		this.time = TimeFormatter.formatRelativeTime(Long.valueOf(time));
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final void setLink(String link) {
		this.link = link;
	}
}
