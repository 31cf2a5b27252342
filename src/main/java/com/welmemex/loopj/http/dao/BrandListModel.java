/*
 * Wraps one BrandListModellList under brandList2 on top of BaseInfo.
 */
package com.welmemex.loopj.http.dao;

public class BrandListModel extends BaseInfo {
	private BrandListModellList brandList2;

	@Override
	public String toString() {
		// Embeds brandList2's own toString, or "null" when it is unset.
		return "BrandListModel [brandList=" + brandList2 + "]";
	}

	public BrandListModellList getBrandList2() {
		return brandList2;
	}

	public void setBrandList2(BrandListModellList brandList2) {
		this.brandList2 = brandList2;
	}

}
