/*
 * Holds the parsed account-login response. The login section carries one data object with the
 * user's name, token, email, head picture, sex, account type and two push identifiers, all as
 * text. Apart from name and head_pic it has the same fields as the guest-login bean, but it has no
 * toString.
 */
package com.welmemex.loopj.http.dao;

public class UserLoginModel extends BaseInfo {
	private login login;

	public login getLogin() {
		return login;
	}

	public void setLogin(login login) {
		this.login = login;
	}

	public class login extends BaseInfoItem {
		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public class data {
			private String name;
			private String token;
			private String email;
			/**
			 * head_pic holds the avatar reference exactly as received; nothing here checks that it
			 * is a reachable address.
			 */
			private String head_pic;
			private String sex;
			private String type;
			private String pushuid;
			private String pushcid;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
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

			public String getHead_pic() {
				return head_pic;
			}

			public void setHead_pic(String head_pic) {
				this.head_pic = head_pic;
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
