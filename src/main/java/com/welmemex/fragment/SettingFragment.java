/*
 * Runs the settings screen, which offers logout, an about page and cache clearing. onCreate
 * registers with ListenerHub and creates the account helper and app preferences. onCreateView
 * finds the views, opens the DAOs and editor, and asks the package manager for the cache size.
 * onActivityCreated then wires the click handlers onto those views. Package manager calls reach
 * hidden methods through reflection and answer on binder observers, which post messages to
 * messageHandler to update the size text, hasCache and toasts. Logout clears the stored login and
 * starts a guest login whose callback writes into this fragment's editor.
 */
package com.welmemex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.AboutActivity;
import com.welmemex.ListenerHub;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.LoginDatabase;
import com.welmemex.database.WeiboDatabase;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.UserGustModel;
import com.welmemex.util.DiskCache;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.xmpp.XmppConnector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingFragment extends BaseFragment implements ListenerHub.Listener {

	public static final String TAG = SettingFragment.class.getSimpleName();
	public static final Uri SETTING_URI = new Uri.Builder().scheme("settings").authority("setting")
			.build();
	private RelativeLayout logoutLayout, aboutLayout, clearCacheLayout;
	private TextView cacheSizeView;
	private LoginDatabase userDao;
	private WeiboDatabase weiboDao;
	public String title = "系统设置";
	public TelephonyManager telephonyManager;
	/**
	 * Set only by message 1. Until the first size arrives it is false, so clearing before then
	 * shows the no-cache toast.
	 */
	private boolean hasCache = false;
	/**
	 * This field is static and is overwritten on each onCreateView.
	 */
	public static SharedPreferences preferences;
	/**
	 * GuestLoginCallback shares this editor.
	 */
	SharedPreferences.Editor editor;
	PackageManager packageManager;
	/**
	 * Assigned by the logout click before logout runs. GuestLoginCallback dismisses it.
	 */
	ProgressDialog progressDialog;
	ShareLoginManager accountHelper;
	AppPreferences appPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, null);
		aboutLayout = (RelativeLayout) v.findViewById(R.id.aboutlayout);
		logoutLayout = (RelativeLayout) v.findViewById(R.id.f_st_loginout_lay);
		clearCacheLayout = (RelativeLayout) v.findViewById(R.id.f_st_del);
		cacheSizeView = (TextView) v.findViewById(R.id.cacheSize);
		userDao = new LoginDatabase(getActivity());
		weiboDao = new WeiboDatabase(getActivity());
		telephonyManager = (TelephonyManager) getActivity().getSystemService(
				getActivity().TELEPHONY_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		// A stored first-load task runs only once the fragment is added.
		if (isLoadable() && getTask() != null){
			getTask().load();
		}
		packageManager = getActivity().getPackageManager();
		// The size comes back later through CacheSizeObserver as message 1.
		computePackageCacheSize("com.welmemex");
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy. onEvent touches logoutLayout, which exists
		// only after onCreateView.
		ListenerHub.getInstance().addListener(this);
		accountHelper = new ShareLoginManager(getActivity());
		appPreferences = new AppPreferences(getActivity());
		new EventLogTask("1", "setting",
				"enter", System.currentTimeMillis() + "", "").start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logoutLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A type of "0" takes the not-logged-in toast path.
				if (YiMShowApplication.getType().equals("0")) {
					// Both branches disable the button. It is enabled again here only on an
					// exception, and otherwise by onEvent when listeners are notified.
					logoutLayout.setClickable(false);
					messageHandler.sendEmptyMessage(3);
				} else {
					logoutLayout.setClickable(false);
					try {
						// The dialog is created before logout so the guest callback has one to
						// dismiss.
						progressDialog = ProgressDialog.show(getActivity(), "", "正在注销",
									true);
						logout();
					} catch (Exception e) {
						logoutLayout.setClickable(true);
						e.printStackTrace();
					}
				}
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ProgressDialog dialog = null;
				try {
					dialog = ProgressDialog.show(getActivity(), "", "Delete..ing...",
							true);
					DiskCache cache = new DiskCache();
					// Reflects the last size reported, not the current disk state.
					if (hasCache) {
						clearCache();
						computePackageCacheSize("com.welmemex");
					} else {
						Toast.makeText(getActivity(), "无需清理缓存", Toast.LENGTH_SHORT)
								.show();
					}
					// Runs in both branches, whether or not a package cache was reported.
					cache.trimCache();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The dialog cannot be cancelled, so it is dismissed whatever trimCache returns
					// and after an exception too.
					if (dialog != null)
						dialog.dismiss();
				}
			}
		});

	}

	/*
	 * 注销
	 */
	protected final void logout() {
		// The steps run in order. First the account is signed out, then the preferences are reset
		// to type "0" with no token, and then the login and weibo tables are cleared. A failure
		// inside the try is printed and does not stop the reconnect or the guest login.
		accountHelper.logout();

		// 清空
		try {
			editor.putString("userid", "");
			editor.putString("type", "0");
			editor.putString("token_new", "");
			editor.commit();
			userDao.open();
			userDao.clearLogin();
			userDao.close();
			weiboDao.open();
			weiboDao.clearWeibo();
			weiboDao.close();
		} catch (Exception err) {
			System.out.println("Error : " + err);
			err.printStackTrace();
		}

		// 刷新xmpp
		XmppConnector xmppConnector = new XmppConnector(getActivity());
		xmppConnector.connect();
		// The guest login uses the device UUID plus "-other". GuestLoginCallback later replaces
		// the token and type written above.
		ApiRequestTask guestTask = new ApiRequestTask(null,
				UserRequests.guestLogin(YiMShowApplication.getDeviceUuid() + "-other", appPreferences.getLoginAccessKey(), "json"),
				new GuestLoginCallback(this), UserGustModel.class);
		guestTask.loadPlain();
		// 发送刷新通知
		Intent userStateIntent = new Intent("com.welmemex.service.userstate");
		userStateIntent.putExtra("userstate", "userchange");
		getActivity().sendBroadcast(userStateIntent);
		// The success toast is queued right after the request starts, before the guest login
		// answers.
		messageHandler.sendEmptyMessage(4);
		getActivity().sendBroadcast(new Intent("com.m_cookie.intent.action.LOGGED_OUT"));
	}


	@Override
	public final void onEvent() {
		// The button is clickable exactly when the type is not "0".
		if (YiMShowApplication.getType().equals("0")) {
			logoutLayout.setClickable(false);
		} else {
			logoutLayout.setClickable(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ListenerHub.getInstance().removeListener(this);
	}

	/**
	 *
	 * @param pkgName
	 *            包名
	 */
	public final void computePackageCacheSize(String pkgName) {
		packageManager = getActivity().getApplication().getPackageManager();

		try {
			// getPackageSizeInfo is found by reflection. Any failure is only printed, and the size
			// text and hasCache keep their previous values.
			Method getPackageSizeInfo = packageManager.getClass()
					.getMethod("getPackageSizeInfo", String.class,
							IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(packageManager, pkgName,
					new CacheSizeObserver());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The Handler is bound to the looper of the thread that builds the fragment, which moves the
	 * binder callbacks onto that thread.
	 */
	private Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					PackageStats packageStats = (PackageStats) msg.getData()
							.getParcelable("PackageStats");
					String cacheSize = "";
					// Null stats leave the text empty and hasCache unchanged.
					if (packageStats != null) {
						cacheSize = formatSize(packageStats.cacheSize);
						if (packageStats.cacheSize > 0) {
							hasCache = true;
						} else {
							hasCache = false;
						}
					}
					cacheSizeView.setText(cacheSize);
					break;

				case 2:
					Toast.makeText(getActivity(), "缓存清除成功", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT)
							.show();
					break;

			}
		}
	};

	final class CacheSizeObserver extends IPackageStatsObserver.Stub {

		@Override
		public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

			// This runs on a binder thread. The succeeded flag is not passed on, and the stats go
			// through a Bundle.
			Message msg = messageHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable("PackageStats", pStats);
			msg.setData(data);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Divides by the largest fitting unit and cuts the float text two digits after the dot. The
	 * appended "000" guarantees those digits exist. For example, 1572864 gives "1.5", then
	 * "1.5000", then "1.50MB". The last branch catches every remaining size, negatives included,
	 * so the result is never null.
	 */
	public static String formatSize(long size) {
		String adjustedSize = null;
		if (size >= 1 << 30) {
			int dot = String.valueOf((float) size / (1 << 30)).indexOf(".");
			adjustedSize = String.valueOf((float) size / (1 << 30)) + "000";
			adjustedSize = adjustedSize.substring(0, dot + 3) + "GB";
		} else if (size >= 1 << 20) {
			int dot = String.valueOf((float) size / (1 << 20)).indexOf(".");
			adjustedSize = String.valueOf((float) size / (1 << 20)) + "000";
			adjustedSize = adjustedSize.substring(0, dot + 3) + "MB";
		} else if (size >= 1 << 10) {
			int dot = String.valueOf((float) size / (1 << 10)).indexOf(".");
			adjustedSize = String.valueOf((float) size / (1 << 10)) + "000";
			adjustedSize = adjustedSize.substring(0, dot + 3) + "KB";
		} else if (size < 1024) {
			adjustedSize = Long.toString(size) + "B";
		}
		return adjustedSize;
	}

	public final void clearCache() {
		try {
			// freeStorageAndNotify is found by reflection.
			Method freeStorageAndNotify = packageManager.getClass().getMethod(
					"freeStorageAndNotify", new Class[] { long.class,
							IPackageDataObserver.class });

			String path = Environment.getDataDirectory().getPath();
			StatFs fileStats = new StatFs(path);
			// This asks to free the whole data partition size minus one byte. Casting before the
			// multiply keeps the product in long. For example, 4096 × 3000000 blocks would
			// overflow an int.
			long freeStorageSize = (long) fileStats.getBlockSize() * fileStats.getBlockCount()
					- 1;

			freeStorageAndNotify.invoke(packageManager, freeStorageSize,
							new IPackageDataObserver.Stub() {
				@Override
				public final void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {

					// Message 2 shows the success toast whether or not succeeded is true.
					messageHandler.sendEmptyMessage(2);
				}

			});
		} catch (SecurityException e) {
			// Every reflection failure is only printed, so no toast appears and the size is not
			// refreshed by this call.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}





}
