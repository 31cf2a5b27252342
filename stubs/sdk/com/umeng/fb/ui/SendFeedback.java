package com.umeng.fb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.common.c;
import com.umeng.fb.a.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng feedback SDK's send-feedback screen (layout umeng_fb_send_feedback),
 * under the name the feedback screens call: the feedback text with the user's age group and gender
 * (arrays UMageList, UMgenderList; the first item of each is "not given"). Submitting refuses a
 * blank text (UMEmptyFbNotAllowed) and one over 140 characters (UMContentTooLong); otherwise the
 * feedback opens a new thread, kept at once as sending and then sent, and its thread is shown. The
 * list button (SendFeedbackListener) opens the threads.
 */
public class SendFeedback extends Activity {

	EditText f;
	private Spinner age;
	private Spinner gender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final c res = c.a(this);
		setContentView(res.c("umeng_fb_send_feedback"));
		f = (EditText) findViewById(res.a("umeng_fb_content"));
		age = spinner(res.a("umeng_fb_age_spinner"), getResources().getIdentifier("UMageList", "array", getPackageName()));
		gender = spinner(res.a("umeng_fb_gender_spinner"), getResources().getIdentifier("UMgenderList", "array", getPackageName()));
		findViewById(res.a("umeng_fb_see_list_btn")).setOnClickListener(new SendFeedbackListener(this));
		View goBack = findViewById(res.a("umeng_fb_goback_btn"));
		goBack.setVisibility(com.umeng.fb.c_2.goBack ? View.VISIBLE : View.GONE);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(res.a("umeng_fb_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(res);
			}
		});
	}

	private Spinner spinner(int id, int array) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> items = ArrayAdapter.createFromResource(this, array, android.R.layout.simple_spinner_item);
		items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(items);
		return spinner;
	}

	private void submit(c res) {
		String content = f.getText().toString();
		if (content.trim().length() == 0) {
			Toast.makeText(this, getString(res.d("UMEmptyFbNotAllowed")), Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() > 140) {
			Toast.makeText(this, getString(res.d("UMContentTooLong")), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject entry;
		try {
			entry = com.umeng.fb.c.d.a(this, content, null);
			entry.put("age", age.getSelectedItemPosition());
			entry.put("gender", gender.getSelectedItemPosition());
		} catch (JSONException ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		com.umeng.fb.c.e.c(this, entry);
		FeedbackConversation.e_3.submit(new f(entry, this));
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(f.getWindowToken(), 0);
		com.umeng.fb.c.a_2.c(this, entry.optString("thread"));
		finish();
	}
}
