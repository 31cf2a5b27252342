/*
 * Runs the main screen: a slide-out menu (ActionsContentView) holding a user header and a list, a
 * top bar with two tabs, and a content area whose fragment is chosen by URI. Menu taps, tab taps,
 * broadcasts and the first onResume all go through showFragment, which hides the fragment under
 * currentFragmentTag, then shows or adds the target and records the new URI and tag.
 * onSaveInstanceState stores that pair, and onCreate restores it and sets the recreate flags so
 * each restored fragment is rebuilt once. The activity also handles double-back exit, downloads
 * the splash image in the background, registers for push, and refreshes the menu header on
 * ListenerHub events.
 */
package com.welmemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.Bean.MagazineGuideBean;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.LoginDatabase;
import com.welmemex.fragment.BrandFocusFragment;
import com.welmemex.fragment.BrandHomeFragment;
import com.welmemex.fragment.CityChangeFragment;
import com.welmemex.fragment.LikeStyleFragment;
import com.welmemex.fragment.MagazineCollectionFragment;
import com.welmemex.fragment.MagazineFragment;
import com.welmemex.fragment.MeSettingFragment;
import com.welmemex.fragment.NoticesFragment;
import com.welmemex.fragment.SettingFragment;
import com.welmemex.fragment.ShowWindowFragment;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.slidemenu.SlideMenuAdapter;
import com.welmemex.util.AppUpdater;
import com.welmemex.util.AppUtils;
import com.welmemex.util.DrawableLoader;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.ActionsContentView;
import com.tencent.appwallsdk.QQAppWallSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 首页
 */
public class HomeFragmentActivity extends FragmentActivity implements
		View.OnClickListener, ListenerHub.Listener, ActionsContentView.MenuToggleListener {
	private TextView gotoHomeText;
	private TextView gotoMagazineText;
	TextView magazineGuideText;
	private RelativeLayout showMenuLayout;
	private LinearLayout topBarLayout;
	private StateReceiver stateReceiver;
	private IntentFilter receiverFilter;
	ListView actionsList;
	private ActionsContentView actionsContentView;
	private TextView titleText;
	SlideMenuAdapter adapter;
	private RelativeLayout feedbackLayout;
	private RelativeLayout settingLayout;
	/**
	 * Recreate flags are all set to true when onCreate restores saved state. Each one is cleared
	 * the first time showFragment builds its fragment, so a fragment found by tag after a restore
	 * is replaced by a new instance exactly once. BrandHomeFragment has no flag.
	 */
	private boolean shopWindowRecreate = false;
	private boolean magazineRecreate = false;
	private boolean meInfoRecreate = false;
	private boolean styleLikeRecreate = false;
	private boolean focusBrandRecreate = false;
	private boolean settingsRecreate = false;
	private boolean collectionRecreate = false;
	private boolean noticeRecreate = false;
	private boolean cityChangeRecreate = false;
	private TextView leftUserName;
	private TextView userLoginText;
	/**
	 * onResume shows this URI on the first resume unless the intent carries from_magazine, so a
	 * restored URI takes effect there.
	 */
	private Uri currentUri = ShowWindowFragment.HOME_URI;
	/**
	 * Stays null until the first showFragment call; after that it names the fragment that
	 * showFragment hides before it shows the next one.
	 */
	private String currentFragmentTag = null;
	private String userName;
	private String userAvatarName;
	private LoginDatabase userDatabase;
	private Button rightButton = null;
	/**
	 * True while the magazine count badge is meant to be shown. Non-home pages hide the badge view
	 * but keep the flag, so going back home shows it again; only setTabStyle(1) clears the flag.
	 */
	boolean guideVisible = false;
	View emptyView = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	YiMShowApplication app;
	AppPreferences prefs;
	private ImageView leftUserIcon;
	private String pushApiKey = "YOUR_BAIDU_PUSH_API_KEY";
	/**
	 * Makes the first-fragment choice in onResume run once per activity instance, not on every
	 * resume.
	 */
	private boolean initialized = false;
	public String className = getClass().getSimpleName();
	public String titleLabel = "首页";
	/**
	 * 0 selects the shop-window fragment and 1 the magazine fragment whenever showFragment
	 * receives the home URI.
	 */
	private int currentTab = 0;

	/**
	 * Returns "" when the package lookup throws, so the upload intent then carries an empty
	 * version.
	 */
	private String getVersionName() {
        String versionName = "";
        try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return versionName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_brandhome);
		app = (YiMShowApplication) getApplication();
		app.activityStack.add(this);
		prefs = new AppPreferences(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		stateReceiver = new StateReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.m_cookie.intent.action.LOGGED_OUT");
		receiverFilter.addAction("WEIBO_LOGIN_SUCESS");
		receiverFilter.addAction("CITY_CHANGE_BROADCAST");
		registerReceiver(stateReceiver, receiverFilter);
		screenWidth = (int) AppUtils.getScreenWidth(this);
		screenHeight = (int) AppUtils.getScreenHeight(this);
		YiMShowApplication.getAppVersion();
		QQAppWallSDK.init(10031L, this);
		ListenerHub.getInstance().addListener(this);
		actionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		actionsContentView.setMenuToggleListener(this);
		showMenuLayout = (RelativeLayout) actionsContentView.contentView
				.findViewById(R.id.showmenu);
		rightButton = (Button) actionsContentView.contentView
				.findViewById(R.id.showRight);
		titleText = (TextView) actionsContentView.contentView
				.findViewById(R.id.titlebar);
		topBarLayout = (LinearLayout) actionsContentView.contentView
				.findViewById(R.id.main_topbar_layout);
		gotoHomeText = (TextView) actionsContentView.contentView
				.findViewById(R.id.main_topbar_gotohome);
		gotoMagazineText = (TextView) actionsContentView.contentView
				.findViewById(R.id.main_topbar_gotomagazine);
		magazineGuideText = (TextView) actionsContentView.contentView
				.findViewById(R.id.magazine_guide_text);
		gotoHomeText.setOnClickListener(this);
		gotoMagazineText.setOnClickListener(this);
		showMenuLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Added below as a list header, so the header sits at list position 0 and menu items start
		// at position 1.
		View headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.left_headview, null, false);
		leftUserIcon = (ImageView) headView.findViewById(R.id.leftusericon);
		leftUserName = (TextView) headView.findViewById(R.id.leftusername);
		userLoginText = (TextView) headView.findViewById(R.id.userlogin);
		userDatabase = new LoginDatabase(this);
		actionsList = (ListView) findViewById(R.id.actions);
		actionsList.addHeaderView(headView);
		headView.setOnClickListener(this);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		feedbackLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same "0" check makes refreshLeftHeader show the login prompt. In that case
				// the login screen starts with request code 1, which onActivityResult uses to
				// toggle the menu on success; otherwise the "me" page is shown.
				if (YiMShowApplication.getType().equals("0")) {
					Intent intent = new Intent(HomeFragmentActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					showFragment(Uri.parse("settings://me"));
				}
				actionsContentView.toggleMenu();
			}
		});
		adapter = new SlideMenuAdapter(this);
		actionsList.setAdapter(adapter);
		actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// The header occupies position 0, so one is subtracted to index the adapter.
					// Any exception from the lookup or from showing the fragment is printed, and
					// the menu is then left as it is.
					Uri uri = adapter.getUri(arg2 - 1);
					showFragment(uri);
					actionsContentView.toggleMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// onSaveInstanceState always writes both keys, so a non-null bundle carries them. The
		// recreate flags force new fragment instances rather than reuse of the ones the fragment
		// manager restored.
		if (savedInstanceState != null) {
			currentUri = Uri
					.parse(savedInstanceState.getString("state:uri"));
			currentFragmentTag = savedInstanceState
					.getString("state:fragment_tag");
			shopWindowRecreate = true;
			magazineRecreate = true;
			focusBrandRecreate = true;
			meInfoRecreate = true;
			settingsRecreate = true;
			styleLikeRecreate = true;
			collectionRecreate = true;
			noticeRecreate = true;
			cityChangeRecreate = true;
		}
		String splashUrl = prefs.getSplashlogoUrl();
		// The splash download runs only when a splash URL is stored and
		// YiMShowApplication.pushEnabled is set.
		if (!splashUrl.equals("") && YiMShowApplication.pushEnabled) {
			new SplashLoadTask().execute(splashUrl);
		}
		prefs.setLastOpenTime(System.currentTimeMillis());
		com.baidu.android.pushservice.d.a(getApplicationContext(), pushApiKey);
		registerPush();
		com.baidu.android.pushservice.d.a(this);
		if(YiMShowApplication.updateFlag){
			new AppUpdater(this, prefs.getUpdateUrl()).showUpdateDialog();
		}
		if(prefs.isFirstTime()){
			prefs.markNotFirstTime();
		}
		if(prefs.isGuideActivity()){
			prefs.markGuideActivityShown();
		}
	}
	
	/**
	 * 下载开屏图片
	 */
	final class SplashLoadTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * downloadSplash does network and file I/O, so it runs on this background thread; its
		 * boolean is passed through unchanged.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String splashUrl = params[0];
			if(downloadSplash(splashUrl)){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			result.booleanValue();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to choose the page and tag after the activity is recreated.
		outState.putString("state:uri", currentUri.toString());
		outState.putString("state:fragment_tag", currentFragmentTag);
		super.onSaveInstanceState(outState);
	}
	
	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, and every handled back press is
		// consumed. An open menu is closed first. Otherwise a press more than 2000 ms after the
		// last stamped one shows a toast and stamps the time, while a press within 2000 ms exits.
		// Because the stamp starts at 0, the first press always toasts. For example, presses at
		// 10000 and 11500 give a gap of 1500, so the app exits; presses at 10000 and 12500 give
		// 2500, which toasts again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (actionsContentView.isMenuOpen()) {
				actionsContentView.hideMenu();
			} else {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtils.showToast(getApplicationContext(),
							"再按一次退出程序");
					lastBackPressTime = System.currentTimeMillis();
				} else {
					new EventLogTask("0", "", "exit", System.currentTimeMillis()+"", "").start();
					// With a network connection the upload service is started and the activity
					// finishes; without one the app exits.
					if(AppUtils.isNetworkConnected(getApplicationContext())){
						Intent uploadIntent = new Intent(this, UploadFileService.class);
						uploadIntent.putExtra("version", getVersionName());
						uploadIntent.putExtra("token", YiMShowApplication.getToken());
						uploadIntent.putExtra("city", YiMShowApplication.getCityName());
						startService(uploadIntent);
						finish();
					}else{
						app.exitApp();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs an enter event on every onStart. The minimum thread priority keeps the logging
		// thread behind UI work.
		EventLogTask enterTask = new EventLogTask("1", "homepage", "enter", System.currentTimeMillis()+"", "");
		enterTask.setPriority(Thread.MIN_PRIORITY);
		enterTask.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.fb.c_2.a(this,
				com.umeng.fb.a_2.AlertDialog);
		boolean firstShow = false;
		// The from_magazine extra is read only when the intent has extras; missing extras leave
		// firstShow false.
		if (getIntent().getExtras() != null) {
			boolean isFromMagazine = getIntent().getBooleanExtra(
					"from_magazine", false);
			if (isFromMagazine)
				firstShow = true;
		}
		// On the first resume only: coming from a magazine opens the home URI on tab 1. Otherwise
		// tab 1 is chosen when the saved tag matches or the stored fragment index is 1. If neither
		// holds, tab 0 is used and the magazine badge is checked, and then currentUri is shown.
		if(!this.initialized){
			if (firstShow) {
				Uri homeUri = Uri.parse("settings://home");
				currentTab = 1;
				setTabStyle(1);
				showFragment(homeUri);
			} else {
				if ("MagazineFrament".equals(currentFragmentTag) || prefs.getFragmentIndex() == 1) {
					setTabStyle(1);
					currentTab = 1;
				} else{
					currentTab = 0;
					setTabStyle(0);
					// An empty last-browsing time shows the badge as "10+" without making a
					// request.
					if("".equals(prefs.getLastBrowsingMagazineTime())){
						magazineGuideText.setVisibility(View.VISIBLE);
						magazineGuideText.setText("10+");
						guideVisible = true;
					}else{
						String lastBrowsingMagazineDate = prefs.getLastBrowsingMagazineTime();
						// Asks the server how many magazines are new since the last browsing time,
						// and the callback sets the badge. A count of 3 shows "3", 25 shows "10+",
						// and 0 leaves the badge hidden. A non-numeric value throws, the exception
						// is caught and printed, and nothing changes. Failure and error callbacks
						// leave the badge as it is.
						ApiRequestTask<MagazineGuideBean> task = new ApiRequestTask<MagazineGuideBean>(null, BrandRequests.guide(lastBrowsingMagazineDate), new ResultCallback<MagazineGuideBean>() {
							
							@Override
							public void onSuccess(MagazineGuideBean bean) {
								try {					
									if(bean != null && bean.getGuide() != null && !"".equals(bean.getGuide().getData())){
										if(Integer.parseInt(bean.getGuide().getData()) > 0){
											magazineGuideText.setVisibility(View.VISIBLE);
											if(Integer.parseInt(bean.getGuide().getData()) <= 10){
												magazineGuideText.setText(bean.getGuide().getData());
											}else{
												magazineGuideText.setText("10+");
											}
											guideVisible = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure() {
							}
							
							@Override
							public void onError(int resCode, String resMsg) {
							}
						}, MagazineGuideBean.class);
						task.load();
					}
				}
				// Runs without waiting for the badge request, so the page appears before the count
				// arrives.
				showFragment(currentUri);
			}
			this.initialized = true;
		}
		// Runs on every resume so the header follows login changes made in other screens; errors
		// are printed and do not stop onResume.
		try {
			refreshLeftHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * When the account type is not "0", the login row for the current token is queried, and
	 * columns 0 and 2 of its current row give the name and avatar file. The avatar is loaded from
	 * thumbPicUrl + "avatar/" + that name and falls back to the default image when the drawable is
	 * null. No row gives "Guest" with the default icon. Type "0" shows the login label and makes
	 * the login prompt visible.
	 */
	private void refreshLeftHeader() {
		if (!YiMShowApplication.getType().equals("0")) {
			try {
				userDatabase.open();
				Cursor cursor = userDatabase.queryLogin(YiMShowApplication
						.getToken());
				if (cursor.getCount() != 0) {
					userName = cursor.getString(0);
					userAvatarName = cursor.getString(2);
					userDatabase.close();
					leftUserName.setText(userName);
					userLoginText.setVisibility(View.GONE);
					String networkpath = UrlConfig.thumbPicUrl + "avatar/"
							+ userAvatarName;
					new DrawableLoader().loadDrawable(networkpath, leftUserIcon,
							new DrawableLoader.ImageLoadedListener() {

								@Override
								public void onImageLoaded(
										Drawable imageDrawable,
										ImageView imageView) {
									if (imageDrawable != null) {
										leftUserIcon
												.setBackgroundDrawable(imageDrawable);
									} else {
										leftUserIcon
												.setBackgroundResource(R.drawable.defaut_new);
									}
								}
							});
				} else {
					userName = "Guest";
					userAvatarName = "";
					leftUserName.setText(userName);
					leftUserIcon
							.setBackgroundResource(R.drawable.defaut_new);
				}
				userDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			leftUserName.setText(R.string.login);
			userLoginText.setVisibility(View.VISIBLE);
			leftUserIcon
					.setBackgroundResource(R.drawable.defaut_new);
		}
	}

	/**
	 * Each known URI sets the title bar, top-bar and search-button visibility, then finds its
	 * fragment by tag or creates it. The fragment is shown if already added, or added otherwise,
	 * and currentUri and currentFragmentTag record the result.
	 */
	public final void showFragment(Uri viewUri) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment;
		// Hiding the current fragment keeps its instance and state in the manager, so returning to
		// it later only needs show.
		if (null != currentFragmentTag) {
			Fragment f = fragmentManager.findFragmentByTag(currentFragmentTag);
			if (null != f) {
				fragmentTransaction.hide(f);
			}
		}
		String tag = "";
		// The home URI is the only page with the tab bar and search button. Its fragment depends
		// on currentTab, and the stored fragment index lets the next launch open the same tab
		// through onResume.
		if (ShowWindowFragment.HOME_URI.equals(viewUri)) {
			titleText.setText(R.string.link_to_sources);
			titleText.setVisibility(View.GONE);
			topBarLayout.setVisibility(View.VISIBLE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.VISIBLE);
			}
			rightButton.setVisibility(View.VISIBLE);
			if (currentTab == 0) {
				prefs.setFragmentIndex(0);
				
				tag = ShowWindowFragment.TAG;
				fragment = (ShowWindowFragment) fragmentManager
						.findFragmentByTag(tag);
				if (fragment == null || shopWindowRecreate) {
					fragment = new ShowWindowFragment();
					shopWindowRecreate = false;
				}
			} else {
				prefs.setFragmentIndex(1);
				tag = MagazineFragment.TAG;
				fragment = (MagazineFragment) fragmentManager
						.findFragmentByTag(tag);
				// A stale magazine instance is removed in the same transaction before the new one
				// is added under the same tag, so later tag lookups find only the new one.
				if (fragment == null || magazineRecreate) {
					if (null != fragment) {
						fragmentTransaction.remove(fragment);
					}
					fragment = new MagazineFragment();
					magazineRecreate = false;
				}
			}
		} else if (MeSettingFragment.SETTINGS_URI.equals(viewUri)) {
			tag = MeSettingFragment.TAG;
			titleText.setText(R.string.me_info);
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (MeSettingFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || meInfoRecreate) {
				fragment = new MeSettingFragment();
				meInfoRecreate = false;
			}
		} else if (BrandFocusFragment.FOCUS_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_focus_brand", System.currentTimeMillis()+"", "").start();
			tag = BrandFocusFragment.TAG;
			titleText.setText(R.string.focus_brand);
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (BrandFocusFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || focusBrandRecreate) {
				fragment = new BrandFocusFragment();
				focusBrandRecreate = false;
			}
		} else if (LikeStyleFragment.STYLE_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_style_like", System.currentTimeMillis()+"", "").start();
			tag = LikeStyleFragment.TAG;
			
			titleText.setText(R.string.like_style);
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (LikeStyleFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || styleLikeRecreate) {
				fragment = new LikeStyleFragment();
				styleLikeRecreate = false;
			}
		} else if (SettingFragment.SETTING_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_setting", System.currentTimeMillis()+"", "").start();
			tag = SettingFragment.TAG;
			titleText.setText(R.string.settings);
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (SettingFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || settingsRecreate) {
				fragment = new SettingFragment();
				settingsRecreate = false;
			}
		} else if (MagazineCollectionFragment.COLLECTION_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_collect_magazine", System.currentTimeMillis()+"", "").start();
			tag = MagazineCollectionFragment.TAG;
			titleText.setText(R.string.collection_string);
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (MagazineCollectionFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || collectionRecreate) {
				fragment = new MagazineCollectionFragment();
				collectionRecreate = false;
			}
		} else if (NoticesFragment.NOTICES_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_notice", System.currentTimeMillis()+"", "").start();
			tag = NoticesFragment.TAG;
			titleText.setText("消息");
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (NoticesFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment == null || noticeRecreate) {
				fragment = new NoticesFragment();
				noticeRecreate = false;
			}
		} else if (CityChangeFragment.CITY_URI.equals(viewUri)) {
			new EventLogTask("2", "homepage", "click_citychange", System.currentTimeMillis()+"", "").start();
			tag = CityChangeFragment.TAG;
			titleText.setText("切换城市");
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (CityChangeFragment) fragmentManager
					.findFragmentByTag(tag);
			// Besides the recreate flag, the city page is rebuilt on every visit until
			// prefs.isCityListFetched() returns true.
			if (fragment == null || cityChangeRecreate || !prefs.isCityListFetched()) {
				fragment = new CityChangeFragment();
				cityChangeRecreate = false;
			}
		} else if (BrandHomeFragment.HOME_URI.equals(viewUri)) {
			tag = BrandHomeFragment.TAG;
			titleText.setText("附近品牌");
			titleText.setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.GONE);
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
			}
			rightButton.setVisibility(View.GONE);
			fragment = (BrandHomeFragment) fragmentManager
					.findFragmentByTag(tag);
			// Brand home is created only when no fragment exists under its tag.
			if (fragment == null) {
				fragment = new BrandHomeFragment();
			}
		} else {
			// An unrecognised URI returns before commit, so the pending hide is dropped, the
			// current fragment stays visible, and currentUri and currentFragmentTag keep their
			// values.
			return;
		}
		// Adding with the tag into R.id.content is what lets later findFragmentByTag calls return
		// this instance.
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.content, fragment, tag);
		}
		fragmentTransaction.commit();
		// The state is updated only after a successful commit, so it always names the fragment
		// just shown.
		currentUri = viewUri;
		currentFragmentTag = tag;
	}

	@Override
	public final void onEvent() {
		try {
			refreshLeftHeader();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			System.err.println("load head data error: " + e);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the ListenerHub listener, the activity-stack entry and the receiver added in
			// onCreate, so the hub and broadcasts no longer reach a destroyed activity.
			ListenerHub.getInstance().removeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QQAppWallSDK.destory();
		app.activityStack.remove(this);
		
		unregisterReceiver(stateReceiver);
	}

	final class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout and city change react the same way: they show the home page, refresh the menu
			// with true and toggle it. A login broadcast repeats the push setup from onCreate only
			// when its push_rebind extra is true.
			if (intent.getAction().equals("com.m_cookie.intent.action.LOGGED_OUT")) {
				showFragment(Uri.parse("settings://home"));
				actionsContentView.refreshMenu(true);
				actionsContentView.toggleMenu();
			} else if (intent.getAction().equals("WEIBO_LOGIN_SUCESS")) {
				if(intent.getBooleanExtra("push_rebind", false)){
					com.baidu.android.pushservice.d.a(getApplicationContext(), pushApiKey);
					registerPush();
				}
			} else if (intent.getAction().equals("CITY_CHANGE_BROADCAST")) {
				showFragment(Uri.parse("settings://home"));
				actionsContentView.refreshMenu(true);
				actionsContentView.toggleMenu();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the header's login launch; a successful login toggles the
		// menu.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				actionsContentView.toggleMenu();
			}
			break;
		default:
			// The Weibo and QQ sign-ins that "me" starts answer to this activity.
			Fragment me = getSupportFragmentManager().findFragmentByTag(MeSettingFragment.TAG);
			if (me != null) {
				me.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	private boolean downloadSplash(String suff) {
		// Sizes the image to the screen. For example, width 720 and height 1280 append
		// "&w=720&h=1280&c=1" to the thumbnail base URL plus the suffix.
		String splashUrl = UrlConfig.thumbPicUrl + suff + "&w=" + screenWidth
				+ "&h=" + screenHeight + "&c=1";
		File localSplash = new File(
				Environment.getExternalStorageDirectory() + "/YImeishow/homepage/splash.jpg");
		File parentFile = localSplash.getParentFile();
		OutputStream outStream = null;
		InputStream inStream = null;
		try {
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			// Any old splash file is deleted and an empty one is created before the request, so
			// the fixed path holds at most one image.
			if (localSplash.exists()) {
				localSplash.delete();
			}
			if (!localSplash.exists()) {
				localSplash.createNewFile();
			}

			URL url = new URL(splashUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect timeout of 5000 ms. Only an HTTP 200 response opens an input stream; for any
			// other code the empty file is removed, so the next start downloads again.
			conn.setConnectTimeout(5000);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				inStream = conn.getInputStream();
			} else {
				localSplash.delete();
				return false;
			}
			outStream = new FileOutputStream(localSplash);
			// Copies in 1024-byte chunks until read returns -1 at end of stream; a read of 0 also
			// ends the loop.
			byte[] buf = new byte[1024];
			int ch = -1;
			if (inStream != null) {
				while ((ch = inStream.read(buf)) > 0) {
					outStream.write(buf, 0, ch);
				}
				outStream.flush();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A download that breaks off leaves no file, so the next start downloads again.
			localSplash.delete();
			return false;
		} finally {
			// Both streams are closed whatever the outcome, and a failure to close is printed and
			// does not change the return value.
			if(outStream != null){
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called from onCreate and again from the receiver when a login broadcast asks for a push
	 * rebind.
	 */
	private void registerPush() {
		com.baidu.android.pushservice.b_2 styleBuilder = new com.baidu.android.pushservice.b_2();
		styleBuilder.b();
		styleBuilder.c();
		// 设置Push通知的图标
		styleBuilder.a(R.drawable.icon_new);
		styleBuilder.a();
		com.baidu.android.pushservice.d.a(this, styleBuilder);
	}


	@Override
	public void onClick(View view) {
		// Menu clicks, search, feedback, settings and the two top-bar tabs are dispatched here by
		// view id.
		switch (view.getId()) {
		case R.id.showmenu:
			com.umeng.analytics.MobclickAgent.onEvent(this, "setting");
			actionsContentView.toggleMenu();
			break;
		case R.id.showRight:
			new EventLogTask("2", "homepage", "click_search_brand", System.currentTimeMillis()+"", "").start();
			com.umeng.analytics.MobclickAgent.onEvent(this, "brandsearch");
			if (actionsContentView.isMenuOpen()) {
				actionsContentView.toggleMenu();
			}
			startActivity(new Intent(this,BrandSearchActivity.class));
			break;
		case R.id.feedback_layout:
			new EventLogTask("2", "homepage", "click_feedback", System.currentTimeMillis()+"", "").start();
			com.umeng.fb.c_2.a(this);
			com.umeng.analytics.MobclickAgent.onEvent(this, "feedback");
			break;
		case R.id.setting_layout:
			showFragment(Uri.parse("settings://setting"));
			actionsContentView.toggleMenu();
			com.umeng.analytics.MobclickAgent.onEvent(this, "setting");
			break;
		case R.id.main_topbar_gotohome:
			Uri home = Uri.parse("settings://home");
			// A tap on the tab that is already active does nothing, so no fragment switch or event
			// is logged.
			if(currentTab != 0){
				new EventLogTask("2", "homepage", " switch_shopwindow", System.currentTimeMillis()+"", "").start();
				currentTab = 0;
				setTabStyle(0);
				showFragment(home);
				com.umeng.analytics.MobclickAgent.onEvent(this, "main_topbar_gotohome");
			}
			break;
		case R.id.main_topbar_gotomagazine:
			Uri home2 = Uri.parse("settings://home");
			if(currentTab != 1){
				new EventLogTask("2", "homepage", "switch_magazine", System.currentTimeMillis()+"", "").start();
				currentTab = 1;
				setTabStyle(1);
				showFragment(home2);
				com.umeng.analytics.MobclickAgent.onEvent(this, "main_topbar_gotomagazine");
			}
			break;
		}
	}

	/**
	 * The selected tab gets no background and gray text, and the other tab gets its drawable and
	 * white text. Selecting tab 1 also hides the badge and clears guideVisible, so the badge does
	 * not come back for this instance; tab 0 leaves it as it is.
	 */
	private void setTabStyle(int type) {
		switch (type) {
		case 0:
			gotoHomeText.setBackgroundDrawable(null);
			gotoHomeText.setTextColor(Color.parseColor("#5b5b5b"));
			gotoMagazineText.setBackgroundResource(R.drawable.goto_magazine);
			gotoMagazineText.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 1:
			gotoMagazineText.setBackgroundDrawable(null);
			gotoMagazineText.setTextColor(Color.parseColor("#5b5b5b"));
			gotoHomeText.setBackgroundResource(R.drawable.goto_home_bg);
			gotoHomeText.setTextColor(Color.parseColor("#ffffff"));
			if (guideVisible) {
				magazineGuideText.setVisibility(View.GONE);
				guideVisible = false;
			}
			break;
		default:
			break;
		}
	}
}
