/*
 * Shows a title-less dialog that asks whether to switch to the city the location lookup reported,
 * then hands the answer back to the launching activity. Every exit path sets RESULT_OK with a
 * boolean "data" extra and finishes: the confirm button sends true, while the cancel button and
 * the back key send false. The caller must read the extra, not the result code, to tell the
 * answers apart. Umeng analytics is told about each resume and pause.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 定位位置与当前选择城市不同时的确认框
 */
public class DialogCityRemindActivity extends Activity implements OnClickListener{

	private Button cancelButton;//不切换按钮
	private Button confirmButton;//确认切换按钮
	private TextView contentText;//显示提示语
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.dialog_city_remind);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		contentText = (TextView)findViewById(R.id.dialog_content);
		cancelButton = (Button)findViewById(R.id.dialog_btn_cancel);
		confirmButton = (Button)findViewById(R.id.dialog_btn_confirm);
		
		// The city name is read once, when the dialog is created, so the text does not follow
		// later changes to the located city.
		contentText.setText("\""+getResources().getString(R.string.app_name)+"\"定位您在" + YiMShowApplication.getCityName() + ",是否切换？");
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch(view.getId()){
		case R.id.dialog_btn_cancel://取消，不切换
			Intent intentCancel = new Intent();
			intentCancel.putExtra("data", false);
			this.setResult(RESULT_OK, intentCancel);
			finish();
			break;
		case R.id.dialog_btn_confirm://确定切换
			Intent intentConfirm = new Intent();
			intentConfirm.putExtra("data", true);
			this.setResult(RESULT_OK, intentConfirm);
			finish();
			break;
		default:break;
		}
	}
   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of zero means a held back key acts only on its first press.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
			intent.putExtra("data", false);
			this.setResult(RESULT_OK, intent);
			finish();
		}
		// Super is not called, so finish() above is what closes the screen on back.
		return false;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng's onResume and onPause calls are made as a pair so each visit to this screen is
		// recorded as one session.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
