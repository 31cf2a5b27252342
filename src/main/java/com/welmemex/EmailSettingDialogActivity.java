/*
 * Edits the email address kept in AppPreferences from a dialog-style screen. It pre-fills the
 * field with the saved address. On confirm it checks the typed text, then either saves it and
 * closes, or shows a toast and stays open. Cancel closes without saving.
 */
package com.welmemex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;

public class EmailSettingDialogActivity extends Activity implements OnClickListener {

	private Button cancelButton;//取消按钮
	private Button confirmButton;//确认按钮
	private EditText emailEditText;//输入邮箱地址
	
	AppPreferences emailPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_setting_dialog);
		
		emailPreferences = new AppPreferences(this);
		
		emailEditText = (EditText)findViewById(R.id.email_editText);
		cancelButton = (Button)findViewById(R.id.email_dialog_btn_cancel);
		confirmButton = (Button)findViewById(R.id.email_dialog_btn_confirm);
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		//回显设置的邮箱地址
		String email = emailPreferences.getEmailAddress();
		// An empty string means no address is saved, so the field keeps its layout default.
		if(!"".equals(email)){
			emailEditText.setText(email);
		}
	}
	
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.email_dialog_btn_cancel:
			this.finish();
			break;
		case R.id.email_dialog_btn_confirm:
			String emailAddress = emailEditText.getText().toString();
			
			boolean valid = false;
			if(emailAddress != null && !"".equals(emailAddress) && emailAddress.contains("@")){
				if(emailAddress.indexOf("@") != -1 && emailAddress.indexOf(".") != -1){
					valid = true;
				}
				if(valid && emailAddress.indexOf("@") > emailAddress.lastIndexOf(".")){
					valid = false;
				}
			}
			if(valid){
				//保存邮箱地址
				emailPreferences.setEmailAddress(emailAddress);
				//关闭dialog
				this.finish();
			}else{
				Toast.makeText(this, "请输入有效的邮箱地址", Toast.LENGTH_SHORT).show();
			}
			break;
			default:break;
		}
	}
}
