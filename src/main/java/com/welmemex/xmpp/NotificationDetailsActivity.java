/*
 * Shows one push notification as a simple full-screen page built in code, with no layout resource.
 * It reads the notification fields from the launching intent's extras and the callback activity
 * names from the client_preferences store. It then draws the title and message on a light gray
 * background and offers an Ok button that opens HomeFragmentActivity and closes this page.
 */
package com.welmemex.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmemex.HomeFragmentActivity;

public class NotificationDetailsActivity extends Activity {

	private static final String TAG = TagHelper.tagFor(NotificationDetailsActivity.class);

	private String callbackActivityPackageName;
	private String callbackActivityClassName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing keys default to empty strings; MODE_PRIVATE keeps the preferences file private
		// to this app.
		SharedPreferences sharedPreferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
		callbackActivityPackageName = sharedPreferences.getString("CALLBACK_ACTIVITY_PACKAGE_NAME", "");
		callbackActivityClassName = sharedPreferences.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");

		Intent intent = getIntent();
		// The extra keys match the names NotificationReceiver reads from a show-notification
		// broadcast. A missing extra yields null, and a null title or message shows as empty text.
		String notificationId = intent.getStringExtra("NOTIFICATION_ID");
		String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
		String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = intent.getStringExtra("NOTIFICATION_URI");

		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(0xffeeeeee);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);
		// The root fills its parent. Padding, margins and the button width are raw pixel values,
		// while setTextSize takes scaled pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);

		TextView titleView = new TextView(this);
		titleView.setText(notificationTitle);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		titleView.setTextColor(0xff000000);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The title gets 30 px side and top margins, and the message gets 10 px above and 20 px
		// below, so the message sits just under the title with a gap before the button.
		textLayoutParams.setMargins(30, 30, 30, 0);
		titleView.setLayoutParams(textLayoutParams);
		layout.addView(titleView);

		TextView messageView = new TextView(this);
		messageView.setText(notificationMessage);
		messageView.setTextSize(14);
		messageView.setTextColor(0xff333333);
		messageView.setGravity(Gravity.CENTER);
		textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(30, 10, 30, 20);
		messageView.setLayoutParams(textLayoutParams);
		layout.addView(messageView);

		Button okButton = new Button(this);
		okButton.setText("Ok");
		okButton.setWidth(100);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Starts HomeFragmentActivity with no flags and then finishes this page, so Back
				// from the home screen does not return here.
				Intent intent = new Intent(NotificationDetailsActivity.this, HomeFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Added directly to the vertical root, the button would stretch to full width; this
		// horizontal wrapper gives it wrap-content width so the 100 px width holds, and centers
		// it.
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.addView(okButton);
		layout.addView(buttonLayout);

		setContentView(layout);
	}

}
