/*
 * Shows a swipeable run of magazine articles fetched for one id, with favouriting, comments, a
 * zoomable image view and sharing to WeChat, Weibo or QQ Zone for each article. onCreate builds
 * the share popup and the SDK handles, then loadMagazineArticles fills the shared articles list
 * and the favorStates and likeCounts maps, which ArticlePagerAdapter reads each time it builds a
 * page. The pager adds a blank page at each end, and PageChangeListener turns the pager position
 * into currentIndex, which the share, comment and zoom actions and the dot indicator all use. The
 * bound flag for each share target is recomputed in onResume and by the login callbacks, and it
 * decides both how the popup looks and which share path runs.
 */
package com.welmemex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.dao.ActicleLikeBean;
import com.welmemex.loopj.http.dao.MagazineArticleBean;
import com.welmemex.loopj.http.dao.MagazineArticleBean.magadetail2.data;
import com.welmemex.util.AppUtils;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.util.TimeFormatter;
import com.welmemex.util.ToastUtils;
import com.welmemex.util.WeiboLogin;
import com.welmemex.util.WeiboTokenLoader;
import com.welmemex.view.CustomDialog;
import com.welmemex.view.NeatTextView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineItemActivity extends FragmentActivity {
	
	/**
	 * True until the guide overlay has been tapped once; onCreate reads it from the default
	 * SharedPreferences under itemInfoIsFirstStart.
	 */
	private Boolean firstStart = true;
	static SharedPreferences sharedPrefs;
	private LoginReceiver loginReceiver;
	private IntentFilter receiverFilter;
	
	private PopupWindow sharePopup;
	private IWXAPI wxApi;
	YiMShowApplication app;
	ImageLoader3 imageLoader;
	
	GridView pointGrid;
	PointAdapter pointAdapter;
	
	/**分享图片*/
	ImageView shareWeiboImg,shareZoneImg;
	private ImageView shareWeichatImg,shareImage;
	/**分享图片*/
	TextView shareWeiboName,shareZoneName;
	private TextView shareWeichatName;
	ProgressDialog progressDialog;
	/**
	 * QQ login values, reloaded from accountPrefs in each onResume; expiresIn holds the absolute
	 * expiry in milliseconds as a string, not the seconds the login response sends.
	 */
	String openId, accessToken,expiresIn;
	
	/**新浪微博*/
	/**权限验证*/
    private Weibo weiboAuth;
    /**新浪微博绑定状态*/
    boolean weiboBound = false;
	WeiboLogin weiboConfig;
	/**从新浪微博返回*/
	SsoHandler weiboSsoHandler;
	
	/**新浪微博*/
	
	ShareLoginManager userApi;
	/**Qq登录*/
	Tencent tencentApi;
	/**Qq登录*/
	RelativeLayout loadingBg;
	ImageView loadIv;
	/**loading动画*/
	AnimationDrawable loadAnim;
	
	/**
	 * Thumbnail loaded by the latest ShareImageTask; each share overwrites it and onDestroy
	 * recycles it.
	 */
	Bitmap shareBitmap;
	
	/**
	 * Articles of the loaded magazine, filled once by loadMagazineArticles; article i is shown at
	 * pager position i+1.
	 */
	List<data> articles = new ArrayList<data>();
	
	/**
	 * Set only in onCreate, from whether the WX app is installed and supports the API; unlike the
	 * other bound flags, onResume does not recompute it.
	 */
	private boolean weixinBound = false;
	ArticlePagerAdapter pagerAdapter;
	ViewPager viewPager = null;
	/**缓存类*/
	AppPreferences accountPrefs;
	RelativeLayout leadLayout;
	
	/**
	 * Both maps are keyed by article index, not pager position. favorStates holds 0 for not
	 * favourited and any other value for favourited, and likeCounts holds the shown count, which
	 * changes locally after a successful favour request without a reload.
	 */
	SparseIntArray favorStates = new SparseIntArray();
	SparseIntArray likeCounts = new SparseIntArray();
	
	/**是否zoomindex*/
	private String zoomIndex = "0";
	/**手机密度*/
	float density = 0.0f;
	
	/**qq绑定状态*/
	boolean qqZoneBound = false;
	
	/**qq绑定状态*/
	boolean qqBound = false;
	
	/**小点图片*/
	private Integer[] pointIcons = {R.drawable.magazine_point_off,R.drawable.magazine_point_on};
	
	/**当前索引*/
	int currentIndex = 0;
	
	String articleId = "";//大图的id
	int fromSource = 0;//来源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fashioniteminfo);
		
		//微信分享
		try {
			// A failure here is only logged; weixinBound below can become true only when wxApi is
			// non-null.
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		app = (YiMShowApplication)getApplication();
		// The activity is added to the application's activityStack here and removed in onDestroy.
		app.activityStack.add(MagazineItemActivity.this);
		accountPrefs = new AppPreferences(MagazineItemActivity.this);
		imageLoader = new ImageLoader3(MagazineItemActivity.this);
		density = AppUtils.getDensity(MagazineItemActivity.this);
		/**Qq*/
		userApi = new ShareLoginManager(MagazineItemActivity.this);
		tencentApi = userApi.getTencent();
		/**新浪微博*/
		weiboAuth = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
		
		weiboConfig = new WeiboLogin(MagazineItemActivity.this);
		/**新浪微博end*/
		
		if(getIntent().getExtras() != null){
			articleId = getIntent().getStringExtra("id");
			fromSource = getIntent().getIntExtra("from", 0);
		}
		
		loginReceiver = new LoginReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("WEIBO_LOGIN_SUCESS");
		receiverFilter.addAction("QQ_LOGIN_SUCESS");
		// The receiver updates weiboBound on login broadcasts and is unregistered in onDestroy.
		registerReceiver(loginReceiver, receiverFilter);
		
		// 分享菜单布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popViewLayout = inflater.inflate(R.layout.popwindow_layout, null);
		
		sharePopup = new PopupWindow(popViewLayout ,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with outside touch so that taps outside the popup
		// dismiss it.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.setOutsideTouchable(true);
		sharePopup.setAnimationStyle(R.style.MagazinePopupAnimation);
		sharePopup.update();
		sharePopup.setTouchable(true);
		sharePopup.setFocusable(true);
		
		LinearLayout shareWeibo = (LinearLayout) popViewLayout.findViewById(R.id.share_weibo);
		LinearLayout shareQqZone = (LinearLayout) popViewLayout.findViewById(R.id.share_qqzone);
		LinearLayout shareWeixin = (LinearLayout) popViewLayout.findViewById(R.id.share_weixin);
		shareWeiboImg = (ImageView) popViewLayout.findViewById(R.id.share_weibo_img);
		shareWeichatImg = (ImageView) popViewLayout.findViewById(R.id.share_weichat_img);
		shareZoneImg = (ImageView) popViewLayout.findViewById(R.id.share_zone_img);
		
		shareWeiboName = (TextView) popViewLayout.findViewById(R.id.share_weibo_name);
		shareWeichatName = (TextView) popViewLayout.findViewById(R.id.share_weichat_name);
		shareZoneName = (TextView) popViewLayout.findViewById(R.id.share_zone_name);
		
		shareWeibo.setOnClickListener(shareClickListener);
		shareQqZone.setOnClickListener(shareClickListener);
		shareWeixin.setOnClickListener(shareClickListener);
        
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setPageMargin(30);
		leadLayout = (RelativeLayout) findViewById(R.id.lead);
		//从SharedPreferences中读取是否首次启动
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MagazineItemActivity.this);
		firstStart = sharedPrefs.getBoolean("itemInfoIsFirstStart", true);
		loadingBg = (RelativeLayout) findViewById(R.id.fashion_loading_bg);
		loadIv = (ImageView) findViewById(R.id.load_iv);
		loadIv.setBackgroundResource(R.anim.load_anim);
		loadAnim = (AnimationDrawable) loadIv.getBackground();
		
		//分享图片
		shareImage = (ImageView) findViewById(R.id.img_to_share);
		
		if(wxApi != null){
			if(wxApi.isWXAppInstalled()){
				if(wxApi.isWXAppSupportAPI()){
					weixinBound = true;
				}
			}
		}
		
		pointGrid = (GridView) findViewById(R.id.magazine_point_gridview);
		
		// On first start the guide overlay stays visible until it is tapped; the tap stores false,
		// so later starts hide it at once.
		if(firstStart){
			leadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("itemInfoIsFirstStart", false);
					editor.commit();
					leadLayout.setVisibility(View.GONE);
				}
			});
		}else{
			leadLayout.setVisibility(View.GONE);
		}
		// The load runs asynchronously; the pager stays empty and the loading background stays
		// visible until a callback arrives.
		loadMagazineArticles(articleId);
	}
	
	@Override
	protected void onStart() {
		// Logs an enter event each time the activity becomes visible, before super.onStart runs.
		new EventLogTask("1", "magazine_article", "enter", System.currentTimeMillis()+"", "").start();
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The loading animation starts here rather than in onCreate because an AnimationDrawable
		// cannot start before its view is attached to a window; it is started again on every focus
		// change, whether focus is gained or lost.
		loadAnim.start();;
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only getIntent() is replaced; articleId and fromSource were read in onCreate and are not
		// read again, so the shown articles stay the same.
		setIntent(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**新浪微博返回*/
        if (weiboSsoHandler != null) {
        	weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        /**Qq登录返回*/
        if(tencentApi != null){
        	tencentApi.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	protected final void openZoomImage(){
		try {
			new EventLogTask("2",
							 "magazine_article", 
							 "intentzoomimage",
							 System.currentTimeMillis()+"", 
							 articles.get(currentIndex).getId()).start();
			
			// Collects the src of every picture of the selected article; ZoomImageActivity opens
			// at the first one. Any exception is only logged and no screen opens.
			String[] pics = new String[articles.get(currentIndex).getPics().size()];
			for(int i=0;i<pics.length;i++){
				pics[i] = articles.get(currentIndex).getPics().get(i).getSrc();
			}
			Intent intent = new Intent(MagazineItemActivity.this,
					ZoomImageActivity.class);
			intent.putExtra("picurl", pics);
			intent.putExtra("index", 0);
			intent.putExtra("magazine", true);
			intent.putExtra("page_source", 1);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the selected pager position into currentIndex, redraws the dots and moves off the
	 * blank end pages. With 3 articles the count is 5: selecting 0 moves to 1 and selecting 4
	 * moves to 3. Each move calls onPageSelected again, which replaces the -1 or 3 set for the
	 * blank page with a real index.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			com.umeng.analytics.MobclickAgent.onEvent(MagazineItemActivity.this, "Fashionlsit_itemonclick");
			zoomIndex = position+"";
			currentIndex = position - 1;
			if(pointAdapter != null){
				pointAdapter.notifyDataSetInvalidated();
			}
			if(position == 0){
				viewPager.setCurrentItem(position+1);
			}else if(position == (viewPager.getAdapter().getCount()-1)){
				viewPager.setCurrentItem(position-1);
			}
		}

	}
	
	/**
	 * Builds every page from scratch. The view fields point only at the most recently built page,
	 * so each listener takes its article from the list through the position of its own page.
	 */
	final class ArticlePagerAdapter extends PagerAdapter{

		private TextView titleText,timeText,commentCountText,likeCountText,brandText;
		private ImageView contentImage,pageOneImage,pageTwoImage;
		private NeatTextView contentText;
		private Button backButton,
					   likeButton,
					   commentButton,
					   shareButton;
		/**
		 * Drawables from page_icons, indexed by a single digit to draw the page number.
		 */
		TypedArray pageIcons;
		
		private RelativeLayout imageLayout;
		
		private List<data> articles;
		
		ArticlePagerAdapter(List<data> articles){
			this.articles = articles;
			pageIcons = getResources().obtainTypedArray(R.array.page_icons);
		}
		
		/**
		 * Position 0 and position count-1 are blank pages, and position p shows article p-1; a
		 * null or empty list gives 0 pages, so nothing is built.
		 */
		@Override
		public int getCount() {
			if(articles != null && articles.size() > 0){
				return (articles.size() + 2);
			}else{
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==(View)object;
		}  
		
		@Override
		public void destroyItem(View container, int position, Object object) {  
	        ((ViewPager)container).removeView((View)object);  
	    }  
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			if(position == 0 || position == (getCount() - 1)){
				view = inflater.inflate(R.layout.magazine_item_black, null);//此处为black
			}else{
				view = inflater.inflate(R.layout.activity_fashioniteminfo_item, null);
				titleText = (TextView) view.findViewById(R.id.title);
				contentText = (NeatTextView) view.findViewById(R.id.content);
				contentImage = (ImageView) view.findViewById(R.id.contentimage);
				timeText = (TextView) view.findViewById(R.id.activity_fashioniteminfo_time);
				commentCountText = (TextView) view.findViewById(R.id.tv_comment);
				likeCountText = (TextView) view.findViewById(R.id.tv_like);
				
				backButton = (Button) view.findViewById(R.id.btn_back);
				likeButton = (Button) view.findViewById(R.id.btn_like);
				commentButton = (Button) view.findViewById(R.id.btn_comment);
				shareButton = (Button) view.findViewById(R.id.btn_share);
				
				final View bottomLayout = view.findViewById(R.id.layout_l);
				
				imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
				brandText = (TextView) view.findViewById(R.id.magazine_brand_name);
				pageOneImage = (ImageView) view.findViewById(R.id.magazine_page_1);
				pageTwoImage = (ImageView) view.findViewById(R.id.magazine_page_2);
				
				float screenWidth = AppUtils.getScreenWidth(MagazineItemActivity.this);
				// Makes the image area square by setting its height, in pixels, to the screen
				// width.
				imageLayout.getLayoutParams().height = (int)screenWidth;
				imageLayout.invalidate();
				
				
				// Any exception while filling the page is only logged; the view is still added,
				// with only the fields set before the failure.
				try {
					if(articles.size()+2 > position){
						String price = null;
						final String goodUrl;
						
						// The price is cut at the first '.', so "128.00" shows as 128. A price
						// with no '.', such as "128", shows whole.
						price = articles.get(position-1).getPrice();
						if(price.indexOf(".") >= 0){
							price = price.substring(0,price.indexOf("."));
						}
						goodUrl = articles.get(position-1).getGoodurl();
						// The buy label shows only when the trimmed price and goodUrl are both
						// non-empty; a price of ".5" trims to "" and hides it.
						if(price != null && !"".equals(price) && goodUrl != null && !"".equals(goodUrl)){
							brandText.setText("￥"+price+" 在线购买");
							brandText.setVisibility(View.VISIBLE);
						}else{
							brandText.setVisibility(View.GONE);
						}
						backButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// From source 1, back opens HomeFragmentActivity with
								// from_magazine set and then finishes; from any other source it
								// only finishes. onKeyDown applies the same rule.
								if(fromSource == 1){
									Intent intent = new Intent(MagazineItemActivity.this,HomeFragmentActivity.class);
									intent.putExtra("from_magazine", true);
									startActivity(intent);
								}
								finish();
							}
						});
						brandText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(MagazineItemActivity.this,TaoBaoStoreActivity.class);
								intent.putExtra("good_uri", goodUrl);
								startActivity(intent);
							}
						});
						
						// The add time string is parsed as a long before formatting; a non-numeric
						// value throws into the catch below, so the rest of the page is left
						// unfilled.
						timeText.setText(TimeFormatter.formatRelativeTime(Long.valueOf(articles.get(position-1).getAddtime())));
						titleText.setText(articles.get(position-1).getTitle());
						contentText.setContentText(articles.get(position-1).getBody());
						commentCountText.setText(articles.get(position-1).getComment());
						// The count comes from likeCounts, not from the article, so local changes
						// after a favour request show when the page is rebuilt.
						likeCountText.setText(likeCounts.get(position - 1)+"");
						
						int w = (int)AppUtils.getScreenWidth(MagazineItemActivity.this);
						// The proxy is asked for a square image at screen width with c=1; a 1080
						// px wide screen gives "&w=1080&h=1080&c=1".
						String url = HttpUtil.thumbProxyUrl + articles.get(position-1).getPic_home()+"&w="+w+"&h="+w+"&c=1";
						imageLoader.display(url, contentImage, 0);
						
						contentImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// 添加统计
								com.umeng.analytics.MobclickAgent.onEvent(MagazineItemActivity.this, "magazineimage");
								openZoomImage();
							}
						});
						
						// State 0 shows the empty star; every other value, including unexpected
						// ones, shows the filled star.
						switch (favorStates.get(position-1))
						{
						case 0:
							likeButton.setBackgroundResource(R.drawable.fashioniteminfo_star01);
							break;
						case 1:
							likeButton.setBackgroundResource(R.drawable.fashioniteminfo_star02);
							break;
						default:
							likeButton.setBackgroundResource(R.drawable.fashioniteminfo_star02);
							break;
						}
						
						// Tens and units digit of the pager position, which here is the 1-based
						// article number; position 12 uses entries 1 and 2.
						pageOneImage.setImageDrawable(pageIcons.getDrawable(position / 10));
						pageTwoImage.setImageDrawable(pageIcons.getDrawable(position % 10));
						
						likeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								
								// A type of "0" sends the user to LoginActivity instead of making
								// the request; a null type goes on to the request.
								if(YiMShowApplication.getType() != null && YiMShowApplication.getType().equals("0")){
									ToastUtils.showToast(getApplicationContext(), "此功能需要登录的哦亲~~~");
									Intent intent = new Intent(MagazineItemActivity.this,LoginActivity.class);
									startActivity(intent);
								}else{
									// State and id are read when the button is tapped, so the
									// request follows the latest favorStates after earlier
									// toggles.
									final int favorState = favorStates.get(position-1);
									final String articleId = articles.get(position -1).getId();
									// State 0 sends set_favor, and any other state sends
									// del_favor.
									String command = favorState == 0 ? "AndrFashion.set_favor" : "AndrFashion.del_favor";
									
									new ApiRequestTask(
											null,
											BrandRequests.actionRequest(articleId, command),
											new ResultCallback() {

												@Override
												public void onSuccess(Object result) {
													ActicleLikeBean bean = (ActicleLikeBean) result;
													if(bean != null){
														switch (favorState)
														{
														case 0://点赞请求
															if("1".equals(bean.getRet())){
																Toast.makeText(
																		MagazineItemActivity.this,
																		"收藏成功",
																		Toast.LENGTH_SHORT).show();
																// The maps are updated for the page that was tapped,
																// and only when ret is "1". Error and failure
																// callbacks change nothing.
																int likeCount = likeCounts.get(position-1);
																favorStates.put(position-1, 1);
																likeCounts.put(position-1, likeCount+1);
															}
															break;
														case 1://取消点赞
															if("1".equals(bean.getRet())){
																Toast.makeText(MagazineItemActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
																int likeCount = likeCounts.get(position-1);
																favorStates.put(position-1, 0);
																// The count never goes below 0 on a removal.
																if(likeCount > 0){
																	likeCounts.put(position-1, likeCount-1);
																}
															}
															break;
														}
														// Pages are rebuilt for any non-null bean, even when
														// ret is not "1" and nothing changed.
														pagerAdapter.notifyDataSetChanged();
													}
												}

												@Override
												public void onError(int errorCode, String reason) {
												}

												@Override
												public void onFailure() {
												}
											},ActicleLikeBean.class).load();
								}
								
							}
						});
						
						shareButton.setOnClickListener(new View.OnClickListener() {
							// 分享到
							@Override
							public void onClick(View v) {
								// Icons and label colours are refreshed from the bound flags each
								// time the popup opens, because onResume and the login callbacks
								// can change those flags while it is closed.
								shareWeiboImg.setImageDrawable(getResources().getDrawable(weiboBound ? R.drawable.weibo_bind : R.drawable.share_weibo));
								
								shareZoneImg.setImageDrawable(getResources().getDrawable(qqZoneBound ? R.drawable.share_zone_bind : R.drawable.share_zone));
								shareWeichatImg.setImageDrawable(getResources().getDrawable(weixinBound ? R.drawable.share_wechat_bind : R.drawable.share_wechat));
								
								shareWeiboName.setTextColor(Color.parseColor(weiboBound ? "#4d4d4d" : "#dfdfdf"));
								shareZoneName.setTextColor(Color.parseColor(qqZoneBound ? "#4d4d4d" : "#dfdfdf"));
								shareWeichatName.setTextColor(Color.parseColor(weixinBound ? "#4d4d4d" : "#dfdfdf"));
										
								if (sharePopup.isShowing()) {
								} else {
									// The popup is anchored to the bottom, raised by the measured
									// height of this page's bottom bar; a tap while it is already
									// showing does nothing.
									sharePopup.showAtLocation(shareButton, Gravity.BOTTOM, 0,bottomLayout.getMeasuredHeight());
								}
							}
						});
						
						commentButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", "comLayout");
								map.put("name", articles.get(position -1).getTitle());
								com.umeng.analytics.MobclickAgent.onEvent(MagazineItemActivity.this, "magazinediscuss",map);
								// The detail screen opens for currentIndex, the selected article.
								openFashionDetail();
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  
            ((ViewPager)container).addView(view);  
            return view; 
		}  
	}

	/**
	 * Opens the comment screen for the selected article, passing its id as fashionid; any
	 * exception is only logged.
	 */
	protected final void openFashionDetail(){
		try {
			Intent intent = new Intent(MagazineItemActivity.this,FashionItemCommonActivity.class);
			intent.putExtra("fashionid", articles.get(currentIndex).getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serves the three popup entries. The size check means a tap before articles load does
	 * nothing, since currentIndex starts at 0 against an empty list.
	 */
	private final View.OnClickListener shareClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(articles.size() > currentIndex){
				String url = articles.get(currentIndex).getPic_home();
				String title = articles.get(currentIndex).getTitle();
				String articleId = articles.get(currentIndex).getId();
				
				switch (v.getId()) {
				// 微信分享
				case R.id.share_weixin:
					try {
						new EventLogTask("2",
										 "magazine_article", 
									  	 "weixin",
									 System.currentTimeMillis()+"", 
									 articleId).start();
						// The thumb URL asks the proxy for 80x80, and ShareImageTask appends its
						// own 120x120 size parameters before loading. Here the fixed prompt
						// becomes the message title and the article title becomes the description.
						new ShareImageTask("看看这个怎么样？",title,"http://share.example/fashion/1-"+articleId+".html")
						.execute(new String[]{HttpUtil.thumbProxyUrl + url+"&w=80&h=80&c=1"});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// 新浪微博分享
				case R.id.share_weibo:
					//查询对应新浪微博账号的token，判断其是否有效
					if (WeiboTokenLoader.loadToken(getApplicationContext()).isSessionValid()){
						if(accountPrefs.isWeiboBind()){
							try {
								new EventLogTask("2",
												 "magazine_article", 
												 "weibo",
												 System.currentTimeMillis()+"", 
												 articleId).start();
								
								Intent weiboIntent = new Intent(MagazineItemActivity.this, ShareToWeiboActivity.class);
								weiboIntent.putExtra("title", title);
								weiboIntent.putExtra("shareTo", 1);
								weiboIntent.putExtra("picurl", url);
								weiboIntent.putExtra("comefrom", "FashionMagazine");
								startActivity(weiboIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// A constant that sends the shared confirm logic down its Weibo
							// branch; the QQ Zone copy below passes false.
							final boolean isWeiboBind = true;
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(MagazineItemActivity.this);
							customBuilder.setTitle("提示");
							customBuilder.setMessage("您未绑定新浪微博，是否立即绑定?");
							customBuilder.setCancelButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.cancel();
										}
									});
							customBuilder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
										 @Override
										public void onClick(DialogInterface dialog, int which) {
											 if(isWeiboBind){
												 accountPrefs.setWeiboBind(true);
												 shareWeiboImg.setImageResource(R.drawable.weibo_bind);
												 shareWeiboName.setTextColor(Color.parseColor("#4d4d4d"));
												 weiboBound = true;
											 }else{
												 accountPrefs.setQqzoneBind(true);
												 shareZoneImg.setImageResource(R.drawable.share_zone_bind);
												 shareZoneName.setTextColor(Color.parseColor("#4d4d4d"));
												 qqZoneBound = true;
											 }
											 dialog.cancel();
										}
									});
							customBuilder.create().show();
						}
					}else{
						// The handler is kept in a field so that onActivityResult can pass the SSO
						// result back to it.
						weiboSsoHandler = new SsoHandler(MagazineItemActivity.this, weiboAuth);
			        	weiboSsoHandler.authorize(weiboConfig.getAuthListener());
					}
					break;

				// QQ空间分享
				case R.id.share_qqzone:
					// qqBound comes from the stored token checked in onResume, or from a completed
					// login. Direct sharing with shareTo 2 also needs the QQ Zone bound pref;
					// without it the user is asked to bind.
					if(qqBound){
						if(accountPrefs.isQqzoneBind()){
							Intent qqzoneIntent = new Intent(MagazineItemActivity.this,ShareToWeiboActivity.class);
							qqzoneIntent.putExtra("title", title);
							qqzoneIntent.putExtra("shareTo", 2);
							qqzoneIntent.putExtra("picurl", url);
							qqzoneIntent.putExtra("comefrom", "FashionMagazine");
							startActivity(qqzoneIntent);
						}else{
							final boolean isWeiboBind = false;
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(MagazineItemActivity.this);
							customBuilder.setTitle("提示");
							customBuilder.setMessage("您未绑定QQ空间，是否立即绑定?");
							customBuilder.setCancelButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.cancel();
										}
									});
							customBuilder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
										 @Override
										public void onClick(DialogInterface dialog, int which) {
											 if(isWeiboBind){
												 accountPrefs.setWeiboBind(true);
												 shareWeiboImg.setImageResource(R.drawable.weibo_bind);
												 shareWeiboName.setTextColor(Color.parseColor("#4d4d4d"));
												 weiboBound = true;
											 }else{
												 accountPrefs.setQqzoneBind(true);
												 shareZoneImg.setImageResource(R.drawable.share_zone_bind);
												 shareZoneName.setTextColor(Color.parseColor("#4d4d4d"));
												 qqZoneBound = true;
											 }
											 dialog.cancel();
										}
									});
							customBuilder.create().show();
						}
					}else{
						// Without a usable QQ token, login asks for the get_simple_userinfo and
						// add_share scopes; QqLoginListener then stores the token and marks QQ
						// Zone bound.
						tencentApi.login(MagazineItemActivity.this, "get_simple_userinfo,add_share", new QqLoginListener(title,url));
					}
					break;
				}
			}
    	}
    };
    
    /**Qq登录的监听*/
	private final class QqLoginListener implements IUiListener{
		String title,picUrl;
		public QqLoginListener(String title,String picUrl){
			this.title = title;
			this.picUrl = picUrl;
		}
		@Override
		public void onComplete(JSONObject response) {
			try {
				openId = response.getString("openid");
				expiresIn = response.getString("expires_in");
				accessToken = response.getString("access_token");
				
				// expires_in arrives in seconds and is stored as absolute epoch milliseconds:
				// "7776000" at time t gives t + 7,776,000,000. A non-numeric value leaves 0, which
				// onResume reads as already expired.
				long mexpriesIn = 0;
				try {
					long startTime = System.currentTimeMillis();
					mexpriesIn = Long.parseLong(expiresIn)*1000 + startTime;
				}catch (Exception e) {
					e.printStackTrace();
				}
				accountPrefs.setQqzoneBind(true);
				accountPrefs.setTencentOpenid(openId);
				accountPrefs.setTencentAccessToken(accessToken);
				accountPrefs.setTencentExpiresIn(mexpriesIn+"");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The flags and popup styling are set even when a JSONException skipped saving the
			// token.
			qqBound = true;
			shareZoneImg.setImageResource(R.drawable.share_zone_bind);
			shareZoneName.setTextColor(Color.parseColor("#4d4d4d"));
			qqZoneBound = true;
			// When the app type is "" or "0", the QQ token is also used to log in to the app
			// through loginAndSaveUser.
			if(YiMShowApplication.getType().equals("") || YiMShowApplication.getType().equals("0")){
				//未登录:进行登录接口调用
				userApi.loginAndSaveUser("3", "", "",
						openId, accessToken, "", "json");
			}
		}

		@Override
		public void onError(UiError uiError) {
			Toast.makeText(MagazineItemActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(MagazineItemActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
		}
		
	};
	

    /**加载分享图片并分享到微信*/
	final class ShareImageTask extends AsyncTask{
		/**
		 * Loads a thumbnail off the main thread and then sends a webpage message through wxApi;
		 * title, description and url are copied into that message.
		 */
		String title,description,url;
		/**分享imageView */
		public ShareImageTask(String title,String description,String url) {
			this.title = title;
			this.description = description;
			this.url = url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is a shared field; onPostExecute or onCancelled dismisses it.
			progressDialog = ProgressDialog.show(MagazineItemActivity.this, null, "正在加载");
			progressDialog.setCancelable(true);
		}
		@Override
		protected Object doInBackground(Object... params) {
			String url = ((String[])params)[0];
			// Returns -1 when no bitmap could be loaded, so that onPostExecute shows a failure
			// toast instead of sending.
			shareBitmap = imageLoader.loadBitmap(url+"&w=120&h=120");
			if(shareBitmap == null){
				return -1;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			
			// The result is always the Integer 0 or -1 from doInBackground.
			switch (Integer.valueOf(result.toString())) {
			case 0:
				Toast.makeText(MagazineItemActivity.this, "shareToWeixin", Toast.LENGTH_SHORT).show();
				WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = url;
	            WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
	            mediaMessage.title = title;
	            mediaMessage.description = description;
	           
	            mediaMessage.thumbData = BitmapUtils.toPngBytes(shareBitmap,false);

	            SendMessageToWX.Req request = new SendMessageToWX.Req();
	            // The transaction id is "brandshop" plus the current time in milliseconds, so each
	            // send gets its own id.
	            request.transaction = new StringBuilder().append("brandshop").append(System.currentTimeMillis()).toString();
	            request.message = mediaMessage;
	            wxApi.sendReq(request);
				break;
			case -1:
				
				Toast.makeText(MagazineItemActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}
	
	/**登录广播接收器*/
	private final class LoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// weiboBound is set from token validity alone, without the bound pref that onResume
			// also checks; a QQ broadcast changes nothing.
			if ("WEIBO_LOGIN_SUCESS".equals(intent.getAction())){
				if (WeiboTokenLoader.loadToken(MagazineItemActivity.this).isSessionValid()){
					weiboBound = true;
				}else{
					weiboBound = false;
				}
			}else if("QQ_LOGIN_SUCESS".equals(intent.getAction()) ){
				
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) from source 1 opens the home screen and
		// finishes; super still runs, so the default back handling also applies.
		if( keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(fromSource == 1){
				Intent intent = new Intent(MagazineItemActivity.this,HomeFragmentActivity.class);
				intent.putExtra("from_magazine", true);
				startActivity(intent);
				MagazineItemActivity.this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			com.umeng.analytics.MobclickAgent.onResume(MagazineItemActivity.this);
			// Weibo counts as bound only with both a valid stored token and the bound pref.
			if (WeiboTokenLoader.loadToken(MagazineItemActivity.this).isSessionValid() && accountPrefs.isWeiboBind()){
				weiboBound = true;
			}else{
				weiboBound = false;
			}
			
			openId = accountPrefs.getTencentOpenid();
			accessToken = accountPrefs.getTencentAccessToken();
			expiresIn = accountPrefs.getTencentExpiresIn();
			
			// QQ counts as bound only when openid, token and expiry are all non-empty and the
			// expiry in milliseconds is later than now. A non-numeric expiry throws, and the catch
			// leaves qqBound and qqZoneBound as they were.
			if(openId.equals("") || accessToken.equals("") || expiresIn.equals("") || (Long.parseLong(expiresIn) <= System.currentTimeMillis())){
				qqBound = false;
			}else{
				qqBound = true;
			}
			// QQ Zone sharing also needs the stored QQ Zone bound pref on top of a live QQ token.
			if(qqBound && accountPrefs.isQqzoneBind()){
				qqZoneBound = true;
			}else{
				qqZoneBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(MagazineItemActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate: the activity leaves the stack and the
		// receiver is unregistered.
		app.activityStack.remove(MagazineItemActivity.this);
		imageLoader.recycle();
		imageLoader = null;
		unregisterReceiver(loginReceiver);
		// Frees the last share thumbnail, if it still holds one.
		if(shareBitmap != null && !shareBitmap.isRecycled()){
			shareBitmap.recycle();
			shareBitmap = null;
		}
	}
	
	/**
	 * Draws one dot per article: the dot at currentIndex uses pointIcons[1] and all others use
	 * pointIcons[0]. getView builds a new view on every call, and notifyDataSetInvalidated from
	 * the page listener redraws the dots.
	 */
	final class PointAdapter extends BaseAdapter{
		private Context context;
		int count = 0;
		
		public PointAdapter(Context context,int count){
			this.context = context;
			this.count = count;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int index) {
			int i=0;
			if(index == currentIndex){
				i = 0;
			}else{
				i = 1;
			}
			return pointIcons[i];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			AbsListView.LayoutParams layoutParams = 
					new AbsListView.LayoutParams((int)(15 * density),(int)(15 * density));
			imageView.setLayoutParams(layoutParams);
			
			if(index == currentIndex){
				imageView.setImageResource(pointIcons[1]);
			}else{
				imageView.setImageResource(pointIcons[0]);
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	}
	
	private void loadMagazineArticles(String articleId){
		new ApiRequestTask(
				
				null,
				BrandRequests.magaDetail(articleId),
				new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						loadingBg.setVisibility(View.GONE);
						MagazineArticleBean bean = (MagazineArticleBean) result;
						// Needs a non-null bean with non-empty data; otherwise the loading
						// background only hides and no pages appear.
						if(bean != null && bean.getMagadetail2().getData().size()> 0){
							articles.addAll(bean.getMagadetail2().getData());
							
							try {
								// isfavor and like arrive as strings. A parse failure jumps to the
								// catch before the adapters are set, so no pages are shown.
								for(int i=0;i<articles.size();i++){
									int favorState = Integer.parseInt(articles.get(i).getIsfavor());
									favorStates.put(i, favorState);
									int likeCount = Integer.parseInt(articles.get(i).getLike());
									likeCounts.put(i, likeCount);
								}
								
								pagerAdapter = new ArticlePagerAdapter(articles);
								viewPager.setAdapter(pagerAdapter);
								// Selecting page 1 before attaching the listener shows the first
								// article without firing onPageSelected, so currentIndex stays 0.
								viewPager.setCurrentItem(1);
								viewPager.setOnPageChangeListener(new PageChangeListener());
								
								int num = articles.size();
								pointGrid.setNumColumns(num);
								pointAdapter = new PointAdapter(MagazineItemActivity.this, num);
								pointGrid.setAdapter(pointAdapter);
								
								LinearLayout.LayoutParams layoutParams =
										(LinearLayout.LayoutParams)pointGrid.getLayoutParams();
								// Width is 15 dp per dot plus 6 dp for each gap between dots: 4
								// dots at density 2 give 120 + 36 = 156 px, with a height of 30
								// px.
								layoutParams.width = Math.round(15*density*num)
										+ Math.round(6 * density * (num-1));
								layoutParams.height = (int)(15 * density);
								layoutParams.gravity = Gravity.CENTER_VERTICAL;
								pointGrid.setLayoutParams(layoutParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onError(int errorCode, String reason) {
						loadingBg.setVisibility(View.GONE);
					}
					
					@Override
					public void onFailure() {
						loadingBg.setVisibility(View.GONE);
					}
				}, MagazineArticleBean.class).load();
	}
}
