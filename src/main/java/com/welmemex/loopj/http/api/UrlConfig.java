package com.welmemex.loopj.http.api;

/**
 * 网络请求地址
 */
public final class UrlConfig {
	
	/**
	 * 缩略图前缀
	 */
	public static String thumbUrl = "http://www.brandapp.example/thumb.php?url=";
	/**
	 * 图片服务器缩略图前缀
	 */
	public static String thumbPicUrl="http://pic2.brandapp.example/thumb.php?url=";

	/**
	 * pic服务器基础路径
	 */
	public static String picBaseUrl = "http://pic2.brandapp.example/";
	
	/**
	 * 头像缩略图前缀
	 */
	public static String avatarUrl="http://pic2.brandapp.example/thumb.php?url=/avatar/";

	/**
	 * api服务器基础路径
	 */
	public static  String apiUrl= "http://sapi2.brandapp.example/index.php?";

	/**
	 * 趋势文章页服务器基础路径
	 */
	public static String trendPageUrl = "https://www.trendpage.example/";

	/**
	 * 百度静态地图图片服务（门店地图的缩略图）
	 */
	public static String staticMapUrl = "http://api.map.baidu.com/staticimage?";

}
