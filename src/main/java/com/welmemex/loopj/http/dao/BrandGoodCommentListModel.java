/*
 * Nests the comment list in three levels: BaseInfo, then goodCommentList with its own error
 * fields, then entries. Each entry holds a commenter name, the comment text and a head picture
 * string. The nested types are static.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * The comment list of an item (goodCommentList).
 */
public class BrandGoodCommentListModel extends BaseInfo {

	private goodCommentList goodCommentList;

	public goodCommentList getGoodCommentList() {
		return goodCommentList;
	}

	public void setGoodCommentList(goodCommentList goodCommentList) {
		this.goodCommentList = goodCommentList;
	}

	public static class goodCommentList extends BaseInfoItem {

		/**
		 * Null when not set; iterating it while null throws NullPointerException.
		 */
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		public static class data {

			private String uname;
			private String content;
			private String head_pic;

			public String getUname() {
				return uname;
			}

			public void setUname(String uname) {
				this.uname = uname;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getHead_pic() {
				return head_pic;
			}

			public void setHead_pic(String head_pic) {
				this.head_pic = head_pic;
			}
		}
	}
}
