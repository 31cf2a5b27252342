/*
 * Shows a short custom toast inflated from R.layout.my_toast, with the text placed in
 * R.id.TextViewInfo, only while the static toastEnabled switch is on.
 */
package com.welmemex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.R;

public final class ToastUtils {
	public static boolean toastEnabled = true;

	public static void showToast(Context context, String text) {
		if (toastEnabled) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastView = inflater.inflate(R.layout.my_toast, null);
			Toast toast = new Toast(context.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText(text);
			// Only these three exact messages are ever displayed; any other text builds the toast
			// but never shows it.
			if ("再按一次退出程序".equals(text) || "正在下载".equals(text) || "没有更多数据了".equals(text))
				toast.show();
		}
	}
}
