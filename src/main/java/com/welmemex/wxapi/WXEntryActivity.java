/*
 * Receives callbacks from the WeChat SDK. onCreate builds the IWXAPI client and hands it the
 * launching intent, and onNewIntent hands over any later intent. handleIntent dispatches to onReq
 * for requests coming from WeChat, or to onResp for replies to requests this app sent. onResp
 * shows a toast for the outcome and closes the activity, while onReq only shows a toast for two
 * request types and leaves the activity open.
 */
package com.welmemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welmemex.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api =  WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        api.handleIntent(intent, this);
	}
	
	// 这里重写了EventHandler中的两个方法，当向微信客户端发送请求之后，微信客户端的响应将传输到WXEntryActivity上
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		
		// get message from WeChat
		case 3:
			Toast.makeText(this, "COMMAND_GETMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
			break;
		// show message from WeChat
		case 4:
			Toast.makeText(this, "COMMAND_SHOWMESSAGE_FROM_WX :" + getIntent().toString(), Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
        int result = 0;

		// Any errCode other than success, user cancel or auth denied falls through to the unknown
		// message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
}
