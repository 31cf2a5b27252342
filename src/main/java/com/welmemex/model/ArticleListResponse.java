/*
 * Pairs a response code with a list of ArticleDetail entries. The setter keeps the given list
 * reference and the getter returns it.
 */
package com.welmemex.model;

import java.util.ArrayList;

public final class ArticleListResponse {
    private ArrayList<ArticleDetail> articles;
	private int code;
	public final int getCode() {
		return code;
	}
	public final void setCode(int code) {
		this.code = code;
	}
	public final ArrayList<ArticleDetail> getArticles() {
		return articles;
	}
	public final void setArticles(ArrayList<ArticleDetail> articles) {
		this.articles = articles;
	}
}
