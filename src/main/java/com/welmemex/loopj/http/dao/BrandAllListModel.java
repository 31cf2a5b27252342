/*
 * Wraps one BrandAll on top of BaseInfo.
 */
package com.welmemex.loopj.http.dao;

public class BrandAllListModel extends BaseInfo {
	private BrandAll brandAll;

	@Override
	public String toString() {
		// Concatenation renders brandAll through its own toString, or as "null" when it is unset.
		return "BrandAllListModel [brandAll=" + brandAll + "]";
	}

	public BrandAll getBrandAll() {
		return brandAll;
	}

	public void setBrandAll(BrandAll brandAll) {
		this.brandAll = brandAll;
	}

}
