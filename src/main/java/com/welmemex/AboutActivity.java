/*
 * Shows an about screen with the installed version name, two icons that open social profile pages,
 * and an update check. The activity adds itself to the application's activityStack in onCreate and
 * removes itself in onDestroy, so the stack holds it only while it is alive. The update button
 * reads two static values on YiMShowApplication. While a download is running it only shows a
 * toast; otherwise, when updateFlag is set, it builds an AppUpdater from the URL kept in
 * AppPreferences and shows its dialog, and if the flag is not set it shows an up-to-date toast.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.util.AppUpdater;
import com.welmemex.util.ToastUtils;

public class AboutActivity extends Activity {
	private ImageView sinaWeiboIcon,tencentWeiboIcon;
	YiMShowApplication application;
	private Button checkUpdateButton;
	private String version="1.0.0";
	private RelativeLayout backButtonLayout;
	private TextView versionText;
	AppPreferences preferences;
	String versionName;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.about);
	        com.umeng.fb.c_2.b ();
			application=(YiMShowApplication) getApplication();
			// Balanced by the remove in onDestroy; without that remove the stack would keep a
			// finished activity.
			application.activityStack.add(this);
			// Must exist before any click, because the update listener reads the update URL from
			// it.
			preferences = new AppPreferences(this);
	        backButtonLayout = (RelativeLayout) findViewById(R.id.head_left);
			backButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			versionText=(TextView)findViewById(R.id.version);
	        checkUpdateButton=(Button) findViewById(R.id.about_chceknew);    
	        sinaWeiboIcon=(ImageView)findViewById(R.id.sina_weibo);
	        tencentWeiboIcon=(ImageView)findViewById(R.id.tencent_weibo);
	        sinaWeiboIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                   Uri uri=Uri.parse("http://weibo.com/example_account");
                   // ACTION_VIEW with an http Uri lets whichever installed app handles web links
                   // open the profile.
                   Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                   startActivity(intent);				
				}
			});
	        
	        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download check comes first, so while a download runs no updater is built
					// and only a toast appears.
					if(!YiMShowApplication.isDownloading()){
					try {
						
						// The flag is read at click time; when it is false only the up-to-date
						// toast is shown.
						if(YiMShowApplication.updateFlag){
							AppUpdater updater = new AppUpdater(
									AboutActivity.this, preferences.getUpdateUrl());
							updater.showUpdateDialog();

						}else{
							Toast.makeText(AboutActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any failure while building or showing the updater is printed and
						// swallowed, so the click then shows nothing.
						e.printStackTrace();
					}
					}else{
						ToastUtils.showToast(getApplicationContext(), "正在下载");
					}
				}
			});
	        tencentWeiboIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		               Uri uri=Uri.parse("http://t.qq.com/example_account");
		               Intent intent=new Intent(Intent.ACTION_VIEW, uri);
		               startActivity(intent);					
				}
			});
	        try {
				// Flags 0 ask for basic package info; if the package lookup fails the version text
				// keeps its layout value.
				versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				versionText.setText(versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	    }
	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls pair up to bracket the time this screen is visible for
		// analytics.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        application.activityStack.remove(this);
	    }
}
