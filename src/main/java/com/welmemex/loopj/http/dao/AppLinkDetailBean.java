/*
 * Models the app detail response in three nested levels: the outer BaseInfo, an appLinkDetail
 * section with its own error fields, and a data record with the app's values and a list of
 * screenshot entries. The nested types are inner, non-static classes, so creating one directly
 * needs an enclosing instance, as in outer.new appLinkDetail().
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

/**
 * Details of a recommended app: introduction, version, size and screenshots.
 */
public class AppLinkDetailBean extends BaseInfo {
	/**
	 * The field and its type share the name appLinkDetail; it is null until set.
	 */
	private appLinkDetail appLinkDetail;

	public appLinkDetail getAppLinkDetail() {
		return appLinkDetail;
	}

	public void setAppLinkDetail(appLinkDetail appLinkDetail) {
		this.appLinkDetail = appLinkDetail;
	}

	public class appLinkDetail extends BaseInfoItem {
		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public class data {
			private String name;
			private String title;
			private String downurl;
			private String icon;
			/**
			 * The size is kept as the text received; no unit is applied and nothing parses it
			 * here.
			 */
			private String appsize;
			/** 秒 */
			private String updatetime;
			private String version;
			private String intro;
			/**
			 * Each entry holds one image string in img. The field is null when no list was set,
			 * which is not the same as an empty list.
			 */
			private List<pics> pics;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getDownurl() {
				return downurl;
			}

			public void setDownurl(String downurl) {
				this.downurl = downurl;
			}

			public String getIcon() {
				return icon;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}

			public String getAppsize() {
				return appsize;
			}

			public void setAppsize(String appsize) {
				this.appsize = appsize;
			}

			public String getUpdatetime() {
				return updatetime;
			}

			public void setUpdatetime(String updatetime) {
				this.updatetime = updatetime;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.version = version;
			}

			public String getIntro() {
				return intro;
			}

			public void setIntro(String intro) {
				this.intro = intro;
			}

			public List<pics> getPics() {
				return pics;
			}

			public void setPics(List<pics> pics) {
				this.pics = pics;
			}

			public class pics {
				private String img;

				public String getImg() {
					return img;
				}

				public void setImg(String img) {
					this.img = img;
				}
			}
		}
	}
}
