/*
 * Stores and reads the app's settings and cached values in the default SharedPreferences, each
 * under its own fixed string key. Every setter opens an editor, puts one value and calls commit,
 * which writes to disk on the calling thread before returning. Every getter returns a default when
 * its key is absent: an empty string, 0, false, or true for IS_FIRST_TIME and GUIDE_ACTIVITY. A
 * getter and its setter only meet if they use the same key string, so renaming one side silently
 * loses the stored value. Some values, such as the push ids, are only written here.
 */
package com.welmemex.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Extends ContextWrapper over the given context, so an instance can also be passed wherever a
 * Context is expected.
 */
public final  class AppPreferences extends ContextWrapper {
	
	private  Context context;
	
	/**
	 * Default preferences of the base context; every accessor below reads or writes through this
	 * one object.
	 */
	private final SharedPreferences preferences;

	public AppPreferences(Context base) {
		super(base);
		context = base;
		 // getBaseContext returns the context handed to super, so this must follow super(base);
		 // the default file belongs to the whole app package, so any Context of the app reaches
		 // the same values.
		 preferences =PreferenceManager
				 .getDefaultSharedPreferences(getBaseContext());
	}



	/**
	 * No setter for FASHION_TIME is in this class; 0 means the key was never stored.
	 */
	public final long getFashionTime(){
		return preferences.getLong("FASHION_TIME", 0);
	}
	
	public final boolean isGoIntoFashion(){
		return preferences.getBoolean("GOINTO_FASHION", false);
	}
	
	public final String getEmailAddress(){
		return preferences.getString("EMAIL_ADDRESS", "");
	}
	
	/**
	 * commit blocks until the write finishes, and its boolean result is ignored, so a failed write
	 * goes unreported.
	 */
	public final void setEmailAddress(String email){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putString("EMAIL_ADDRESS", email);
		edit.commit();
	}
	
	public final boolean isWeiboBind(){
		return preferences.getBoolean("WEIBO_DIND", false);
	}
	
	/**
	 * Writes the same WEIBO_DIND key that isWeiboBind reads; false is also what an unset key
	 * gives.
	 */
	public final void setWeiboBind(boolean bound){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putBoolean("WEIBO_DIND", bound);
		edit.commit();
	}

	public final boolean isQqzoneBind(){
		return preferences.getBoolean("QQZONE_DIND", false);
	}
	
	public final void setQqzoneBind(boolean bound){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putBoolean("QQZONE_DIND", bound);
		edit.commit();
	}
	
	public final void setSplashlogoUrl(String url){
	 	SharedPreferences.Editor edit=preferences.edit();
		edit.putString("key_splashlogo_utl", url);
		edit.commit();
	}
	public final String getSplashlogoUrl(){
		return preferences.getString("key_splashlogo_utl", "");
	}
	
	/**
	 * The time is kept as an unparsed string; an empty string from the getter means none was
	 * stored.
	 */
	public final void setHomeImageStartTime(String time){
	 	SharedPreferences.Editor edit=preferences.edit();
		edit.putString("KEY_HOME_IMAGE_STARTTIME", time);
		edit.commit();
	}
	public final String getHomeImageStartTime(){
		return preferences.getString("KEY_HOME_IMAGE_STARTTIME", "");
	}
	
	public final void setHomeImageEndTime(String time){
	 	SharedPreferences.Editor edit=preferences.edit();
		edit.putString("KEY_HOME_IMAGE_ENDTTIME", time);
		edit.commit();
	}
	public final String getHomeImageEndTime(){
		return preferences.getString("KEY_HOME_IMAGE_ENDTTIME", "");
	}
	
	public final void setUpdateUrl(String updateUrl){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putString("KEY_UPDATE_URL", updateUrl);
		edit.commit();
	}
	public final String getUpdateUrl(){
		return preferences.getString("KEY_UPDATE_URL","");
	}
	/**
	 * Stored as a long, so code reading this key must use getLong; getString on it throws
	 * ClassCastException.
	 */
	public final void setUpdateBrandTime(long updateBrandTime){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putLong("updata_brand_time", updateBrandTime);
		edit.commit();
	}
	
	public final String getTencentOpenid(){
		return preferences.getString("tencent_openid", "");
	}
	
	/**
	 * The openid, access token and expiry are separate keys, each written by its own commit.
	 */
	public final void setTencentOpenid(String openid){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putString("tencent_openid",openid);
		edit.commit();
	}
	
	public final String getTencentAccessToken(){
		return preferences.getString("tencent_access_token", "");
	}
	
	public final void setTencentAccessToken(String tencentAccessToken){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putString("tencent_access_token",tencentAccessToken);
		edit.commit();
	}
	
	public final String getTencentExpiresIn(){
		return preferences.getString("tencent_expires_in", "");
	}
	
	public final void setTencentExpiresIn(String tencentExpiresIn){
		SharedPreferences.Editor edit=preferences.edit();
		edit.putString("tencent_expires_in",tencentExpiresIn);
		edit.commit();
	}
	
	/**
	 * isFirstTime reads true until this runs; no call in this class puts true back.
	 */
	public final void markNotFirstTime() {

		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_FIRST_TIME", false);
		edit.commit();

	}

	public final boolean isFirstTime() {
		return preferences.getBoolean("IS_FIRST_TIME", true);
	}
	
	public final void setMyCityId(String cityId){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("key_my_city_id", cityId);
		edit.commit();
	}
	
	public final String getMyCityId(){
		return preferences.getString("key_my_city_id", "");
	}
	public final void setLastCityId(String lastCityId){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("key_last_city_id", lastCityId);
		edit.commit();
	}
	
	public final String getLastCityId(){
		return preferences.getString("key_last_city_id", "");
	}
	
	public final void setMyCityName(String cityName){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("key_my_city_name", cityName);
		edit.commit();
	}
	
	public final String getMyCityName(){
		return preferences.getString("key_my_city_name", "");
	}
	
	public final void setCityAfterChange(String cityChange){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("city_after_change", cityChange);
		edit.commit();
	}
	
	public final String getCityAfterChange(){
		return preferences.getString("city_after_change", "");
	}
	
	public final void setHomeSolidData(String solidStr){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("KEY_HOME_SOLID_DATA", solidStr);
		edit.commit();
	}


	public final String getHomeSolidData(){
		return preferences.getString("KEY_HOME_SOLID_DATA", "");
	}
	
	/**
	 * Paired with setHomeSolidData; a 0 from getHomeSolidDataTime means no time was stored for
	 * that data.
	 */
	public final void setHomeSolidDataTime(long updateTime){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("KEY_HOME_SOLID_DATA_TIME", updateTime);
		edit.commit();
}

	public final long getHomeSolidDataTime(){
		return preferences.getLong("KEY_HOME_SOLID_DATA_TIME", 0);
	}
	public final void setHomeNetshopData(String netshopStr){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("KEY_HOME_NETSHOP_DATA",netshopStr);
		edit.commit();
	}


	public final String getHomeNetshopData(){
		return preferences.getString("KEY_HOME_NETSHOP_DATA", "");
	}
	
	/**
	 * Same scheme as the solid data time, under its own key.
	 */
	public final void setHomeNetshopDataTime(long updateTime){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("KEY_HOME_NETSHOP_DATA_TIME", updateTime);
		edit.commit();
	}

	public final long getHomeNetshopDataTime(){
		return preferences.getLong("KEY_HOME_NETSHOP_DATA_TIME", 0);
	}
	
	public final void setPushUserId(String pushId){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("PUSH_USERID",pushId);
		edit.commit();
	}
	public final void setPushChannelId(String channelId){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("PUSH_CHANNALID",channelId);
		edit.commit();
	}
	/**
	 * Writes only false under BAIDU_PUSH; this class has no getter for it and no call that sets it
	 * true.
	 */
	public final void disableBaiduPush(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("BAIDU_PUSH", false);
		edit.commit();
	}
	public final void setLastOpenTime(long lastOpenTime){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("last_open_time", lastOpenTime);
		edit.commit();
	}
	/**
	 * Stored with putInt, so readers of push_tags_type must use getInt.
	 */
	public final void setPushTagsType(int pushTagsType){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("push_tags_type", pushTagsType);
		edit.commit();
	}
	
	public final void setLoginAccessKey(String loginAccessKey){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("login_acesskey", loginAccessKey);
		edit.commit();
	}
	
	public final String getLoginAccessKey(){
		return preferences.getString("login_acesskey", "");
	}
	
	/**
	 * Stored as a float; getDisplayDensity returns 0 until this runs, so a caller scaling pixels
	 * by it gets 0.
	 */
	public final void setDisplayDensity(float density){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("display_densicy", density);
		edit.commit();
	}
	
	public final float getDisplayDensity(){
		return preferences.getFloat("display_densicy", 0);
	}
	
	public final void setLastBrowsingMagazineTime(String lastBrowsingMagazineTime){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("LAST_BLOWSING_MAGAZINE_TIME", lastBrowsingMagazineTime);
		edit.commit();
	}
	
	public final String getLastBrowsingMagazineTime(){
		return preferences.getString("LAST_BLOWSING_MAGAZINE_TIME", "");
	}

	public final boolean  isGuideActivity(){
		return preferences.getBoolean("GUIDE_ACTIVITY", true);
	}
	/**
	 * After this, isGuideActivity returns false instead of its default true.
	 */
	public final void  markGuideActivityShown(){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("GUIDE_ACTIVITY", false);
		edit.commit();
	}

	public final boolean isCityListFetched() {
		return preferences.getBoolean("get_citylist_sucess", false);
	}

	/**
	 * Accepts any value, so the flag can also be set back to false.
	 */
	public final void setCityListFetched(boolean value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("get_citylist_sucess", value);
		edit.commit();

	}

	/**
	 * getFragmentIndex returns 0 until an index is stored.
	 */
	public final void setFragmentIndex(int index) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("fragment_index", index);
		edit.commit();
	}
	
	public final int getFragmentIndex(){
		return preferences.getInt("fragment_index", 0);
	}
	
}
