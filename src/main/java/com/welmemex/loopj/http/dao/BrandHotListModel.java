/*
 * Pairs a BrandHot payload and a BrandAll payload on top of BaseInfo. The two are set and read
 * independently, and each stays null until its setter runs.
 */
package com.welmemex.loopj.http.dao;

public class BrandHotListModel extends BaseInfo {
	private BrandHot brandHot;
	private BrandAll brandAll;

	public BrandHot getBrandHot() {
		return brandHot;
	}

	public void setBrandHot(BrandHot brandHot) {
		this.brandHot = brandHot;
	}

	@Override
	public String toString() {
		return "BrandAllListModel [brandAll=" + brandAll + "]";
	}

	public BrandAll getBrandAll() {
		return brandAll;
	}

	public void setBrandAll(BrandAll brandAll) {
		this.brandAll = brandAll;
	}

}
