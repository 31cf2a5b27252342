/*
 * Broadcast receiver that, on each broadcast, creates a WeChat API object, registers the app id
 * with it, and hands it the received intent with this receiver as the handler. Both callbacks are
 * empty, so incoming requests and responses are ignored.
 */
package com.welmemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver implements IWXAPIEventHandler{

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(intent, this);
	}

	@Override
	public final void onReq(BaseReq arg0) {
		
	}

	@Override
	public final void onResp(BaseResp arg0) {
		

	}

}
