/*
 * Adds no state to BrandHotData and only replaces toString with a dump of the inherited getters.
 */
package com.welmemex.loopj.http.dao;

public class BrandAllData extends BrandHotData {
	@Override
	public String toString() {
		// Every value comes from getters inherited from BrandHotData; the end of the string also
		// appends getClass(), hashCode() and BrandHotData's own toString through super.
		return "BrandAllData [getBrandid()=" + getBrandid() + ", getName()="
				+ getName() + ", getCname()=" + getCname()
				+ ", getAliasname()=" + getAliasname() + ", getFollow()="
				+ getFollow() + ", getColor()=" + getColor()
				+ ", getBrand_logo()=" + getBrand_logo() + ", getLat()="
				+ getLat() + ", getLng()=" + getLng() + ", getDistance()="
				+ getDistance() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

}
