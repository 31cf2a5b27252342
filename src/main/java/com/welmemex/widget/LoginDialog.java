/*
 * A dialog with a custom style whose text is chosen before it is first shown. showMessage stores a
 * title and message, and onCreate writes them over the layout's defaults only when they are
 * non-null. OK dismisses and starts LoginActivity from the dialog's context; Cancel only
 * dismisses.
 */
package com.welmemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmemex.LoginActivity;
import com.welmemex.R;

/**
 * A dialog asking a guest to log in first: OK opens the login page, Cancel closes it.
 */
public class LoginDialog extends Dialog {
	private String title;
	private String message;

	public LoginDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	/**
	 * 换掉默认的标题和内容
	 */
	public void showMessage(String title, String message) {
		// Call this before the first show. onCreate runs once, so values set afterwards never
		// reach the views it built.
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		if (title != null) {
			((TextView) findViewById(R.id.dialog_login_title_text)).setText(title);
		}
		if (message != null) {
			((TextView) findViewById(R.id.dialog_login_content_tv)).setText(message);
		}
		((Button) findViewById(R.id.dialog_login__btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			}
		});
		((Button) findViewById(R.id.dialog_login_btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
