/*
 * Builds RequestParams for brand, goods, store, magazine, recommended-app and related API calls;
 * nothing is sent from here. Every builder sets an action name and the session token from
 * YiMShowApplication.getToken(). Most builders add the device location only when both latitude and
 * longitude are non-zero. Format is handled three ways: passed through as given, forced to json,
 * or mapped so that null gives xml and any other value gives json. Paged lists send page as a
 * string together with a fixed top page size.
 */
package com.welmemex.loopj.http.api;

import com.welmemex.YiMShowApplication;
import com.welmemex.loopj.http.RequestParams;

/**
 * 品牌信息请求
 */
public final class BrandRequests {

	/**
	 * 品牌列表
	 *
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param page
	 *            页码
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams brandList(String lat, String lng, String page, String format, String isnet,
			String cityId, String circleId, boolean withArticleUpdate) {
		// With withArticleUpdate, the action holds two names joined by a pipe,
		// AndrBrand.brandList2 and then AndrFashion.articleUpdateNum; otherwise only the first
		// name is sent.
		final RequestParams params = new RequestParams();
		if (withArticleUpdate) {
			params.put("action", "AndrBrand.brandList2|AndrFashion.articleUpdateNum");
		} else {
			params.put("action", "AndrBrand.brandList2");
		}
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("page", page);
		params.put("token", YiMShowApplication.getToken());
		// format is passed through unchanged here, unlike the null-to-xml mapping that most other
		// builders use.
		params.put("format", format);
		params.put("top", "10");
		// Only an empty string skips cityid, circleid and isnet; a null argument still reaches
		// put, since "".equals(null) is false.
		if (!"".equals(cityId)) {
			params.put("cityid", cityId);
		}
		if (!"".equals(circleId)) {
			params.put("circleid", circleId);
		}
		if(!"".equals(isnet)){
			params.put("isnet", isnet);
		}
		return params;
	}

	/**
	 * 品牌信息
	 *
	 * @param brandId
	 *            品牌id
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams brandInfo(String brandId, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.brandInfo");
		params.put("pv", brandId);
		// Location is added only when both coordinates are non-zero, so latitude 0.0 with
		// longitude 116.4 sends neither. Each value is sent as its double string form, such as
		// "31.2".
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		// Any non-null format yields json whatever its text, and only null yields xml; for
		// example, format "xml" still sends json.
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 品牌的单品列表
	 *
	 * @param brandId
	 *            品牌id
	 * @param page
	 *            页码
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams goodsShow(String brandId, String id, String page, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.goodsShow");

		// id is optional and left out when null, while brandid, page and a page size of 12 are
		// always sent.
		if (id != null)
			params.put("id", id);

		params.put("brandid", brandId);
		params.put("page", page);
		params.put("top", "12");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 品牌实体店列表
	 *
	 * @param brandId
	 *            品牌ID
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams brandShops(String brandId, String lat, String lng, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.brandShops");
		// Unlike brandInfo, lat and lng come from the caller and are always sent, even when null
		// or empty.
		params.put("pv", brandId);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 品牌活动页
	 *
	 * @param page
	 *            页码
	 * @param brandId
	 *            品牌ID
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams activityDetail(final int page, String format, String brandId) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.activityDetail");
		// page arrives as an int and is sent as its decimal string, so 3 becomes "3", with five
		// activities per page.
		params.put("page", page + "");
		params.put("top", "5");
		params.put("brandid", brandId);
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 单品信息
	 *
	 * @param pv
	 *            单品id
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams goodInfo(String pv, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.goodInfo");
		// The item id goes under the generic pv key, as it does in goodCommentList,
		// goodCommentPost and likeit.
		params.put("pv", pv);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 单品评论列表
	 *
	 * @param pv
	 *            单品ID
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams goodCommentList(String pv, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.goodCommentList");
		params.put("pv", pv);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		// Page and size are fixed, so this always asks for the first five comments; no parameter
		// reaches later pages.
		params.put("page", "1");
		params.put("top", "5");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 单品评论发布
	 *
	 * @param pv
	 *            单品ID
	 * @param con
	 *            评论内容
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams goodCommentPost(String pv, String con, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.goodCommentPost");
		params.put("pv", pv);
		// con carries the comment text exactly as given; nothing here checks its length or whether
		// it is empty.
		params.put("con", con);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 品牌关注动作
	 *
	 * @param pv
	 *            品牌ID
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams brandFollow(String pv, String format) {
		final RequestParams params = new RequestParams();
		// Same shape as likeit: action, pv, optional location, token and format.
		params.put("action", "AndrBrand.brandFollow");
		params.put("pv", pv);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 品牌关注列表
	 *
	 * @param format
	 * @return
	 */
	public static RequestParams brandFollowList(String format) {
		final RequestParams params = new RequestParams();
		// Carries no id or page; apart from the optional location, only the token and format go
		// with the action.
		params.put("action", "AndrBrand.brandFollowList");
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 单品点赞动作
	 *
	 * @param pv
	 *            单品ID
	 * @param format
	 *            返回格式
	 * @return
	 */
	public static RequestParams likeit(String pv, String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.likeit");
		params.put("pv", pv);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 单品喜欢列表
	 *
	 * @param format
	 * @return
	 */
	public static RequestParams likeitList(String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.likeitList");
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 热门品牌和所有品牌列表
	 *
	 * @param format
	 * @return
	 */
	public static RequestParams brandHotList(String format) {
		final RequestParams params = new RequestParams();
		 // Two action names joined by a pipe in one request, the hot list first and then the full
		 // list; no page or size is sent.
		 params.put("action", "AndrBrand.brandHot|AndrBrand.brandAll");
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * Paged form of the second action above, ten per page, with page already passed as a string.
	 */
	public static RequestParams brandAll(String format, String page) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.brandAll");
		params.put("top", "10");
		params.put("page", page);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 全局搜索
	 *
	 * @param keywords
	 * @param format
	 * @return
	 */
	public static RequestParams brandSearch(String keywords, String format, boolean isLetter) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.brandSearch");
		params.put("pv", keywords);
		if (YiMShowApplication.getLatitude() != 0.0d && YiMShowApplication.getLongitude() != 0.0d) {
			params.put("lat", YiMShowApplication.getLatitude() + "");
			params.put("lng", YiMShowApplication.getLongitude() + "");
		}
		if (isLetter) {
			// isletter is sent only when isLetter is true; false leaves the key out rather than
			// sending 0.
			params.put("isletter", "1");
		}
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 获取商圈
	 *
	 */
	public static RequestParams getCircle(String cityId) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.getCircle");
		params.put("cityid", cityId);
		params.put("token", YiMShowApplication.getToken());
		// Format is fixed to json here, and cityId is sent even when null or empty.
		params.put("format", "json");
		return params;
	}

	/**
	 * 获取商圈城市
	 *
	 */
	public static RequestParams getCity(String format) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.getCity");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", format == null ? "xml" : "json");
		return params;
	}

	/**
	 * 获取推荐APP展示及列表
	 *
	 */
	public static RequestParams appLinkShow() {
		final RequestParams params = new RequestParams();
		// Another pipe-joined pair, the show action then the list action, sent without a page;
		// appLinkList below takes one.
		params.put("action", "Public.appLinkShow|Public.appLinkList");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * 获取推荐APP列表
	 *
	 */
	public static RequestParams appLinkList(int page) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.appLinkList");
		params.put("token", YiMShowApplication.getToken());
		params.put("page", page + "");
		params.put("format", "json");
		return params;
	}

	/**
	 * 获取推荐APP详情
	 *
	 */
	public static RequestParams appLinkDetail(String applink) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.appLinkDetail");
		params.put("token", YiMShowApplication.getToken());
		// The app link id travels under id, not pv, in both the detail and the count request.
		params.put("id", applink);
		params.put("format", "json");
		return params;
	}

	/**
	 * 推荐APP点击量统计
	 *
	 */
	public static RequestParams appLinkCount(String applink) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.appLinkCount");
		params.put("token", YiMShowApplication.getToken());
		params.put("id", applink);
		params.put("format", "json");
		return params;
	}

	/**
	 * 获取分享文案
	 *
	 * @param type
	 * @return
	 */
	public static RequestParams quickShareText(String type) {
		final RequestParams params = new RequestParams();
		params.put("action", "Public.quickShareText");
		params.put("token", YiMShowApplication.getToken());
		params.put("type", type);
		params.put("format", "json");
		return params;
	}

	/**
	 * 获取相似单品
	 * 
	 * @param pv
	 * @return
	 */
	public static RequestParams goodRelated(String pv, String tag) {
		final RequestParams params = new RequestParams();
		params.put("action", "Good.goodRelated");
		params.put("token", YiMShowApplication.getToken());
		params.put("goodid", pv);
		// The item goes under goodid rather than pv, and tag is passed through as given.
		params.put("tag", tag);
		params.put("format", "json");
		return params;
	}

	/***
	 * 
	 * 推送绑定
	 * 
	 * @param userid
	 * @param channelid
	 * @return
	 */
	public static RequestParams pushBind(String userid, String channelid) {
		final RequestParams params = new RequestParams();
		// userid and channelid are sent as given, alongside the token.
		params.put("action", "User.pushBind");
		params.put("userid", userid);
		params.put("channelid", channelid);
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * 杂志列表
	 * 
	 * @param page
	 * @return
	 */
	public static RequestParams magaList(int page) {
		final RequestParams params = new RequestParams();
		// Ten entries per page, with page given as an int and converted to its string form.
		params.put("action", "AndrFashion.magalist3");
		params.put("top", "10");
		params.put("page", page + "");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * Builds the request for one magazine by id, with the format forced to json.
	 */
	public static RequestParams magaDetail(String id) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrFashion.magadetail2");
		params.put("id", id);
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * 扩展行为请求
	 * 
	 * @param pv
	 * @param action
	 * @return
	 */
	public static RequestParams actionRequest(String pv, String action) {
		final RequestParams params = new RequestParams();
		// The action name comes from the caller, so this builder can target any server action;
		// isv1=1 is always added along with pv, the token and json.
		params.put("action", action);
		params.put("isv1", "1");
		params.put("pv", pv);
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * 实体店列表
	 * 
	 * @param page
	 * @return
	 */
	public static RequestParams solidStore(String cityId, String cname, String page) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrBrand.solidStore2");
		// cityid and cname are always sent, even when empty, unlike brandList, which drops an
		// empty city id.
		params.put("cityid", cityId);
		params.put("cname", cname);
		params.put("page", page);
		params.put("top", "10");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

	/**
	 * 网店列表
	 * 
	 * @param page
	 * @return
	 */
	public static RequestParams onlineStore(String page) {
		final RequestParams params = new RequestParams();
		// Same ten-per-page paging as solidStore but with no city filter.
		params.put("action", "AndrBrand.onlineStore2");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		params.put("page", page);
		params.put("top", "10");
		return params;
	}

	/***
	 * 导购
	 * 
	 * @return
	 */
	public static RequestParams guide(String startime) {
		final RequestParams params = new RequestParams();
		params.put("action", "AndrFashion.guide");
		params.put("token", YiMShowApplication.getToken());
		// startime is forwarded unchanged under that key, and no paging keys are sent.
		params.put("startime", startime);
		params.put("format", "json");
		return params;
	}

	/***
	 * 游戏
	 * 
	 * @return
	 */
	public static RequestParams game() {
		final RequestParams params = new RequestParams();
		// The smallest builder, sending only action, token and the json format.
		params.put("action", "AndrGame.game");
		params.put("token", YiMShowApplication.getToken());
		params.put("format", "json");
		return params;
	}

}
