/*
 * Holds the parsed magazine article response in three nested levels: the top object has one
 * magadetail2 section, that section holds a list of data articles, and each article holds its own
 * list of pics. Every field is kept as received text, so a caller that needs a number, such as the
 * like count or the favour flag, parses it itself.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * Magazine article details: the response of AndrFashion.magadetail2.
 */
public class MagazineArticleBean extends BaseInfo {

	private magadetail2 magadetail2;

	public magadetail2 getMagadetail2() {
		return magadetail2;
	}

	public void setMagadetail2(magadetail2 magadetail2) {
		this.magadetail2 = magadetail2;
	}

	public class magadetail2 extends BaseInfoItem {
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		/**
		 * 一篇文章：addtime 为秒，like 和 isfavor 为数字文本
		 */
		public class data {
			private String id;
			private String title;
			private String body;
			private String pic_home;
			/**
			 * Gallery images of the article, separate from the single pic_home cover reference;
			 * the list stays null unless setPics is called.
			 */
			private List<pics> pics;
			/**
			 * Price and goodurl are plain text as well; nothing here checks that the price is
			 * numeric or that the address is well formed.
			 */
			private String price;
			private String goodurl;
			private String addtime;
			private String comment;
			/**
			 * like and isfavor both remain strings, so compare or parse them instead of treating
			 * them as booleans or counts.
			 */
			private String like;
			private String isfavor;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getBody() {
				return body;
			}

			public void setBody(String body) {
				this.body = body;
			}

			public String getPic_home() {
				return pic_home;
			}

			public void setPic_home(String pic_home) {
				this.pic_home = pic_home;
			}

			public List<pics> getPics() {
				return pics;
			}

			public void setPics(List<pics> pics) {
				this.pics = pics;
			}

			public String getPrice() {
				return price;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public String getGoodurl() {
				return goodurl;
			}

			public void setGoodurl(String goodurl) {
				this.goodurl = goodurl;
			}

			public String getAddtime() {
				return addtime;
			}

			public void setAddtime(String addtime) {
				this.addtime = addtime;
			}

			public String getComment() {
				return comment;
			}

			public void setComment(String comment) {
				this.comment = comment;
			}

			public String getLike() {
				return like;
			}

			public void setLike(String like) {
				this.like = like;
			}

			public String getIsfavor() {
				return isfavor;
			}

			public void setIsfavor(String isfavor) {
				this.isfavor = isfavor;
			}

			/**
			 * 文章的一张图片
			 */
			public class pics {
				private String src;

				public String getSrc() {
					return src;
				}

				public void setSrc(String src) {
					this.src = src;
				}
			}
		}
	}
}
