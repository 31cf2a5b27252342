package com.welmemex.Bean;

import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.loopj.http.dao.BaseInfoItem;

/**
 * 杂志导读（AndrFashion.guide）：data是上次浏览后新出的文章数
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
