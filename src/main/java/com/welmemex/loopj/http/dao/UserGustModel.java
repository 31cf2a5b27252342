/*
 * Holds the parsed guest-login response. The guestLogin section carries a single data object, not
 * a list, with the session token, email, sex, account type and two push identifiers, all kept as
 * text.
 */
package com.welmemex.loopj.http.dao;

public class UserGustModel extends BaseInfo {
	private guestLogin guestLogin;

	public guestLogin getGuestLogin() {
		return guestLogin;
	}

	public void setGuestLogin(guestLogin guestLogin) {
		this.guestLogin = guestLogin;
	}

	/**
	 * A non-static inner class, so each guestLogin instance belongs to an enclosing UserGustModel,
	 * and each data belongs to a guestLogin in the same way.
	 */
	public class guestLogin extends BaseInfoItem {
		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public class data {
			private String token;
			private String email;
			private String sex;
			private String type;
			private String pushuid;
			private String pushcid;

			@Override
			public String toString() {
				return "data [token=" + token + ", email=" + email + ", sex=" + sex + ", type=" + type + ", pushuid=" + pushuid + ", pushcid=" + pushcid + "]";
			}

			public String getToken() {
				return token;
			}

			public void setToken(String token) {
				this.token = token;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String email) {
				this.email = email;
			}

			public String getSex() {
				return sex;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getPushuid() {
				return pushuid;
			}

			public void setPushuid(String pushuid) {
				this.pushuid = pushuid;
			}

			public String getPushcid() {
				return pushcid;
			}

			public void setPushcid(String pushcid) {
				this.pushcid = pushcid;
			}
		}
	}
}
