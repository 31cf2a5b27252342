/*
 * Gathers four payloads for one brand in a single object on top of BaseInfo: the goods list, the
 * shop activity, the brand details and the shops. Each field stays null until its setter runs. The
 * goods and shops types are the same ones that BrandInfoGoodListModel and BrandInfoShopsModel each
 * hold on their own.
 */
package com.welmemex.loopj.http.dao;

import com.welmemex.Bean.NewBrandActivtyBean;

public class BrandActivityAllDataBean extends BaseInfo {

	private BrandGoodsListBean goodsList;
	private NewBrandActivtyBean brandShopActivity;
	private BrandDataBean brandInfo;
	private BrandShopsBean brandShops;

	public BrandGoodsListBean getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(BrandGoodsListBean goodsList) {
		this.goodsList = goodsList;
	}

	public NewBrandActivtyBean getBrandShopActivity() {
		return brandShopActivity;
	}

	public void setBrandShopActivity(NewBrandActivtyBean brandShopActivity) {
		this.brandShopActivity = brandShopActivity;
	}

	public BrandDataBean getBrandInfo() {
		return brandInfo;
	}

	public void setBrandInfo(BrandDataBean brandInfo) {
		this.brandInfo = brandInfo;
	}

	public BrandShopsBean getBrandShops() {
		return brandShops;
	}

	public void setBrandShops(BrandShopsBean brandShops) {
		this.brandShops = brandShops;
	}
}
