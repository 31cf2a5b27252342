/*
 * Lets the user edit a share text prefilled from the intent's title and url, then posts it with
 * the image to Sina Weibo through the Weibo SDK, or to QQ Zone through ShareLoginManager. The
 * Weibo path sends the upload and closes at once. The QQ path shows a progress dialog and waits
 * for a broadcast, which ShareReceiver handles while the page exists.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.EmptyWeiboRequestListener;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.util.WeiboTokenLoader;
import com.weibo.sdk.android.api.StatusesAPI;

/**
 * The share editing page: shareTo 1 (or absent) posts to Sina Weibo, 2 posts to QQ Zone. picurl is
 * the image path of a goods item or a magazine, or the already assembled full address of a trend
 * article.
 */
public class ShareToWeiboActivity extends Activity implements OnClickListener {

	private RelativeLayout headLeft;
	private Button sendButton;
	private EditText contentEdit;

	int shareTo;
	String picUrl;
	ShareLoginManager loginManager;
	private ShareReceiver shareReceiver;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_weibo);

		Intent intent = getIntent();
		// Any value other than 2, including the default 1, takes the Weibo path in onClick.
		shareTo = intent.getIntExtra("shareTo", 1);
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		String comefrom = intent.getStringExtra("comefrom");
		picUrl = intent.getStringExtra("picurl");
		// 商品图在图片服务器上，杂志图走thumb代理
		if (picUrl != null && !picUrl.startsWith("http")) {
			// Relative paths get a prefix, and addresses that already start with http are left
			// alone. For example, comefrom BrandShopActivity with picurl a/b.jpg becomes
			// UrlConfig.thumbPicUrl + "a/b.jpg"; any other source gets HttpUtil.thumbProxyUrl
			// instead.
			if ("BrandShopActivity".equals(comefrom)) {
				picUrl = UrlConfig.thumbPicUrl + picUrl;
			} else {
				picUrl = HttpUtil.thumbProxyUrl + picUrl;
			}
		}

		loginManager = new ShareLoginManager(this);
		shareReceiver = new ShareReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHARE_TO_QQ_SUCESS");
		filter.addAction("SHARE_TO_QQ_ERROR");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(shareReceiver, filter);

		headLeft = (RelativeLayout) findViewById(R.id.head_left1);
		sendButton = (Button) findViewById(R.id.share_send_btn);
		contentEdit = (EditText) findViewById(R.id.addenvmirrorrelease_edit);
		// With no url the text is just the title. Otherwise title and url are joined by one space,
		// so title T and url U give "T U".
		contentEdit.setText(url == null ? title : title + " " + url);

		headLeft.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left1:
			finish();
			break;
		case R.id.share_send_btn:
			String text = contentEdit.getText().toString();
			if (shareTo == 2) {
				// 结果由ShareReceiver收到
				progressDialog = ProgressDialog.show(this, null, "正在分享", true);
				// Cancelable, so Back can dismiss the dialog; ShareReceiver checks isShowing
				// before dismissing, in case the dialog is already gone.
				progressDialog.setCancelable(true);
				loginManager.shareToQQ(text, picUrl);
			} else {
				// The reply goes to an EmptyWeiboRequestListener, so the success toast and finish
				// happen as soon as the request is issued, not when Weibo answers.
				new StatusesAPI(WeiboTokenLoader.loadToken(this)).uploadUrlText(text, picUrl,
						new EmptyWeiboRequestListener());
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shareReceiver);
	}

	private final class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Any action other than the success one counts as failure. On failure the page stays
			// open, so the text can be sent again.
			if ("SHARE_TO_QQ_SUCESS".equals(intent.getAction())) {
				Toast.makeText(ShareToWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ShareToWeiboActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
