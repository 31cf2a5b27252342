/*
 * Shows the signed-in user's profile (nickname, avatar, email, registration city) and lets them
 * bind or unbind a Weibo and a Tencent QQ account. onCreate sets up stored preferences, the SDK
 * handles and the image loader, and registers a broadcast receiver and a ListenerHub listener;
 * onDestroy undoes both registrations. onCreateView looks up views, onActivityCreated attaches the
 * click handlers, and onResume reloads the user row and recomputes both binding states from stored
 * tokens. The weiboBound and qqBound flags decide whether a tap offers an unbind dialog or starts
 * binding. Binding results come back through onActivityResult, QqLoginListener and
 * WeiboBindReceiver.
 */
package com.welmemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.EmailSettingDialogActivity;
import com.welmemex.ListenerHub;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.LoginDatabase;
import com.welmemex.database.WeiboDatabase;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.util.WeiboLogin;
import com.welmemex.util.WeiboTokenLoader;
import com.welmemex.view.CustomDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MeSettingFragment extends BaseFragment implements ListenerHub.Listener {

	public static final String TAG = MeSettingFragment.class.getSimpleName();

	public static final Uri SETTINGS_URI = new Uri.Builder().scheme("settings")
			.authority("me").build();

	private WeiboDatabase weiboDb;

	private RelativeLayout infoLayout;
	private ImageView userIcon;
	private TextView nameText;
	private TextView emailText;

	private RelativeLayout bindingLayout;

	private SharedPreferences preferences;

	ImageView weiboImage;
	ImageView qqImage;

	/**
	 * These flags choose between the unbind dialog and the bind path on tap. onResume, the
	 * dialogs, the receiver and the QQ login listener all write them, and each write is paired
	 * with a matching icon change.
	 */
	boolean weiboBound = false;
	boolean qqBound = false;
	WeiboLogin weiboManager;
	ShareLoginManager tencentManager;
	Weibo weiboAuth;
	SsoHandler weiboSsoHandler;
	Tencent tencentApi;

	private String userAccountName;
	private String nickName;
	private String avatarUrl;
	private LoginDatabase userDb;

	TextView cityText;

	AppPreferences userAccount;
	ImageLoader3 imageLoader;

	public MeSettingFragment() {
	}

	/**
	 * Filled by QqLoginListener.onComplete; onResume and the QQ click handler declare locals with
	 * the same names instead of reading these.
	 */
	String openId;
	String accessToken;
	String expiresIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me_setting, null);

		infoLayout = (RelativeLayout) view.findViewById(R.id.f_me_ilayout);
		userIcon = (ImageView) view.findViewById(R.id.f_me_usericon);
		nameText = (TextView) view.findViewById(R.id.f_me_username);
		emailText = (TextView) view.findViewById(R.id.f_me_safeemail);

		bindingLayout = (RelativeLayout) view.findViewById(R.id.binding01);
		weiboImage = (ImageView) view.findViewById(R.id.weibo_image);
		qqImage = (ImageView) view.findViewById(R.id.qqzone_image);

		cityText = (TextView) view.findViewById(R.id.t_myinfo_city);
		// userAccount is created in onCreate, which the fragment lifecycle runs before
		// onCreateView, so it is available here.
		String location = userAccount.getMyCityName();
		// The city suffix character is dropped before display, so a stored name like "上海市" shows
		// as "上海".
		if (location != null && location.contains("市")) {
			location = location.replace("市", "");
		}
		cityText.setText("注册城市：" + location);

		// Load only after every view has been looked up, so the stored task's callback can use them.
		if (isLoadable() && getTask() != null) {
			getTask().load();
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything created here is used by later callbacks. The receiver and hub listener
		// registered below are removed in onDestroy.
		userAccount = new AppPreferences(getActivity());
		weiboAuth = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"http://www.sina.com");
		weiboDb = new WeiboDatabase(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		weiboManager = new WeiboLogin(getActivity());
		tencentManager = new ShareLoginManager(getActivity());
		tencentApi = tencentManager.getTencent();
		imageLoader = new ImageLoader3(getActivity());

		bindReceiver = new WeiboBindReceiver();
		bindFilter = new IntentFilter("WEIBO_BIND_MEFRAME");
		getActivity().registerReceiver(bindReceiver, bindFilter);
		ListenerHub.getInstance().addListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		loadUserData();

		String emailAddress = userAccount.getEmailAddress();
		// An empty stored address shows "无" instead of an address.
		if (!"".equals(emailAddress))
			emailText.setText("邮箱：" + emailAddress);
		else
			emailText.setText("邮箱：无");

		// update the weibo and qqzone binding
		// judge the weibo token is available or not
		if (WeiboTokenLoader.loadToken(getActivity()).isSessionValid()
				&& userAccount.isWeiboBind()) {
			// Weibo counts as bound only when the stored token session is valid and the user's
			// bind preference is set; either one failing shows the grey, unbound icon.
			weiboBound = true;
			weiboImage.setBackgroundColor(Color.parseColor("#f8f8f8"));
			weiboImage.setImageResource(R.drawable.mefragment_sina01);
		} else {
			weiboBound = false;
			weiboImage.setBackgroundColor(Color.parseColor("#bebebe"));
			weiboImage.setImageResource(R.drawable.mefragment_sina02);
		}
		// judge the openid and access_token and the expiresIn is available or
		// not
		String currentOpenId = userAccount.getTencentOpenid();
		String accessToken = userAccount.getTencentAccessToken();
		String expiresIn = userAccount.getTencentExpiresIn();
		// The stored expiry is an absolute time in epoch milliseconds, written by QqLoginListener
		// as now + expires_in × 1000. If any of the three values is empty, or that time has
		// passed, the account shows as unbound. Long.parseLong throws if the stored expiry is not
		// numeric.
		boolean isTencentAvailable = !currentOpenId.equals("")
				&& !accessToken.equals("")
				&& !expiresIn.equals("")
				&& Long.parseLong(expiresIn) > System.currentTimeMillis();

		if (isTencentAvailable && userAccount.isQqzoneBind()) {
			qqBound = true;
			qqImage.setBackgroundColor(Color.parseColor("#f8f8f8"));
			qqImage.setImageResource(R.drawable.mefragment_qqzone01);
		} else {
			qqBound = false;
			qqImage.setBackgroundColor(Color.parseColor("#bebebe"));
			qqImage.setImageResource(R.drawable.mefragment_qqzone02);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Tapping the binding row opens the email setting screen.
		bindingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EmailSettingDialogActivity.class);
				startActivity(intent);
			}
		});

		weiboImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When bound, a confirmation dialog is shown: confirming clears the preference and
				// flag and switches to the grey icon, while cancelling changes nothing.
				if (weiboBound) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("是否解除绑定？");
					builder.setCancelButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.setConfirmButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									weiboImage.setBackgroundColor(Color
											.parseColor("#bebebe"));
									weiboImage
											.setImageResource(R.drawable.mefragment_sina02);
									userAccount.setWeiboBind(false);
									weiboBound = false;
									dialog.cancel();
								}
							});
					builder.create().show();
				} else {
					// The bind preference is set before any authorisation. A valid stored token
					// binds at once; otherwise single sign-on starts, its result arrives through
					// onActivityResult, and the icon is refreshed by WeiboBindReceiver or the next
					// onResume.
					userAccount.setWeiboBind(true);

					if (WeiboTokenLoader.loadToken(getActivity()).isSessionValid()) {
						weiboBound = true;
						weiboImage.setBackgroundColor(Color
								.parseColor("#f8f8f8"));
						weiboImage
								.setImageResource(R.drawable.mefragment_sina01);
						Toast.makeText(getActivity(), "绑定成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// The handler is kept in a field so onActivityResult can pass the returned
						// activity result to it.
						weiboSsoHandler = new SsoHandler(getActivity(),
								weiboAuth);
						weiboSsoHandler.authorize(weiboManager.getAuthListener());
					}
				}
			}
		});

		qqImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same flow as the Weibo icon: when bound, confirming the dialog clears the QQ
				// preference and flag.
				if (qqBound) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("是否解除绑定？");
					builder.setCancelButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.setConfirmButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									qqImage.setBackgroundColor(Color
											.parseColor("#bebebe"));
									qqImage.setImageResource(R.drawable.mefragment_qqzone02);
									userAccount.setQqzoneBind(false);
									qqBound = false;
									dialog.cancel();
								}
							});
					builder.create().show();
				} else {
					String currentOpenId = userAccount.getTencentOpenid();
					String accessToken = userAccount.getTencentOpenid();
					String expiresIn = userAccount.getTencentExpiresIn();

					// judge the openid and access_token and the expiresIn is
					// available or not
					boolean isTencentAvailable = !currentOpenId.equals("")
							&& !accessToken.equals("")
							&& !expiresIn.equals("")
							&& Long.parseLong(expiresIn) > System
									.currentTimeMillis();
					if (isTencentAvailable) {
						qqBound = true;
						qqImage.setBackgroundColor(Color.parseColor("#f8f8f8"));
						qqImage.setImageResource(R.drawable.mefragment_qqzone01);

						Toast.makeText(getActivity(), "绑定成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// The login result is delivered to QqLoginListener, which sets the flag
						// and stores the new openid, token and expiry.
						tencentApi.login(getActivity(),
								"get_simple_userinfo,add_share",
								new QqLoginListener());
					}

					// The bind preference is set to true after either branch, including when a
					// login has only just been started.
					userAccount.setQqzoneBind(true);
				}

			}

		});

	}

	private void loadUserData() {
		// A new LoginDatabase is created on each call; onActivityResult reuses whichever instance
		// the latest call left in userDb.
		userDb = new LoginDatabase(getActivity());
		try {
			userDb.open();
			Cursor cursor = userDb.queryUser(YiMShowApplication.getToken());
			// Column 0 holds the nickname, 1 the account name and 2 the avatar path.
			if (cursor.getCount() != 0) {
				userAccountName = cursor.getString(1);
				nickName = cursor.getString(0);
				avatarUrl = cursor.getString(2);

				userDb.close();

				nameText.setText(nickName);

				// The avatar is requested from the thumbnail base plus "avatar/" plus the stored
				// path, with the default drawable set as the background first.
				final String picUrl = UrlConfig.thumbPicUrl + "avatar/"
						+ avatarUrl;

				userIcon.setBackgroundResource(R.drawable.defaut_new);

				// 从网络加载图片
				imageLoader.display(picUrl, userIcon, 0);
			} else {
				// When no row matches the token, the name fields fall back to "Guest" and only the
				// default avatar background is set; nameText is left unchanged.
				userAccountName = "Guest";
				nickName = "Guest";
				avatarUrl = "";

				userIcon.setBackgroundResource(R.drawable.defaut_new);
			}

			userDb.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("query user db error: " + e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each result is forwarded to both SDK handles when they exist, and each one processes it
		// as it sees fit.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}

		// Only the request and result code pair 20/20 reloads the profile. This path looks the
		// user up with getTokenAlt, builds the avatar URL on HttpUtil.homeUrl and draws it through
		// the ImageLoader3 singleton rather than the field.
		if (20 == requestCode && 20 == resultCode) {
			try {
				userDb.open();
				Cursor cursor = userDb.queryUser(YiMShowApplication.getTokenAlt());
				if (cursor.getCount() != 0) {
					userAccountName = cursor.getString(1);
					nickName = cursor.getString(0);
					avatarUrl = cursor.getString(2);

					String picUrl = HttpUtil.homeUrl + avatarUrl;
					ImageLoader3.getInstance().display(picUrl, userIcon, 0);
					nameText.setText(nickName);
				}
				userDb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the listener comes first and outside the try, so it happens even if
		// unregistering or recycling throws.
		ListenerHub.getInstance().removeListener(this);

		try {
			// Unregistering and recycling share one try, so an exception from unregisterReceiver
			// is printed and the recycle call after it is skipped.
			getActivity().unregisterReceiver(bindReceiver);

			imageLoader.recycle();
			imageLoader = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 重新获取view数据
	@Override
	public final void onEvent() {
		// Called through ListenerHub; reloads the user row so the name and avatar reflect the
		// latest data.
		loadUserData();
	}

	/**
	 * Handles the QQ login result: it binds the account in the UI and stores the openid, access
	 * token and absolute expiry in userAccount.
	 */
	final class QqLoginListener implements IUiListener {
		@Override
		public void onComplete(JSONObject result) {
			try {
				openId = result.getString("openid");
				expiresIn = result.getString("expires_in");
				accessToken = result.getString("access_token");

				// transform millisecond
				long expiresInMilliSec = 0l;
				try {
					expiresInMilliSec = System.currentTimeMillis()
							+ Long.parseLong(expiresIn) * 1000;
				} catch (Exception e) {
					e.printStackTrace();
				}

				qqBound = true;
				qqImage.setBackgroundColor(Color.parseColor("#f8f8f8"));
				qqImage.setImageResource(R.drawable.mefragment_qqzone01);

				// add qq zone information to userAccount
				userAccount.setTencentOpenid(openId);
				userAccount.setTencentAccessToken(accessToken);
				userAccount
						.setTencentExpiresIn(String.valueOf(expiresInMilliSec));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
			// Errors and cancellations only show a toast; the flag, icon and stored tokens stay
			// unchanged.
			Toast.makeText(getActivity(), "登录错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), "取消登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-runs the same Weibo check as onResume when the "WEIBO_BIND_MEFRAME" broadcast arrives: a
	 * valid session plus the bind preference gives the bound icon, and anything else gives the
	 * unbound one.
	 */
	private final class WeiboBindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("WEIBO_BIND_MEFRAME".equals(action)) {
				if (WeiboTokenLoader.loadToken(getActivity()).isSessionValid()
						&& userAccount.isWeiboBind()) {
					weiboBound = true;
					weiboImage.setBackgroundColor(Color.parseColor("#f8f8f8"));
					weiboImage
							.setImageResource(R.drawable.mefragment_sina01);
				} else {
					weiboBound = false;
					weiboImage.setBackgroundColor(Color.parseColor("#bebebe"));
					weiboImage
							.setImageResource(R.drawable.mefragment_sina02);
				}
			}
		}
	}

	/**
	 * Created and registered in onCreate, and unregistered in onDestroy.
	 */
	private WeiboBindReceiver bindReceiver;
	private IntentFilter bindFilter;
}
