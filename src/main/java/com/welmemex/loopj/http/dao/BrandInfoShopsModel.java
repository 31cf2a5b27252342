/*
 * Wraps one BrandShopsBean under brandShops on top of BaseInfo; the field is null until
 * setBrandShops runs.
 */
package com.welmemex.loopj.http.dao;

public class BrandInfoShopsModel extends BaseInfo {

	private BrandShopsBean brandShops;

	public BrandShopsBean getBrandShops() {
		return brandShops;
	}

	public void setBrandShops(BrandShopsBean brandShops) {
		this.brandShops = brandShops;
	}

}
