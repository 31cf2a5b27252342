/*
 * Wraps the single guide item of a response, whose data is a count kept as a String, so it must be
 * parsed before any arithmetic.
 */
package com.welmemex.Bean;

import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.loopj.http.dao.BaseInfoItem;

/**
 * The magazine guide (AndrFashion.guide): data is the number of articles newly published since the
 * last visit.
 */
public class MagazineGuideBean extends BaseInfo {
	private guide guide;

	public guide getGuide() {
		return guide;
	}

	public void setGuide(guide guide) {
		this.guide = guide;
	}

	public class guide extends BaseInfoItem {
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
}
