/*
 * Handles QQ sharing and account login, built on a Tencent object obtained from Tencent.a with a
 * fixed app id. shareToQQ posts text and an image URL using the stored Tencent openid and token.
 * It reports the outcome only as SHARE_TO_QQ_SUCESS or SHARE_TO_QQ_ERROR broadcasts. On success,
 * loginAndSaveUser writes the returned profile to default shared preferences, AppPreferences and
 * LoginDatabase, then uploads the location in the background and broadcasts the change.
 */
package com.welmemex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.welmemex.ListenerHub;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.LoginDatabase;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.UserLoginModel;
import com.welmemex.model.StatusInfo;
import com.welmemex.parser.ResultParser;
import com.welmemex.result.ResultCode;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareLoginManager {

	Context context;
	
	Tencent tencent;
	/**
	 * Static, so every manager shares it; the constructor passes it to Tencent.a together with the
	 * application context.
	 */
	private static String qqAppId = "YOUR_QQ_APP_ID";
	AppPreferences userSession;

	private String openID = "";
	private String encryptToken = "";
	boolean shareInProgress = false;
	private LoginDatabase userDatabase;
	private SharedPreferences prefs;

	public ShareLoginManager(Context context) {
		tencent = Tencent.a(qqAppId, context.getApplicationContext());
		this.context = context;
		userSession = new AppPreferences(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		userDatabase = new LoginDatabase(context);
	}

	public Tencent getTencent() {
		return tencent;
	}

	public void logout() {
		Tencent api = tencent;
		CookieSyncManager.createInstance(context);
		api.a((String) null, (String) null);
		api.a(null);
	}
	
	/**
	 * 
	 * @param text
	 *            想要分享的文字
	 * @param imageUrl
	 *            想要分享的图片地址
	 */
	public void shareToQQ(String text, String imageUrl) {
		// Empty text is replaced by a default phrase; text must not be null.
		if (text.equals(""))
			text = "这个还不错哦";
		Bundle params = new Bundle();
		// openid and access_token are read from AppPreferences, so a Tencent login must have
		// stored them first; richval embeds the image URL with a fixed width and height of 10.
		params.putString("openid", userSession.getTencentOpenid());
		params.putString("access_token", userSession.getTencentAccessToken());
		params.putString("richtype", "1");
		params.putString("richval", "url=" + imageUrl + "&width=" + "10" + "&height=" + "10");
		params.putString("con", text);
		// Every callback except the JSONObject one broadcasts SHARE_TO_QQ_ERROR, so receivers only
		// ever see one of two outcomes.
		tencent.a("shuoshuo/add_topic", params, "POST", new com.tencent.tauth.a_2() {

			@Override
			public final void a() {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void b() {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void c() {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void a(MalformedURLException arg0) {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void a(JSONException arg0) {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void a(IOException arg0) {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void d() {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void e() {
				Intent intent = new Intent("SHARE_TO_QQ_ERROR");
				context.sendBroadcast(intent);
			}

			@Override
			public final void a(JSONObject arg0) {
				// A ret of 0 broadcasts success, any other ret or an unreadable ret broadcasts an
				// error, and a response without ret broadcasts nothing.
				if (arg0.has("ret")) {
					try {
						if (arg0.getInt("ret") == 0) {
							Intent intent = new Intent("SHARE_TO_QQ_SUCESS");
							context.sendBroadcast(intent);
						}else {
							Intent intent = new Intent("SHARE_TO_QQ_ERROR");
							context.sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Intent intent = new Intent("SHARE_TO_QQ_ERROR");
						context.sendBroadcast(intent);
					}
				}

			}
		});
	}

	/**
	 * Last status parsed by LocationUploadTask, written on its background thread.
	 */
	private StatusInfo uploadResult;

	/**
	 * 在线登录
	 */
	public void loginAndSaveUser(final String type, String account, String password, String openid, String openToken,
			String accesskey, String format) {
		
		// The request parameters come from UserRequests.login; parsing into UserLoginModel and the
		// callback calls happen inside ApiRequestTask.loadPlain.
		RequestParams loginParams = UserRequests.login(type, account, password, openid, openToken, accesskey, format);
		new ApiRequestTask(null, loginParams, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				final UserLoginModel model = (UserLoginModel) result;
				try {
					// userstate=userchange is broadcast first, before any stored data is updated.
					Intent intent = new Intent("com.welmemex.service.userstate");
					intent.putExtra("userstate", "userchange");
					context.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SharedPreferences.Editor edit = prefs.edit();

				// username is put outside the try but commit happens inside it, so if any later
				// getter throws, none of these edits are saved, username included.
				edit.putString("username", model.getLogin().getData().getName());
				
				try {
					edit.putString("nickname", model.getLogin().getData().getName());
					edit.putString("token_new", model.getLogin().getData().getToken());
					edit.putString("email", model.getLogin().getData().getEmail());
					edit.putString("headpic", model.getLogin().getData().getHead_pic());
					edit.putString("sex", model.getLogin().getData().getSex());
					edit.putString("type", model.getLogin().getData().getType());
					
					edit.commit();
					
					String pushuid = model.getLogin().getData().getPushuid();
					String pushcid = model.getLogin().getData().getPushcid();
					// Push ids go to AppPreferences, not to the default preferences edited above.
					userSession.setPushUserId(pushuid);
					userSession.setPushChannelId(pushcid);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String nickname = model.getLogin().getData().getName();
				String email = model.getLogin().getData().getEmail();
				String headpic = model.getLogin().getData().getHead_pic(); 
				String sex = model.getLogin().getData().getSex();
				
				try {
					// clearLogin before insertLogin leaves exactly one login row; empty strings
					// fill the columns this response does not supply.
					userDatabase.open();
					userDatabase.clearLogin();
					userDatabase.insertLogin(model.getLogin().getData().getToken(), model.getLogin().getData().getName(),
							"", nickname, model.getLogin().getData().getEmail(), "", "", headpic, "", sex);
					userDatabase.close();
					
				} catch (Exception ex) {
					System.out.println("Error : " + ex.toString());
				}
				
				// Push：上传地理位置
				new LocationUploadTask().execute();
				
				// Types 4, 3 and 2 get a toast naming the account source, and other types get
				// none; the location upload above starts for every type.
				if (type.equals("4")) {
					Toast.makeText(context, "通过人人账户登录成功！", Toast.LENGTH_SHORT).show();
				} else if(type.equals("3")){
					Toast.makeText(context, "通过QQ账户登录成功！", Toast.LENGTH_SHORT).show();
				}
				else if (type.equals("2")) {
					Toast.makeText(context, "通过新浪微博账户登录成功！", Toast.LENGTH_SHORT).show();
				}
				ListenerHub.getInstance().notifyListeners();

				// The QQ zone bind flag is set for every login type, not only for type 3.
				userSession.setQqzoneBind(true);
				
				// 登录成功后，通知Push重新绑定账号
				Intent intent = new Intent("WEIBO_LOGIN_SUCESS");
				// WEIBO_LOGIN_SUCESS is broadcast for every type with push_rebind set to true, and
				// type 3 also gets QQ_LOGIN_SUCESS.
				intent.putExtra("push_rebind", true);
				context.sendBroadcast(intent);
				if (type.equals("3")) {
					context.sendBroadcast(new Intent("QQ_LOGIN_SUCESS"));
				}
			}

			@Override
			public void onError(int id, String desc) {
				// Server errors and network failures only show a toast; nothing stored is changed.
				Toast.makeText(context, "登录错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}, UserLoginModel.class).loadPlain();
	}

	/**
	 * 上传地理位置
	 */
	private final class LocationUploadTask extends AsyncTask<Object, Void, ResultCode> {
		/**
		 * 地理位置上传
		 * 
		 * @return ResultCode
		 */
		private ResultCode uploadLocation() {
			try {
				// Longitude and latitude from YiMShowApplication go as pv in the form
				// longitude|latitude, together with the token, in HttpUtil's GET request.
				List<NameValuePair> vars = new ArrayList<NameValuePair>();
				vars.add(new BasicNameValuePair("mod", "lbs"));
				vars.add(new BasicNameValuePair("act", "loc"));
				vars.add(new BasicNameValuePair("pv", YiMShowApplication.getLongitude() + "|" + YiMShowApplication.getLatitude()));
				vars.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));

				InputStream is = HttpUtil.executeWithRetry(HttpUtil.createGetRequest(vars));
				if (is != null) {
					ResultParser resultParser = new ResultParser();
					uploadResult = resultParser.parseResult(is);
					if (uploadResult != null) {
						// Status 1 maps to OK, 0 to NULL_RECORD and -1 to NOT_LOGGED_IN; any other
						// status, a null stream or result, or any exception returns null.
						if (1 == uploadResult.getStatus()) {
							return ResultCode.OK;
						} else if (uploadResult.getStatus() == 0) {
							return ResultCode.NULL_RECORD;
						} else if (-1 == uploadResult.getStatus()) {
							return ResultCode.NOT_LOGGED_IN;
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected ResultCode doInBackground(Object... params) {
			return uploadLocation();
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			if (result != ResultCode.OK) {
				result = ResultCode.NULL_RECORD;
			}
		}
	}
}
