/*
 * Handles broadcasts from the Baidu push service. A bind result carrying both a user id and a
 * channel id is registered with the app server through a push-bind request, and a server errcode
 * of "0" then calls disableBaiduPush on the preferences. A set-tags result records whether the
 * current city's new-user or active-user tag is present. A notification click stores the notice in
 * the local notices database and opens a brand page, a magazine item or the splash screen,
 * depending on which extras are present. The receiver-wide fields are rebuilt on every broadcast,
 * so the async bind callback and the handler see the values from the latest onReceive.
 */
package com.welmemex.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmemex.BrandActivity;
import com.welmemex.MagazineItemActivity;
import com.welmemex.SplashActivity;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.NoticesDatabase;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends BroadcastReceiver {

	/**
	 * Assigned at the start of each onReceive from that broadcast's context; the bind callback and
	 * MessageHandler read them outside onReceive.
	 */
	AppPreferences appPrefs;
	MessageHandler handler;
	Context context;
	NoticesDatabase notificationStore;

	@Override
	public void onReceive(Context context, Intent intent) {
		appPrefs = new AppPreferences(context.getApplicationContext());
		handler = new MessageHandler();
		notificationStore = new NoticesDatabase(context);
		this.context = context;
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// For RECEIVE broadcasts, method names the operation being reported, the error code
			// defaults to 0 when the extra is absent, and content carries the JSON reply as bytes.
			// The method_bind and method_set_tags checks below are separate ifs, but one method
			// string can match only one of them.
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = new String(intent.getByteArrayExtra("content"));
			if (method.equals("method_bind")) {
				if (errorCode == 0) {
					if (!content.equals("")) {
						String user_id = "";
						String channel_id = "";
						try {
							// Expected shape is an outer object whose response_params holds
							// channel_id and user_id, e.g.
							// {"response_params":{"channel_id":"c1","user_id":"u1"}}. Reading it
							// with getString and parsing again works whether response_params is a
							// nested object or a JSON-encoded string. A missing key leaves that id
							// empty.
							JSONObject jsonContent = new JSONObject(content);
							String response_params = null;
							if (jsonContent.has("response_params")) {
								response_params = jsonContent
										.getString("response_params");
								JSONObject jsonParams = new JSONObject(
										response_params);
								if (jsonParams.has("channel_id")) {
									channel_id = jsonParams
											.getString("channel_id");
								}
								if (jsonParams.has("user_id")) {
									user_id = jsonParams.getString("user_id");
								}
							}
							// Both ids are required; if either is missing or empty, no request is
							// sent.
							if (!user_id.equals("") && !channel_id.equals("")) {
								// The server reply is parsed into BaseInfo. The failure and error
								// callbacks do nothing, so only a successful reply changes the
								// preferences.
								new ApiRequestTask(null, BrandRequests.pushBind(user_id,
										channel_id), new ResultCallback() {

									@Override
									public void onFailure() {

									}

									@Override
									public void onError(int code, String msg) {

									}

									@Override
									public void onSuccess(Object object) {

										BaseInfo baseInfo = (BaseInfo) object;
										// Only an errcode of exactly "0" counts as success and
										// triggers disableBaiduPush.
										if (baseInfo != null && baseInfo.getErrcode().equals("0")) {
											if(appPrefs != null){
												appPrefs.disableBaiduPush();
											}
										}

									}
								}, BaseInfo.class).load();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (method.equals("method_set_tags")) {
				// 设置tags，成功有回调
				if (errorCode == 0) {
					if(!"".equals(content)){

						try {
							// Tag replies nest one level deeper, under response_params.details.
							// Each level is read with getString and parsed again, and any missing
							// key or malformed text lands in the catch and is only logged.
							JSONObject json = new JSONObject(content);
							if(json.has("response_params")){
								String params = json.getString("response_params");
								JSONObject jsonObject = new JSONObject(params);
								if(jsonObject.has("details")){

									String detailParams = jsonObject.getString("details");
									JSONObject details = new JSONObject(detailParams);

									// Keys are the current city name plus a suffix; for a city
									// name "Hangzhou" the keys checked are "Hangzhou_NewUser",
									// then "Hangzhou_ActiveUser". If both are present the new-user
									// check wins and 1 is stored; if neither is, the stored type
									// is left unchanged.
									if(details.has(YiMShowApplication.getCityName() + "_NewUser")){
										appPrefs.setPushTagsType(1);
									}
									else if(details.has(YiMShowApplication.getCityName() + "_ActiveUser")){
										appPrefs.setPushTagsType(2);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		}

		else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// 点击通知栏消息的处理
			String content = intent.getStringExtra("notification_content");
			String title = intent.getStringExtra("notification_title");
			String brandid = intent.getExtras().getString("brandid");
			String tab = intent.getExtras().getString("tab");
			// Both brandid and tab must be non-empty. The stored extra joins them as
			// "brandid;tab", for example "12;3". A tab that is not a number sends no type, so the
			// brand opens on its first tab.
			if(!"".equals(brandid) && brandid != null && !"".equals(tab) && tab != null){
				// The notice is stored before the activity starts, with type 1 marking a brand
				// notice and the current time formatted by AppUtils.
				notificationStore.insertNotice(1, title, content, brandid + ";" + tab, AppUtils.formatDate(System.currentTimeMillis()));
				Intent brandIntent = new Intent(context, BrandActivity.class);
				// NEW_TASK is needed because this context belongs to a receiver, not an Activity,
				// and Android refuses startActivity from a non-activity context without it.
				brandIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				brandIntent.putExtra("brandid", brandid);
				try {
					brandIntent.putExtra("type", Integer.parseInt(tab));
				} catch (NumberFormatException e) {
				}
				context.startActivity(brandIntent);
			}
			// The brand, magazine and open checks are independent, so one click carrying several
			// of these extras can store more than one notice and start more than one activity.
			String fashionid = intent.getExtras().getString("magazine_id");
			if(fashionid != null && !"".equals(fashionid)){
				// Type 2 marks a magazine notice; unlike the brand case, its stored extra is the
				// magazine id alone, e.g. "57".
				notificationStore.insertNotice(2, title, content, fashionid, AppUtils.formatDate(System.currentTimeMillis()));
				Intent magazineIntent = new Intent(context, MagazineItemActivity.class);
				magazineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				magazineIntent.putExtra("id", fashionid);
				magazineIntent.putExtra("from", 1);
				context.startActivity(magazineIntent);
			}
			String open = intent.getExtras().getString("open");
			// Only an open extra equal to "0" starts SplashActivity; any other value, or none,
			// starts nothing from this check.
			if(open != null && "0".equals(open)){
				Intent splashIntent = new Intent(context, SplashActivity.class);
				splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				splashIntent.putExtra("push", true);
				context.startActivity(splashIntent);
			}
		}
	}
	
	/**
	 * On a message whose what is 0, applies a fixed push tag using the context stored by the
	 * latest onReceive; other what values are ignored.
	 */
	final class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AppUtils.setPushTags(context, "lanxj");
				break;
				
			}
		}

	}
}
