/*
 * Offers sign-in through Sina Weibo SSO or Tencent QQ, and closes itself with RESULT_OK once a
 * WEIBO_LOGIN_SUCESS broadcast arrives. onCreate builds both SDK clients, registers the broadcast
 * receiver and wires the three clickable layouts; a click on the Weibo or QQ row starts that SDK's
 * authorization. Both SDKs return through onActivityResult, which forwards the result to each of
 * them. The QQ listener saves the token, openid and absolute expiry in AppPreferences, asks
 * ShareLoginManager to log in, and shows a progress dialog that the receiver later dismisses.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.util.WeiboLogin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener{

	private Weibo weiboAuthInfo;
	WeiboLogin weiboAuthProvider;
	/**
	 * Created anew on each Weibo click and null until the first one, which is why onActivityResult
	 * checks it before forwarding.
	 */
	SsoHandler weiboSsoHandler;
	private LoginSuccessReceiver loginReceiver; 
	YiMShowApplication app;
	
	//腾讯api
	Tencent tencent;
	/**
	 * Filled by QqLoginListener from the QQ response; expiresIn keeps the raw lifetime string,
	 * which is treated as seconds.
	 */
	String accessToken;
	String openId;
	String expiresIn;
	ShareLoginManager loginService;
	AppPreferences sessionStore;
	/**
	 * Shown after a QQ login request and dismissed only by LoginSuccessReceiver, and only if it is
	 * still showing then.
	 */
	private ProgressDialog progressDialog;
	
	private RelativeLayout headLeft;
	private RelativeLayout sinaLayout;
	private RelativeLayout qqLayout;
	private IntentFilter loginFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		loginService = new ShareLoginManager(this);
		tencent = loginService.getTencent();
		sessionStore = new AppPreferences(this);
		app = (YiMShowApplication) getApplication();
		// Paired with the removal in onDestroy, so the stack never keeps this activity after it is
		// destroyed.
		app.activityStack.add(this);
		weiboAuthInfo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
		weiboAuthProvider = new WeiboLogin(this);
		
		loginReceiver = new LoginSuccessReceiver();
		loginFilter = new IntentFilter();
		loginFilter.addAction("WEIBO_LOGIN_SUCESS");
		// Registered for the whole life of the activity; onDestroy unregisters it, and the two
		// calls must stay paired because unregistering a receiver that was never registered
		// throws.
		registerReceiver(loginReceiver, loginFilter);
		
		headLeft = (RelativeLayout) findViewById(R.id.head_left);
		sinaLayout = (RelativeLayout) findViewById(R.id.sina_relayout);
		qqLayout = (RelativeLayout) findViewById(R.id.qq_relayout);
		
		headLeft.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
	}
	@Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls bracket each period in which this screen is
        // visible, so they must stay paired.
        com.umeng.analytics.MobclickAgent.onResume(LoginActivity.this);
    }

	@Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(LoginActivity.this);
    }
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.sina_relayout:
			weiboSsoHandler = new SsoHandler(this, weiboAuthInfo);
			
			// The listener comes from WeiboLogin; the authorization result only reaches it through
			// authorizeCallBack in onActivityResult.
			weiboSsoHandler.authorize(weiboAuthProvider.getAuthListener());
			break;
		case R.id.qq_relayout:
			// Requests the simple user info and share scopes; the outcome is delivered to
			// QqLoginListener.
			tencent.login(LoginActivity.this, "get_simple_userinfo,add_share",
					new QqLoginListener());
			break;
		default:
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs get every result because either flow may have started the child screen.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		app.activityStack.remove(this);
		unregisterReceiver(loginReceiver);
	}
	private final class QqLoginListener implements IUiListener {
		@Override
		public final void onComplete(JSONObject values) {
			try {
				openId = values.getString("openid");
				expiresIn = values.getString("expires_in");
				accessToken = values.getString("access_token");
				sessionStore.setTencentOpenid(openId);
				sessionStore.setTencentAccessToken(accessToken);
				// expires_in is a lifetime in seconds turned into an absolute time in
				// milliseconds: "3600" at now = 1,000,000 ms gives 1,000,000 + 3,600,000 =
				// 4,600,000.
				long time = System.currentTimeMillis() + (Long.parseLong(expiresIn) * 1000);
				sessionStore.setTencentExpiresIn(new StringBuilder(String.valueOf(time)).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			loginService.loginAndSaveUser("3", "", "", openId, accessToken, "", "json");
			// The dialog is cancelable, so the user can close it if no success broadcast arrives.
			progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录中", true);
			progressDialog.setCancelable(true);
			
		}

		@Override
		public final void onError(UiError e) {
			Toast.makeText(LoginActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public final void onCancel() {
			Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
		}
	}
	private final class LoginSuccessReceiver extends BroadcastReceiver{

		@Override
		public final void onReceive(Context context, Intent intent) {
			// A matching action dismisses any open dialog, reports RESULT_OK to the caller and
			// closes the screen.
			if("WEIBO_LOGIN_SUCESS".equals(intent.getAction())){
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				LoginActivity.this.setResult(RESULT_OK);
				finish();
			}
			
		}
		
	}
}
