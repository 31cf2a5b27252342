/*
 * Wraps one BrandGoodsListBean under goodsShow on top of BaseInfo.
 */
package com.welmemex.loopj.http.dao;

public class BrandInfoGoodListModel extends BaseInfo {

	/**
	 * This field is package-private, so classes in this package can read or write it directly, not
	 * only through the accessors.
	 */
	BrandGoodsListBean goodsShow;

	public BrandGoodsListBean getGoodsShow() {
		return goodsShow;
	}

	public void setGoodsShow(BrandGoodsListBean goodsShow) {
		this.goodsShow = goodsShow;
	}

}
