package com.welmemex.loopj.http.dao;

/**
 * 发表单品评论的结果：goodCommentPost.errdes为"success"时成功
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
