/*
 * Wraps the comment-post result in goodCommentPost, which adds a data string to the inherited
 * error fields. "success".equals(errdes) treats a null errdes as failure.
 */
package com.welmemex.loopj.http.dao;

/**
 * The result of posting an item comment: it succeeded when goodCommentPost.errdes is "success".
 */
public class BrandGoodPostComModel extends BaseInfo {

	private goodCommentPost goodCommentPost;

	public goodCommentPost getGoodCommentPost() {
		return goodCommentPost;
	}

	public void setGoodCommentPost(goodCommentPost goodCommentPost) {
		this.goodCommentPost = goodCommentPost;
	}

	public static class goodCommentPost extends BaseInfoItem {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
