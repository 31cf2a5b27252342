/*
 * Wraps a recordGps payload, which is a BaseInfoItem holding one String cityid, on top of
 * BaseInfo.
 */
package com.welmemex.loopj.http.dao;

public class UserRecordGpsModel extends BaseInfo {
	private recordGps recordGps;

	@Override
	public String toString() {
		// Joins recordGps, or "null" when it is unset, with the inherited getErrcode and getRet
		// values and the parent's own toString.
		return "UserRecordGpsModel [recordGps=" + recordGps + ", getErrcode()="
				+ getErrcode() + ", getRet()=" + getRet() + ", toString()="
				+ super.toString() + "]";
	}

	public recordGps getRecordGps() {
		return recordGps;
	}

	public void setRecordGps(recordGps recordGps) {
		this.recordGps = recordGps;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing model: model.new
	 * recordGps().
	 */
	public class recordGps extends BaseInfoItem {
		private String cityid;

		public String getCityid() {
			return cityid;
		}

		public void setCityid(String cityid) {
			this.cityid = cityid;
		}

	}

}
