/*
 * Shows a swipeable set of articles in web views, opening at the index passed in the launching
 * intent, and lets the user vote on, favorite, unfavorite or share the article on screen. The
 * intent supplies parallel lists of ids, names, favor flags and picture URLs, all indexed by the
 * shared position field; the page-change listener moves that field, and the share button and the
 * three background tasks read it to choose the article. Each task shows one shared loading dialog
 * and sends a GET request built from an action, the article id and the token. It maps the parsed
 * status to a ResultCode and reports it with a toast on the UI thread. Favor and unfavor success
 * also rewrite the stored flag and rewire the checkbox through updateFavorState. A hint overlay
 * appears until tapped once, and that choice is kept in default shared preferences.
 */
package com.welmemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.database.WeiboDatabase;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.model.ApiResponse;
import com.welmemex.model.StatusInfo;
import com.welmemex.parser.AvatarParser;
import com.welmemex.parser.ResultParser;
import com.welmemex.result.ResultCode;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.ExtendedWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 趋势详细
 */
public class FashionListInfoActivity extends Activity{

	/**
	 * Assigned in onCreate; read for the first-launch flag and written when the hint overlay is
	 * tapped.
	 */
	public static SharedPreferences preferences;

	public static final String tag=null;

	private  static  int  pageSize=20;

	private ImageButton voteButton;

	private  ViewPager  viewPager;

	private  Context context;//context
	private  FashionPagerAdapter  adapter;//adapter for multi-webviews
	ImageView   hintImage;
	ProgressBar progressBar;//progress bar
	ExtendedWebView     webView;    //趋势详细content 信息
	/**
	 * Parallel to articleNames, articleFavors and picUrls: index i in each refers to the same
	 * article, and getCount uses this list's size, so the others must be at least as long.
	 */
	ArrayList<String> articleIds;//商品id
	ArrayList<String> articleNames;//商品名称
	/**
	 * A value of "1" means favorited and anything else means not favorited; the favor and unfavor
	 * tasks overwrite the entry at position so the state survives swiping away and back.
	 */
	ArrayList<String> articleFavors;//商品收藏状态
	ArrayList<String> picUrls;//专题图片
	LayoutInflater  inflater;//布局填充
	YiMShowApplication app;	
	private  RelativeLayout  topLayout;//欢迎界面        
	private RelativeLayout headLeft; // 头部左侧        
	private TextView titleView; // 标签
	private ImageButton  shareButton;//分享button
	private CheckBox favorCheckBox;

	/**
	 * Created lazily by whichever task runs first and reused by later tasks; each task dismisses
	 * it in onPostExecute or onCancelled.
	 */
	private Dialog loadingDialog;//loading对话框

	private  WeiboDatabase  weiboDatabase;
	private  ApiResponse response;
	private  StatusInfo statusInfo;//投票	
	//---------------------------------属性------------------------------------//
	private  boolean    firstLaunch=true;//首次进入标示        
	/**
	 * Index of the article on screen, starting at the "fashionid" extra (default 0); tasks read it
	 * inside doInBackground, so they act on whichever article is current at that moment.
	 */
	int  position=0;	

	String type="";//微趋势的类型	 	
	String title="";
	/**
	 * Mirrors articleFavors at position and decides which listener updateFavorState installs.
	 */
	String favorFlag="";
	int count=0;
	private  String    fashionTypeName="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fashionlistinfo);

		app = (YiMShowApplication) getApplication();
		app.activityStack.add(this);

		titleView=(TextView)findViewById(R.id.articlename);
		favorCheckBox =(CheckBox)findViewById(R.id.fashionlistinfo_complete);
		shareButton =(ImageButton)findViewById(R.id.fashionshare);//分享button
		headLeft=(RelativeLayout)findViewById(R.id.head_left);
		hintImage =(ImageView)super.findViewById(R.id.camera_toplay_iknow);

		topLayout=(RelativeLayout)findViewById(R.id.fashion_toplayout);
		voteButton=(ImageButton)super.findViewById(R.id.fashionlistinfo_vote);

		/*--------welcome-page--------*/
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so the overlay is shown until the hint has been tapped once.
		firstLaunch=preferences.getBoolean("fashionfirst", true);
		weiboDatabase=new WeiboDatabase(this);
		/*--------初始化数据-------*/
		Intent intent=getIntent();                                                                            
		type=intent.getStringExtra("Type");
		position=intent.getIntExtra("fashionid", 0);                                                          

		// These extras must be present and non-empty with position in range, because the get calls
		// below index them without checks; the keys must match the sender's spelling exactly,
		// including "artcile".
		picUrls= intent.getStringArrayListExtra("picurl");                                                           
		articleIds=intent.getStringArrayListExtra("artcileIdList");
		articleNames=intent.getStringArrayListExtra("artcileNameList");
		articleFavors=intent.getStringArrayListExtra("articlefavor");//商品收藏状态
		try
		{
			fashionTypeName=intent.getStringExtra("fashionname");
		}catch(Exception error)
		{
			System.err.print("获取话题失败"+error);
		}

		// Must be set before updateFavorState runs at the end of onCreate, which reads it to pick
		// the checkbox mode.
		favorFlag=articleFavors.get(position);
		/*设置 标题*/
		titleView.setText(articleNames.get(position));                                                        
		count=articleIds.size();                                                                             

		updateTitle();

		// On first launch the overlay stays until the hint is tapped; the tap stores false with
		// commit, so later visits hide it right away.
		if(firstLaunch)
		{
			hintImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor=preferences.edit();
					editor.putBoolean("fashionfirst", false);
					editor.commit();
					topLayout.setVisibility(View.GONE);
				}
			});
		}else
		{
			topLayout.setVisibility(View.GONE);
		}
		/*progressbar*/
		progressBar=(ProgressBar)findViewById(R.id.progressbar_Horizontal);

		/*------Adapter-----*/

		context=this;
		inflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		adapter=new FashionPagerAdapter();
		viewPager=(ViewPager)findViewById(R.id.awesomepager);
		viewPager.setAdapter(adapter);
		// Called after setAdapter so the pager opens at the article that was tapped instead of
		// page 0.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		/*投票*/
		voteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//先判断登陆账户
				if(YiMShowApplication.getType()!=null&&YiMShowApplication.getType().equals("0"))
				{
					// An account type of "0" is treated as a guest: a toast and the login screen
					// replace the vote request.
					ToastUtils.showToast(getApplicationContext(), "此功能需要登录的哦亲~~~");
					Intent intent =new Intent(FashionListInfoActivity.this,LoginActivity.class);
					startActivity(intent);
				}else
				{
					new VoteTask(FashionListInfoActivity.this).execute();
				}
			}
		});

		/*分享*/
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//先判断登陆账户
				if(YiMShowApplication.getType()!=null&&YiMShowApplication.getType().equals("0"))
				{
					ToastUtils.showToast(getApplicationContext(),  "此功能需要登录的哦亲~~~");
					Intent intent =new Intent(FashionListInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				}else
				{
					//判断是否含有账户
					try
					{
						// With no stored account the tap does nothing; with at least one, the
						// share screen gets the current article's id, title, proxied picture URL
						// and topic name.
						weiboDatabase.open();
						Cursor       cursor=weiboDatabase.queryAllAccounts();
						int          count=cursor.getCount();	
						if(count!=0)
						{
							Intent shareIntent=new Intent(FashionListInfoActivity.this,ShareToWeiboActivity.class);
							/*网页URL*/
							shareIntent.putExtra("url","http://www.trendpage.example/fashionPage?id="+articleIds.get(position));
							shareIntent.putExtra("title", title);
							shareIntent.putExtra("picurl",HttpUtil.thumbProxyUrl+picUrls.get(position));
							// Tells the share screen which screen started it.
							shareIntent.putExtra("comefrom", "FashionListInfoActivity");
							shareIntent.putExtra("fashiontypename", fashionTypeName);
							startActivity(shareIntent);	
						}
						weiboDatabase.close();
					}catch(Exception error)
					{

					}
				}
			}
		});

		headLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置
		updateFavorState();
		updateTitle();

	}

	/*收藏状态*/
	public void  updateFavorState()
	{
		// Only "1" counts as favorited; each call replaces the listener of the other mode, so
		// exactly one of the two is active.
		if(favorFlag.equals("1"))
		{
			// 已收藏时只响应点击取消收藏：去掉勾选监听，再勾上
			favorCheckBox.setOnCheckedChangeListener(null);
			// Done after clearing the checked-change listener, so ticking the box here cannot
			// start a FavorTask.
			favorCheckBox.setChecked(true);
			favorCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//先判断登陆账户
					if(YiMShowApplication.getType()!=null&&YiMShowApplication.getType().equals("0"))
					{
						ToastUtils.showToast(getApplicationContext(), "此功能需要登录的哦亲~~~");
						Intent intent =new Intent(FashionListInfoActivity.this,LoginActivity.class);
						startActivity(intent);
					}else
					{
						// Guests get the login screen; otherwise the request runs, and on success
						// UnfavorTask switches the box back to check mode.
						new UnfavorTask(FashionListInfoActivity.this).execute();
					}
				}
			});

		}else
		{
			// No listener from this mode is attached yet; an older checked-change listener ignores
			// unchecking because it only acts on isChecked true.
			favorCheckBox.setChecked(false);
			// 未收藏时只响应勾选收藏
			favorCheckBox.setOnClickListener(null);
			favorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked==true)
					{
						//先判断登陆账户
						if(YiMShowApplication.getType()!=null&&YiMShowApplication.getType().equals("0"))
						{
							ToastUtils.showToast(getApplicationContext(), "此功能需要登录的哦亲~~~");
							// Unticks the box again so a guest does not see the article as
							// favorited.
							favorCheckBox.setChecked(false);
							Intent intent =new Intent(FashionListInfoActivity.this,LoginActivity.class);
							startActivity(intent);
						}else
						{
							// The box stays ticked while the request runs; on success FavorTask
							// flips the state into click mode.
							new FavorTask(FashionListInfoActivity.this).execute();
						}
					}					
				}
			});
		}
	}

	/**
	 * Keeps the title field, used by the share intent, in step with the label for the current
	 * position.
	 */
	private void updateTitle() {
		title=articleNames.get(position);
		titleView.setText(title);
	}
	//page adapter
	private final class FashionPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// One page per article id.
			return articleIds.size();
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{     

			// Each page gets its own freshly inflated view, added to and removed from the pager by
			// this adapter.
			View  contentView=((LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fashionlistinfocontentview, null);


			// The field is overwritten on every call, so it holds the most recently created page,
			// which need not be the one on screen.
			webView=(ExtendedWebView)contentView.findViewById(R.id.mainContent);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// Page scripts can call DefaultJavascriptCallback under the name "selectbrand".
			webView.addJavascriptInterface(new DefaultJavascriptCallback(FashionListInfoActivity.this), "selectbrand");
			webView.setClickable(true);
			webView.setLongClickable(true);
			webView.setFocusable(true);
			webView.requestFocus();
			/*progressBar*/
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The single progress bar is shared by all pages, so whichever page reports
					// progress drives it; 100 hides it and any lower value shows it.
					progressBar.setProgress(newProgress);//更新进度

					if(newProgress==100)
					{
						//加载完成隐藏progressbar						
						progressBar.setVisibility(View.GONE);
					}else
					{
						progressBar.setVisibility(View.VISIBLE);
					}
				}

			});
			/*--设置webview----*/
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only http or https links on the same host as UrlConfig.trendPageUrl stay
					// inside the web view.
					if (isFashionPageUrl(url)) {
						view.loadUrl(url);
					} else {
						// 其他站点的链接交给系统浏览器打开，不在带有本地接口的webview中加载
						try {
							// Other links go to any app that handles ACTION_VIEW; if none exists
							// the tap is silently ignored.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException error) {
						}
					}
					// Always true because accepted URLs are loaded explicitly by loadUrl above and
					// the rest are handed off.
					return true;
				}
			});

			/*设置分辨率问题*/
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);       
			int width=dm.widthPixels;
			// pv packs the article id and the screen width with a bar, for example id 123 on a
			// 1080-pixel-wide screen gives pv=123|1080, followed by the session token.
			webView.loadUrl(UrlConfig.trendPageUrl+"api/index.php?mod=fashion&act=article_info&pv="+articleIds.get(position)
					+"|"+ width+"&token="+YiMShowApplication.getToken());
			((ViewPager) container).addView(contentView, 0);	

			return contentView;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Returns false for null and for schemes such as mailto; hosts are compared
		 * case-insensitively, and a URL without a host gives null, which equalsIgnoreCase treats
		 * as no match.
		 */
		private boolean isFashionPageUrl(String url) {
			if (url == null) {
				return false;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& Uri.parse(UrlConfig.trendPageUrl).getHost().equalsIgnoreCase(uri.getHost());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity because instantiateItem returns the page view itself
			// as the key.
			return view==((View)object);
		}

		public void finishUpdate(View arg0) {
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no state across recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}
	
	/**
	 * Listener that handles swipes.
	 */
	public final class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		public PageChangeListener() {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageScrollStateChanged(int arg0) {}

		/**
		 * Logs an analytics event, then moves the shared position and the title, favor flag and
		 * checkbox mode to the selected article.
		 */
		public void onPageSelected(int position) {
			
			//统计点击
			MobclickAgent.onEvent(FashionListInfoActivity.this, "Fashionlsit_itemonclick");
			
			
			// Written to the outer field, not just the parameter, so share and the tasks act on
			// the selected page.
			FashionListInfoActivity.this.position=position;
			//设置content
			if(articleNames!=null&&position<articleNames.size())
			{
				titleView.setText(articleNames.get(FashionListInfoActivity.this.position));//设置title
				title=articleNames.get(FashionListInfoActivity.this.position);
			}
			//收藏状态跟随当前文章
			favorFlag=articleFavors.get(position);
			updateFavorState();
		}
	}

	/**
	 * 投票task
	 */

	private final class VoteTask extends AsyncTask{
		private Exception           error;
		private FashionListInfoActivity             activity;

		public VoteTask(FashionListInfoActivity     activity) {
			this.activity      =   activity;
		}

		@Override
		protected void onPreExecute() {
			// Reuses one dialog across all three tasks instead of stacking several.
			if (activity.loadingDialog == null) {
				activity.loadingDialog = new LoadingDialog(activity);
			}
			activity.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doVote();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Status 1 gives OK, 2 gives FAILED (already voted), and every other outcome,
			// including null, falls to the generic failure toast.
			ResultCode  resultCode=(ResultCode)result;
			super.onPostExecute(resultCode);
			if(resultCode==ResultCode.OK)
			{
				ToastUtils.showToast(getApplicationContext(), "投票成功");
			}else if(resultCode==ResultCode.FAILED) 
			{
				ToastUtils.showToast(getApplicationContext(), "您已经投过票了，给其他的悦颜坊投票吧！");
			}else
			{
				ToastUtils.showToast(getApplicationContext(), "投票失败");
			}
			try
			{
				// Dismissing after the window is gone throws IllegalArgumentException, which is
				// caught so a finished screen does not crash.
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{
			}
		}
		@SuppressWarnings("null")
		private ResultCode        doVote()
		{
			try {
				List<NameValuePair> parameters  =   new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("action", "AndrFashion.likeit"));
				parameters.add(new BasicNameValuePair("isv1", "1"));
				parameters.add(new BasicNameValuePair("pv",articleIds.get(position) ));
				parameters.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));

				// A null stream from executeWithRetry is reported as CON_TIMEOUT without parsing.
				InputStream     inputStream =   HttpUtil.executeWithRetry(HttpUtil.createGetRequest(parameters));
				if (inputStream == null) {
					return ResultCode.CON_TIMEOUT;
				}
				try {
					// Stored in the activity field; a parse exception is also reported as
					// CON_TIMEOUT.
					statusInfo=new ResultParser().parseResult(inputStream);

				}catch(Exception error)
				{
					return ResultCode.CON_TIMEOUT;
				}
				if(statusInfo==null)
				{
					return ResultCode.UNKNOWN_ERROR;
				}
				// Status 0 maps to AUTH_ERROR; any other status, or an exception caught below,
				// falls through to null.
				if(1==statusInfo.getStatus())
				{
					return ResultCode.OK;
				}
				else if(statusInfo.getStatus()==0)
				{
					return ResultCode.AUTH_ERROR;
				}else if(statusInfo.getStatus()==2)
				{
					return ResultCode.FAILED;
				}
			}catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Closes the dialog even when the task is cancelled and onPostExecute never runs.
			try
			{
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{
			}
		}
	}

	/**
	 * 收藏task
	 */

	private final class FavorTask extends AsyncTask{
		private Exception            error;
		private FashionListInfoActivity               activity;

		public FavorTask(FashionListInfoActivity activity) {
			this.activity      =   activity;
		}

		@Override
		protected void onPreExecute() {
			if (activity.loadingDialog == null) {
				activity.loadingDialog = new LoadingDialog(activity);
			}
			activity.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doFavor();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only OK changes state; every other code, including null, shows "请求失败" and leaves the
			// flag and listeners as they were.
			ResultCode  resultCode=(ResultCode)result;
			super.onPostExecute(resultCode);
			if(resultCode==ResultCode.OK)
			{
				ToastUtils.showToast(getApplicationContext(), "收藏成功！");	
				// The box is already ticked, so no change event fires; the flag and list are
				// updated before updateFavorState so it switches to click mode.
				favorCheckBox.setChecked(true);
				favorFlag="1";
				articleFavors.set(position, favorFlag);
				updateFavorState();
				MobclickAgent.onEvent(FashionListInfoActivity.this, "Fashion_favor");
			}else
			{
				ToastUtils.showToast(getApplicationContext(), "请求失败");
			}
			try
			{
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{
			}
		}

		/**
		 * Uses AvatarParser rather than ResultParser: code 1 maps to OK, 0 to AUTH_ERROR, -1 to
		 * NOT_LOGGED_IN, and any other code or exception to null.
		 */
		private ResultCode        doFavor()
		{
			try {
				List<NameValuePair> parameters  =   new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("action", "AndrFashion.set_favor"));
				parameters.add(new BasicNameValuePair("isv1", "1"));
				parameters.add(new BasicNameValuePair("pv",articleIds.get(position) ));
				parameters.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));

				InputStream     inputStream =   HttpUtil.executeWithRetry(HttpUtil.createGetRequest(parameters));
				if (inputStream == null) {
					return ResultCode.CON_TIMEOUT;
				}
				response   =   new AvatarParser().parse(inputStream);
				if(response!=null)
				{
					if(1==response.getCode())
					{
						return ResultCode.OK ;					
					}
					else if(response.getCode()==0)
					{
						return ResultCode.AUTH_ERROR;
					} else if(-1==response.getCode())
					{
						return ResultCode.NOT_LOGGED_IN;
					}
				}
			}catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			try
			{
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{
			}
		}
	}

	/**
	 * 取消收藏task
	 */

	private final class UnfavorTask extends AsyncTask{
		private Exception            error;
		private FashionListInfoActivity               activity;

		public UnfavorTask(FashionListInfoActivity activity) {
			this.activity      =   activity;
		}

		@Override
		protected void onPreExecute() {
			if (activity.loadingDialog == null) {
				activity.loadingDialog = new LoadingDialog(activity);
			}
			activity.loadingDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doUnfavor();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only OK and UNKNOWN_ERROR have visible effects; FAILED, AUTH_ERROR and null pass
			// silently apart from closing the dialog.
			ResultCode  resultCode=(ResultCode)result;
			super.onPostExecute(resultCode);
			if(resultCode==ResultCode.OK)
			{
				ToastUtils.showToast(getApplicationContext(), "取消收藏成功");
				// Written to both the field and the list before updateFavorState so the box
				// unticks and returns to check mode.
				favorFlag="0";
				articleFavors.set(position, favorFlag);
				updateFavorState();
			}else if(resultCode==ResultCode.FAILED)
			{

			}else if(resultCode==ResultCode.AUTH_ERROR)
			{

			}else if(resultCode==ResultCode.UNKNOWN_ERROR)
			{
				ToastUtils.showToast(getApplicationContext(), "没有网络连接！");
			}
			try
			{
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{

			}
		}

		private ResultCode        doUnfavor()
		{
			try {
				List<NameValuePair> parameters  =   new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("action", "AndrFashion.del_favor"));
				parameters.add(new BasicNameValuePair("isv1", "1"));
				parameters.add(new BasicNameValuePair("pv",articleIds.get(position) ));
				parameters.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));

				// The stream goes straight to the parser; a null parse result maps to
				// UNKNOWN_ERROR, which is shown as having no network connection.
				InputStream     inputStream =   HttpUtil.executeWithRetry(HttpUtil.createGetRequest(parameters));

				StatusInfo  status=new ResultParser().parseResult(inputStream);

				if(status==null)
				{
					return ResultCode.UNKNOWN_ERROR;//未知错误
				}
				// Status 1 gives OK and 0 gives AUTH_ERROR; any other status or caught exception
				// returns null.
				if(1==status.getStatus())
				{
					return ResultCode.OK ;					
				}
				else if(status.getStatus()==0)
				{
					return ResultCode.AUTH_ERROR;//授权错误
				} 
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			try
			{
				loadingDialog.dismiss();
			}catch(IllegalArgumentException error)
			{
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the add to the application's activity stack made in onCreate.
		app.activityStack.remove(this);
	}
}
