/*
 * Models brand search results in three nested levels: the model holds a brandSearch, which is a
 * BaseInfoItem with a list of data entries, and each entry is one brand with seven String fields.
 * None of the levels override toString.
 */
package com.welmemex.loopj.http.dao;

import java.util.List;

public class BrandSearchModel extends BaseInfo {

	private brandSearch brandSearch;

	public brandSearch getBrandSearch() {
		return brandSearch;
	}

	public void setBrandSearch(brandSearch brandSearch) {
		this.brandSearch = brandSearch;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing model: model.new
	 * brandSearch().
	 */
	public class brandSearch extends BaseInfoItem {

		/**
		 * The list is null until setData runs, and the setter keeps the list it is given, so later
		 * changes to that list show up here.
		 */
		private List<data> data;

		public List<data> getData() {
			return data;
		}

		public void setData(List<data> data) {
			this.data = data;
		}

		/**
		 * Constructing one needs an enclosing brandSearch, as in search.new data(). Its logo field
		 * is brandlogo, unlike logourl in the brand detail types.
		 */
		public class data {

			private String brandid;
			private String name;
			private String cname;
			private String aliasname;
			private String color;
			private String brandlogo;
			private String myfollow;

			public String getBrandid() {
				return brandid;
			}

			public void setBrandid(String brandid) {
				this.brandid = brandid;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getCname() {
				return cname;
			}

			public void setCname(String cname) {
				this.cname = cname;
			}

			public String getAliasname() {
				return aliasname;
			}

			public void setAliasname(String aliasname) {
				this.aliasname = aliasname;
			}

			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public String getBrandlogo() {
				return brandlogo;
			}

			public void setBrandlogo(String brandlogo) {
				this.brandlogo = brandlogo;
			}

			public String getMyfollow() {
				return myfollow;
			}

			public void setMyfollow(String myfollow) {
				this.myfollow = myfollow;
			}

		}

	}

}
