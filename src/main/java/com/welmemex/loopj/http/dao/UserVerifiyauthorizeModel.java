/*
 * Wraps an authorize payload that holds three Strings: accesskey, newversion and imgInit. Unlike
 * the other inner payloads here, authorize extends nothing, so it carries no BaseInfoItem members.
 */
package com.welmemex.loopj.http.dao;

public class UserVerifiyauthorizeModel extends BaseInfo {
	private authorize authorize;

	/**
	 * This is a non-static inner class, so it is constructed as model.new authorize(), and all its
	 * fields start null.
	 */
	public class authorize {

		@Override
		public String toString() {
			return "authorize [accesskey=" + accesskey + ", imgInit =" + imgInit+"]";
		}

		private String accesskey;
		private String newversion;
		private String imgInit;

		public String getAccesskey() {
			return accesskey;
		}

		public void setAccesskey(String accesskey) {
			this.accesskey = accesskey;
		}

		public String getNewversion() {
			return newversion;
		}

		public void setNewversion(String newversion) {
			this.newversion = newversion;
		}

		public String getImgInit() {
			return imgInit;
		}

		public void setImgInit(String imgInit) {
			this.imgInit = imgInit;
		}

	}

	public authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(authorize authorize) {
		this.authorize = authorize;
	}

}
