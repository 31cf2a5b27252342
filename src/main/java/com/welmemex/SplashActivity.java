/*
 * Shows a full-screen splash image, then on each resume checks the network, starts a background
 * service and calls an authorize endpoint. From the authorize reply it stores a scheduled splash
 * image URL and time window, may flag an available update, and then either runs a guest login or
 * goes on directly. Each successful path ends by sending message 0 to SplashHandler. The handler
 * opens the guide or home screen once at least splashDuration has passed since the last onResume;
 * otherwise it queues message 1 for the remaining time. The start and end times stored here are
 * read by onCreate on a later launch to choose the downloaded splash file over the bundled
 * default.
 */
package com.welmemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.welmemex.app.AppPreferences;
import com.welmemex.app.YiMshowService;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.UserGustModel;
import com.welmemex.loopj.http.dao.UserVerifiyauthorizeModel;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.LoginDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	private SharedPreferences prefs;
	AppPreferences appPrefs;
	
	private ImageView splashImage;
	/**
	 * Set in every onResume; the handler subtracts it from the current time to get how long the
	 * splash has been visible. Like pauseTime and splashBitmap, it is static and shared by all
	 * instances.
	 */
	private static long resumeTime = 0;
	private static long pauseTime = 0;
	/**
	 * Minimum time, in milliseconds, that the splash stays up before navigation.
	 */
	private static long splashDuration = 1500L;
	YiMShowApplication app;
	public static Intent serviceIntent;

	private static Bitmap splashBitmap = null;
	/**
	 * Created per instance; it holds this activity only weakly, as its own comment explains.
	 */
	final SplashHandler handler = new SplashHandler(this);
	
	/**
	 * Holds the activity weakly so a queued delayed message does not keep a finished activity
	 * alive. If it is gone or finishing (the user confirmed exit), the message does nothing.
	 */
	static final class SplashHandler extends Handler {
	    private final WeakReference<SplashActivity> activityRef;

	    public SplashHandler(SplashActivity activity) {
	      activityRef = new WeakReference<SplashActivity>(activity);
	    }

	    @Override
	    public final void handleMessage(Message msg) {
	      super.handleMessage(msg);

	      SplashActivity activity = activityRef.get();
	      if(activity != null && !activity.isFinishing()){
	    	  Intent intent = null;
	    	  // The target is rebuilt for every message: the guide screen if the preferences ask
	    	  // for it, otherwise the home screen.
	    	  if(activity.appPrefs.isGuideActivity()) {
	    		  intent = new Intent(activity, GuideActivity.class);
	    	  }else {
	    		  intent = new Intent(activity, HomeFragmentActivity.class);
	    		  
	    	  }
		      switch (msg.what) {
				case 0:
					// Example: resume at 1000 ms and message 0 at 1900 ms gives an elapsed time of
					// 900, which is below 1500, so message 1 is queued for 600 ms later. A message
					// arriving at 2700 ms would navigate at once.
					pauseTime = System.currentTimeMillis();
					if ((pauseTime-resumeTime) >= splashDuration) {
						EventLogTask eventLog = new EventLogTask("0", "", "enter", String.valueOf(System.currentTimeMillis()), "");
						eventLog.setPriority(Thread.MAX_PRIORITY);
						eventLog.start();
						
						activity.startActivity(intent);
						activity.finish();
					} else {
						// onDestroy removes a pending message 1, so a destroyed splash does not
						// navigate later.
						sendEmptyMessageDelayed(1, splashDuration-(pauseTime-resumeTime));
					}
					break;
				// There is no time check here, because the delay already covered the rest of the
				// minimum duration.
				case 1:
					EventLogTask eventLog = new EventLogTask("0", "", "enter", String.valueOf(System.currentTimeMillis()), "");
					eventLog.setPriority(Thread.MAX_PRIORITY);
					eventLog.start();
					
					activity.startActivity(intent);
					activity.finish();
					break;

				default:
					break;
				}
	      }
	    }
	  }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);

		//初始化app中的配置参数
		appPrefs = new AppPreferences(SplashActivity.this);
		// Zero means the density has not been measured yet, so it is computed and stored only
		// once.
		if(appPrefs.getDisplayDensity() == 0) {
			appPrefs.setDisplayDensity(AppUtils.getDensity(SplashActivity.this));
			
		}
		
		app = (YiMShowApplication)getApplication();
		app.activityStack.add(this);
        
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		splashImage = (ImageView) findViewById(R.id.splash_image_bg);
		Bitmap userSplashBg = null;
		
		long startTime = 0, endTime = 0;
		// The stored times are strings in seconds. If parsing fails, they stay zero, and the check
		// below then uses the default image.
		if(!appPrefs.getHomeImageStartTime().equals("") && !appPrefs.getHomeImageEndTime().equals("")) {
			try {
				startTime = Long.parseLong(appPrefs.getHomeImageStartTime());
				endTime = Long.parseLong(appPrefs.getHomeImageEndTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The stored times are in seconds and are multiplied by 1000 to compare with milliseconds.
		// The window includes both ends.
		if(startTime != 0 && endTime != 0 && (startTime*1000 <= System.currentTimeMillis() && endTime*1000 >= System.currentTimeMillis())) {
			// If the file is missing or cannot be decoded, userSplashBg stays null and the bundled
			// default is shown instead.
			File file = new File(Environment.getExternalStorageDirectory()+"/YImeishow/homepage/splash.jpg");
			BitmapFactory.Options options = new BitmapFactory.Options();
			if(file.exists()){
				userSplashBg = BitmapFactory.decodeFile(file.getPath(), options);
			}
			// Kept in the static field so that onDestroy can recycle whichever bitmap ended up
			// displayed.
			splashBitmap = userSplashBg;
			if (userSplashBg != null) {
				splashImage.setImageBitmap(splashBitmap);
				splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				splashBitmap = loadDefaultSplash(this);
				splashImage.setImageBitmap(splashBitmap);
				splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} else {
			splashBitmap = loadDefaultSplash(this);
			splashImage.setImageBitmap(splashBitmap);
			splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	/**  
     * 未登录游客登录接口  
     */
	protected final void loadGuestLogin(String accesskey) {
		// On success, the callback stores the returned guest token, email, sex and type, and
		// writes empty strings to the other user fields. It saves the push ids, then sends message
		// 0 to start navigation. On error, only a dialog is shown, so the splash stays open.
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				UserGustModel data = (UserGustModel) result;
				String msg1 = "GustLoginMethod = " + data.getGuestLogin().getData().toString();
				ToastUtils.showToast(SplashActivity.this, "Guest Login success!");
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("username", "");
				editor.putString("password", "");
				editor.putString("nickname", "");
				editor.putString("token_new", data.getGuestLogin().getData().getToken());
				editor.putString("userid", "");
				editor.putString("email", data.getGuestLogin().getData().getEmail());
				editor.putString("phone", "");
				editor.putString("birth", "");
				editor.putString("headpic", "");
				editor.putString("sign", "");
				editor.putString("sex", data.getGuestLogin().getData().getSex());
				editor.putString("type", data.getGuestLogin().getData().getType());
				editor.commit();
				
				String uid = data.getGuestLogin().getData().getPushuid();
				String cid = data.getGuestLogin().getData().getPushcid();
				// The push ids are saved only when both are non-empty and not "0"; otherwise
				// earlier values are kept.
				if(!uid.equals("") && !uid.equals("0") && !cid.equals("") && !cid.equals("0")) {
					appPrefs.setPushUserId(uid);
					appPrefs.setPushChannelId(cid);
				}
				
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onError(int status,String content) {
				try {
					// Any exception while building or showing the dialog is printed and then
					// ignored.
					LoginDialog dlog = new LoginDialog(SplashActivity.this);
					dlog.showMessage("loadfail", "the server not response!");
					dlog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				
			}

		};
		
		// The request carries the application's device key and the access key taken from the
		// authorize reply. The reply is parsed into UserGustModel and passed to the callback
		// above.
		new ApiRequestTask(null, UserRequests.guestLogin(YiMShowApplication.getDeviceKey(), accesskey, "json"), callback, UserGustModel.class).loadPlain();
			
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reset on every resume, so coming back from the settings screen restarts the minimum
		// display time.
		resumeTime = System.currentTimeMillis();
		
		boolean isNetConnected = AppUtils.isNetworkConnected(this);
        // While offline, no request is made and nothing navigates. The dialog offers exit or
        // wireless settings, and returning from settings runs this check again through onResume.
        if(!isNetConnected) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.nettitle);
    		builder.setMessage(R.string.neterrormsg);
    		builder.setNegativeButton(R.string.exitapp, new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.cancel();
                    finish();
               }  
           }); 
           builder.setPositiveButton(R.string.setnetbtn, new DialogInterface.OnClickListener() {  
               public void onClick(DialogInterface dialog, int which) {
            	   dialog.cancel(); 
            	   Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            	   startActivity(intent);
               }  
           });
           builder.create().show();
        } else {
        	try {
        		// Stored in a static field, so other classes can reach the same service intent.
        		serviceIntent = new Intent(this, YiMshowService.class);
        		serviceIntent.setAction("android.yimshow.service");
        		this.startService(serviceIntent);
        	} catch(Exception ex) {
        		ex.printStackTrace();
        	}
        	
			YiMShowApplication.isFirstLaunch().booleanValue();
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					
					try {
						UserVerifiyauthorizeModel data = (UserVerifiyauthorizeModel) result;
						//解析启动页图片信息
						if(data.getAuthorize().getImgInit() != null && !"".equals(data.getAuthorize().getImgInit())) {
							String imgInit = data.getAuthorize().getImgInit();
							JSONObject imgJson;
							try {
								imgJson = new JSONObject(imgInit);
								String imgUrl = "";
								String startTime = "";
								String endTime = "";
								if(imgJson.has("url")) {
									imgUrl = imgJson.getString("url");
								}
								if(imgJson.has("expire")) {
									endTime = imgJson.getString("expire");
								}
								if(imgJson.has("xstart")) {
									startTime = imgJson.getString("xstart");
								}
								
								// If the saved URL matches the reply and times are saved,
								// pushEnabled is set to true only when the file is not on disk yet
								// and the reply has all three values; otherwise it is set to
								// false. With a different URL, a complete reply overwrites the
								// stored URL and times and sets it to true.
								if(!appPrefs.getSplashlogoUrl().equals("") && appPrefs.getSplashlogoUrl().equals(imgUrl) 
										&& !appPrefs.getHomeImageStartTime().equals("") && !appPrefs.getHomeImageEndTime().equals("")) {
									File file = new File(Environment.getExternalStorageDirectory()+"/YImeishow/homepage/splash.jpg");
									if(!file.exists() && (!"".equals(imgUrl) && !"".equals(startTime) && !"".equals(endTime))) {
										YiMShowApplication.pushEnabled = true;
									}else {
										YiMShowApplication.pushEnabled = false;
									}
								}else {
									if(!"".equals(imgUrl) && !"".equals(startTime) && !"".equals(endTime)) {
										appPrefs.setSplashlogoUrl(imgUrl);
										appPrefs.setHomeImageStartTime(startTime);
										appPrefs.setHomeImageEndTime(endTime);
										
										YiMShowApplication.pushEnabled = true;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						//设置版本更新接口的URL
						if(data.getAuthorize().getNewversion() != null && !"".equals(data.getAuthorize().getNewversion())) {
							String newVersionInfo = data.getAuthorize().getNewversion();
							String version = "";
							String downurl = "";
							// newversion is JSON keyed by channel name. Only the entry for
							// channelNames[1] is read, and that entry is itself JSON holding
							// version and downurl.
							String[] channelNames = YiMShowApplication.channelNames;
							try {
								JSONObject jsonObject = new JSONObject(newVersionInfo);
								String info = "";
								YiMShowApplication.getPlatformId();
								if(jsonObject.has(channelNames[1])) {
									info = jsonObject.getString(channelNames[1]);
								}
								if(!info.equals("")) {
									JSONObject jsonObj = new JSONObject(info);
									if(jsonObj.has("version")) {
										version = jsonObj.getString("version");
									}
									if(jsonObj.has("downurl")) {
										downurl = jsonObj.getString("downurl");
									}
								}
								
								if(!version.equals("") && !downurl.equals("")) {
									// The update is flagged only when the local version name is
									// non-empty, differs from the server's, and parses to a lower
									// code with AppUtils.parseVersionCode. A differing but older
									// server version therefore leaves the flag unset.
									if(!AppUtils.getAppVersionName(SplashActivity.this).equals("") && !AppUtils.getAppVersionName(SplashActivity.this).equals(version)) {
										long localVersionCode = AppUtils.parseVersionCode(AppUtils.getAppVersionName(SplashActivity.this));
										long serverVersionCode = AppUtils.parseVersionCode(version);
										if(serverVersionCode > localVersionCode) {
											YiMShowApplication.updateFlag = true;
											appPrefs.setUpdateUrl(downurl);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// A guest login runs on first use or when no token is present. It is
						// asynchronous, so the access key is saved before its reply arrives.
						// Otherwise navigation starts at once.
						if(appPrefs.isFirstTime() || YiMShowApplication.getToken() == null || YiMShowApplication.getToken().equals("")) {
							//首次访问初始化应用的信息
							loadGuestLogin(data.getAuthorize().getAccesskey());
							appPrefs.setLoginAccessKey(data.getAuthorize().getAccesskey());
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				}

				@Override
				public void onError(int status, String content) {
					// Both error paths only show a toast and never navigate.
					Toast.makeText(SplashActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure() {
					Toast.makeText(SplashActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}

			};
			// The reply is parsed into UserVerifiyauthorizeModel and handed to the callback above.
			new ApiRequestTask(null, UserRequests.authorize("1.62.102", "YOUR_APP_KEY", "2", "json"), callback, UserVerifiyauthorizeModel.class).loadPlain();
        }
		

		// Paired with StatsAgent.onPause in onPause for page statistics.
		StatsAgent.onResume(this);
	}

	// 页面暂停时的统计
	@Override
	public void onPause(){
		super.onPause();
		StatsAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the add to the application's activity stack made in onCreate.
		app.activityStack.remove(this);
		appPrefs=null;
		try {
			// Because the bitmap field is static, the isRecycled check stops a second recycle of
			// the same bitmap.
			if(splashBitmap!=null&&!splashBitmap.isRecycled()){
				splashBitmap.recycle();
				splashBitmap=null;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		if(null!=handler){
			// Only message 1 is removed. A message 0 still queued is dropped by the handler
			// because the activity is finishing.
			if(handler.hasMessages(1)){
				handler.removeMessages(1);
			}
		}
	}

	//按下返回键，弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirmation appears only on the first back event, not on key repeats. Confirming
		// finishes the activity, and queued handler messages are then ignored because isFinishing
		// is true.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();

						}
					});
			builder.create().show();
		}
		return false;
	}

	/**
	 * Decodes the bundled default image in RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888. The purgeable and input-shareable flags let the system reclaim the decoded
	 * pixels.
	 */
	private static Bitmap loadDefaultSplash(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(
				R.drawable.splash_bg_image_default);

		return BitmapFactory.decodeStream(is, null, opt);
	}
}
