/*
 * Combines a BrandListModellList under brandList2 with a small articleUpdateNum payload, both on
 * top of BaseInfo. brandList2 has the same type as the field in BrandListModel.
 */
package com.welmemex.loopj.http.dao;

public class BrandFramentuniteBean extends BaseInfo {

	private BrandListModellList brandList2;
	private articleUpdateNum articleUpdateNum;

	public BrandListModellList getBrandList2() {
		return brandList2;
	}

	public void setBrandList2(BrandListModellList brandList2) {
		this.brandList2 = brandList2;
	}

	public articleUpdateNum getArticleUpdateNum() {
		return articleUpdateNum;
	}

	public void setArticleUpdateNum(articleUpdateNum articleUpdateNum) {
		this.articleUpdateNum = articleUpdateNum;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing bean: bean.new
	 * articleUpdateNum(). Its data is a single String, not a list.
	 */
	public class articleUpdateNum extends BaseInfoItem {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
