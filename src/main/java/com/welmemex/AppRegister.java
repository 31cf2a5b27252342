package com.welmemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;

public class AppRegister extends BroadcastReceiver implements e{

	@Override
	public void onReceive(Context context, Intent intent) {
		final d api = i.a(context, null);

		// 将该app注册到微信
		api.a("YOUR_WECHAT_APP_ID");
		api.a(intent, this);
	}

	/**
	 * Both callbacks are empty, so every event handed to this receiver is ignored.
	 */
	@Override
	public final void a(com.tencent.mm.sdk.openapi.a_2 arg0) {
		
	}

	@Override
	public final void a(com.tencent.mm.sdk.openapi.b_2 arg0) {
		

	}

}
