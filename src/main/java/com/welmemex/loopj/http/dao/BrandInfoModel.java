/*
 * Carries one brand's details three levels deep: the model holds a brandInfo, which is a
 * BaseInfoItem holding a single data object of String fields. Each level's toString embeds the
 * next one, so printing the model yields the whole chain on one line. The shape matches
 * BrandDataBean's nested data, but the types are distinct and cannot be assigned to each other.
 */
package com.welmemex.loopj.http.dao;

public class BrandInfoModel extends BaseInfo {
	/**
	 * The field and the inner type share the name brandInfo; in type positions the name means the
	 * inner class.
	 */
	private brandInfo brandInfo;

	/**
	 * This is a non-static inner class, so an instance needs an enclosing model, as in model.new
	 * brandInfo().
	 */
	public class brandInfo extends BaseInfoItem {
		@Override
		public String toString() {
			// Concatenation prints "null" for an unset data, so a fresh brandInfo gives "brandInfo
			// [data=null]".
			return "brandInfo [data=" + data + "]";
		}

		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		/**
		 * This type sits two inner levels deep, so building one takes both outer instances: first
		 * model.new brandInfo(), then info.new data().
		 */
		public class data {
			@Override
			public String toString() {
				// Null fields print as "null", so the method does not fail on unset values.
				return "data [brandid=" + brandid + ", name=" + name
						+ ", aliasname=" + aliasname + ", cname=" + cname
						+ ", color=" + color + ", officialsite=" + officialsite
						+ ", webshop=" + webshop + ", logourl=" + logourl
						+ ", type=" + type + ", profile=" + profile
						+ ", opinion=" + opinion + ", introduction="
						+ introduction + ", companyname=" + companyname
						+ ", brandsite=" + brandsite + ", ispartner="
						+ ispartner + ", ioslogo=" + ioslogo + ", ioslogo2="
						+ ioslogo2 + ", androidlogo=" + androidlogo
						+ ", follow=" + follow + ", shows=" + shows + "]";
			}

			/**
			 * All 21 fields are Strings with no initial value. Getters return null until set, and
			 * setters store the argument unchecked.
			 */
			private String myfollow;
			private String brandid;
			private String name;
			private String aliasname;
			private String cname;
			private String color;
			private String officialsite;
			private String webshop;
			private String logourl;
			private String type;
			private String profile;
			private String opinion;
			private String introduction;
			private String companyname;
			private String brandsite;
			private String ispartner;
			/**
			 * ioslogo, ioslogo2 and androidlogo are stored side by side, and nothing in this class
			 * chooses among them.
			 */
			private String ioslogo;
			private String ioslogo2;
			private String androidlogo;
			/**
			 * follow and myfollow are independent fields, so setting one does not touch the other.
			 */
			private String follow;
			private String shows;

			public String getMyfollow() {
				return myfollow;
			}

			public void setMyfollow(String myfollow) {
				this.myfollow = myfollow;
			}

			public String getBrandid() {
				return brandid;
			}

			public void setBrandid(String brandid) {
				this.brandid = brandid;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getAliasname() {
				return aliasname;
			}

			public void setAliasname(String aliasname) {
				this.aliasname = aliasname;
			}

			public String getCname() {
				return cname;
			}

			public void setCname(String cname) {
				this.cname = cname;
			}

			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public String getOfficialsite() {
				return officialsite;
			}

			public void setOfficialsite(String officialsite) {
				this.officialsite = officialsite;
			}

			public String getWebshop() {
				return webshop;
			}

			public void setWebshop(String webshop) {
				this.webshop = webshop;
			}

			public String getLogourl() {
				return logourl;
			}

			public void setLogourl(String logourl) {
				this.logourl = logourl;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getProfile() {
				return profile;
			}

			public void setProfile(String profile) {
				this.profile = profile;
			}

			public String getOpinion() {
				return opinion;
			}

			public void setOpinion(String opinion) {
				this.opinion = opinion;
			}

			public String getIntroduction() {
				return introduction;
			}

			public void setIntroduction(String introduction) {
				this.introduction = introduction;
			}

			public String getCompanyname() {
				return companyname;
			}

			public void setCompanyname(String companyname) {
				this.companyname = companyname;
			}

			public String getBrandsite() {
				return brandsite;
			}

			public void setBrandsite(String brandsite) {
				this.brandsite = brandsite;
			}

			public String getIspartner() {
				return ispartner;
			}

			public void setIspartner(String ispartner) {
				this.ispartner = ispartner;
			}

			public String getIoslogo() {
				return ioslogo;
			}

			public void setIoslogo(String ioslogo) {
				this.ioslogo = ioslogo;
			}

			public String getIoslogo2() {
				return ioslogo2;
			}

			public void setIoslogo2(String ioslogo2) {
				this.ioslogo2 = ioslogo2;
			}

			public String getAndroidlogo() {
				return androidlogo;
			}

			public void setAndroidlogo(String androidlogo) {
				this.androidlogo = androidlogo;
			}

			public String getFollow() {
				return follow;
			}

			public void setFollow(String follow) {
				this.follow = follow;
			}

			public String getShows() {
				return shows;
			}

			public void setShows(String shows) {
				this.shows = shows;
			}
		}
	}

	@Override
	public String toString() {
		// Worked example: with brandInfo set but its data unset, this returns "BrandInfoModel
		// [brandInfo=brandInfo [data=null]]". With nothing set, it returns "BrandInfoModel
		// [brandInfo=null]".
		return "BrandInfoModel [brandInfo=" + brandInfo + "]";
	}

	public brandInfo getBrandInfo() {
		return brandInfo;
	}

	public void setBrandInfo(brandInfo brandInfo) {
		this.brandInfo = brandInfo;
	}

}
