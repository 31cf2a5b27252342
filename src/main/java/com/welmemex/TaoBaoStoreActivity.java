/*
 * Shows the page named by the "good_uri" extra in a WebView, with back, forward, refresh and exit
 * buttons, and logs an entry event when created. A chrome client moves the progress bar and, once
 * loading reaches 100, enables back and forward from the WebView history. A view client keeps
 * clicked links inside the WebView and shows the bar only while a page loads. The exit button
 * clears the cache and closes the page, and the hardware back key does nothing.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welmemex.database.EventLogTask;

/**
 * key functions: 1.display overall screen 2.go back;forward;refresh 3.close the taobao web
 * store and return to the app
 */
public class TaoBaoStoreActivity extends Activity implements View.OnClickListener{
	private WebView webView;
	private ProgressBar progressBar;
	private Button backButton;
	private Button forwardButton;
	private Button refreshButton;

	private Button exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobao_store);

		// Each creation logs the visit on its own thread.
		new EventLogTask("1", "online_store", "enter", 
				System.currentTimeMillis()+"", "").start();
        //to find the webview from the xml
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.pb);

		backButton = (Button) findViewById(R.id.web_back);
		forwardButton = (Button) findViewById(R.id.web_forward);
		refreshButton = (Button) findViewById(R.id.web_refresh);

		exitButton = (Button) findViewById(R.id.btn_back);

		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		exitButton.setOnClickListener(this);

		/**
		 * get the uri from the previous page
		 */
		Intent intent = getIntent();
		String uri = intent.getStringExtra("good_uri");
		WebSettings setting = webView.getSettings();

		// Wide viewport and overview mode together fit the page width to the screen; JavaScript
		// and DOM storage are turned on for the page's scripts.
		setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		setting.setUseWideViewPort(true);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setLoadWithOverviewMode(true);
		// 优先使用缓存
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		webView.loadUrl(uri);
		webView.setWebViewClient(new StoreWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view,int newProgress){
				progressBar.setProgress(newProgress);
				if(progressBar.getProgress()==100){
					
					// Example: with three history entries at index 1, both buttons are enabled; at
					// index 2, only back is enabled.
					WebBackForwardList history = view.copyBackForwardList();
					backButton.setEnabled(history.getCurrentIndex()> 0);
					forwardButton.setEnabled(history.getSize() > 1 && history.getCurrentIndex() < history.getSize() - 1);

				}
				
			}
		});
	}
	/**
	 * the back key is ignored; the page is closed with the exit button
	 */
	@Override
	public void onBackPressed()	{
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//clean the cache;
			webView.clearCache(true);
			finish();
			break;
		case R.id.web_back:
			webView.goBack();
			break;

		case R.id.web_forward:
			webView.goForward();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		}
		
	}

	private final class StoreWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url){
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing links to another app.
			view.loadUrl(url);
			return true;
			
		}
		@Override
		public void onPageFinished(WebView view , String url){
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)	{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);

		}

	}

}
