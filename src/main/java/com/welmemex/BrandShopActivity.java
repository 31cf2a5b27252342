/*
 * Shows one good's detail page and lets the user like it, comment on it and share it. onCreate
 * asks for the comment list and the good's info through ApiRequestTask callbacks. Only a
 * successful info reply fills goodInfo, builds the gallery, the dot strip, the buy button and the
 * like state, and then asks for similar goods. goodInfo stays null until then, and the gallery,
 * dot and similar adapters, the share listener and CountHandler all read it. Like and comment
 * replies reach CountHandler as messages 0, 1 and 2, which redraw the counters from the loaded
 * counts. Share taps go to Weibo, QQ zone or WeChat, and shareBitmap holds the thumbnail a WeChat
 * share sends.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.ChangeNotifier;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandGoodCommentListModel;
import com.welmemex.loopj.http.dao.BrandGoodFollowModel;
import com.welmemex.loopj.http.dao.BrandGoodInfoModel;
import com.welmemex.loopj.http.dao.BrandGoodPostComModel;
import com.welmemex.loopj.http.dao.SimilarGoodBean;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader2;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ShareLoginManager;
import com.welmemex.util.ToastUtils;
import com.welmemex.util.WeiboLogin;
import com.welmemex.util.WeiboTokenLoader;
import com.welmemex.view.CustomDialog;
import com.welmemex.widget.LoginDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandShopActivity extends Activity
{
	/**
	 * Created in ShareTask.onPreExecute and dismissed when that task ends or is cancelled.
	 */
	ProgressDialog progressDialog;
	Gallery gallery;
	GridView pointGrid;
	private RelativeLayout headLeft;
	private TextView topTitle;
	private CommentAdapter commentAdapter;
	private ImageButton shareButton;
	ImageButton likeButton;
	private Button sayButton;
	EditText sayBox;
	RelativeLayout loadingBg;
	TextView brandTitle,likeCount,commentCount;
	private ImageView loadImage;
	private AnimationDrawable loadAnim;
	/**
	 * Taken from the "brandgoodid" extra, or from the data URI's "id" query parameter when the
	 * intent carries a URI; every request this screen makes is keyed by it.
	 */
	String brandGoodId;
	/**
	 * Filled from the info reply, so it is null until that reply arrives; the location button
	 * passes it on as the "brandid" extra.
	 */
	String brandId;
	/**
	 * Null until the info request succeeds; adapters guard their counts with try/catch for that
	 * window, and the share listener returns early while it is null.
	 */
	BrandGoodInfoModel goodInfo;
	Button locationButton,onlineBuyButton;
	LinearLayout contentLayout;
	private LinearLayout likeLayout;
	/**
	 * Screen density factor used to turn dp-like sizes (8, 12, 40) into pixels.
	 */
	float density = 0;
	private LoginReceiver loginReceiver;
	private IntentFilter loginFilter;
	ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<String> picUrls = new ArrayList<String>();
	ArrayList<String> thumbUrls = new ArrayList<String>();
	ArrayList<String> shareUrls = new ArrayList<String>();
	ArrayList<String> cacheUrls = new ArrayList<String>();
	private ListView commentList;
	private boolean sharing = false;
	float screenWidth = 0;
	float screenHeight = 0;
	/**
	 * Side of one similar-good cell: a third of the screen width after 40 density units are taken
	 * off.
	 */
	int thumbSize = 0;
	PointAdapter pointAdapter;
	ImageLoader3 bitmapLoader;
	ImageLoader2 imageDisplayer;
	String goodUrl = "";
	YiMShowApplication app;
	TextView brandName;
	AppPreferences userPrefs;
	boolean fromBrand = false;
	/**
	 * Like state as loaded with the good info; CountHandler compares against it so the shown like
	 * count is always relative to the loaded count.
	 */
	boolean liked = false;
	RelativeLayout shareLayout;
	private LinearLayout weiboShareLayout, qzoneShareLayout, friendShareLayout, weixinShareLayout;
	private ImageView shareImage;
	ImageView weiboShareIcon, qzoneShareIcon;
	private ImageView weixinShareIcon, friendShareIcon;
	TextView weiboShareName, qzoneShareName;
	private TextView weixinShareName, friendShareName;

	// 微博分享
	private Weibo weiboAuth;
	SsoHandler weiboSsoHandler;
	WeiboLogin weiboHelper;

	// QQ空间分享
	ShareLoginManager tencentHelper;
	Tencent tencent;
	String openId;
	String expiresIn;
	String accessToken;
	/**
	 * True when a QQ token with a future expiry is stored (set in onResume) or right after a QQ
	 * login completes; decides whether a QQ zone tap shares or logs in.
	 */
	boolean qzoneBound = false;
	private IWXAPI wxApi;

	// 相似商品
	GridView similarGrid;
	SimilarAdapter similarAdapter;

	/**
	 * Dot images for the gallery position strip; PointAdapter.getView uses index 1 for the
	 * selected image and index 0 for the others.
	 */
	private Integer[] pointIcons =
	{ R.drawable.node01, R.drawable.node02 };
	/**
	 * Gallery position of the current image; written by the gallery selection listener and read by
	 * PointAdapter.
	 */
	int selectedPosition = 0;

	/**
	 * Filled once by the similar-goods reply and handed to SimilarAdapter by reference, so the
	 * adapter and click listener read the same list.
	 */
	ArrayList<SimilarGoodBean.goodRelated.data> similarGoods = new ArrayList<SimilarGoodBean.goodRelated.data>();

	/**
	 * Receives 0 after a comment is posted, 1 after a like and 2 after an unlike, and rewrites the
	 * counters on screen.
	 */
	CountHandler updateHandler;

	/**
	 * Thumbnail for WeChat shares, written by ShareTask and the friend-share thread and read later
	 * on the main thread; recycled in onDestroy if still live.
	 */
	Bitmap shareBitmap = null;
	String goodTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// WeChat registration failures are only logged; wxApi may then be null, which the install
		// check below allows for.
		try {
			this.wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
			this.wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_brandshop);
		app = (YiMShowApplication) this.getApplication();
		app.activityStack.add(this);
		userPrefs = new AppPreferences(this);
		tencentHelper = new ShareLoginManager(this);
		tencent = tencentHelper.getTencent();

		bitmapLoader = new ImageLoader3(this);
		imageDisplayer = new ImageLoader2(this);

		// Weibo SDK handle given to SsoHandler when a Weibo share is tapped without a valid
		// session.
		weiboAuth = Weibo.getInstance("WEIBO_APP_KEY_PLACEHOLDER", "http://www.sina.com");
		weiboHelper = new WeiboLogin(this);

		density = AppUtils.getDensity(this);
		screenWidth = AppUtils.getScreenWidth(this);
		screenHeight = AppUtils.getScreenHeight(this);
		// Example: screenWidth 720 and density 2 give round(720 - 80) = 640, and the integer
		// division 640 / 3 gives a 213-pixel cell.
		thumbSize = Math.round(screenWidth - 40 * density) / 3;

		loadingBg = (RelativeLayout) this.findViewById(R.id.brandshop_loading_bg);
		loadImage = (ImageView) this.findViewById(R.id.load_iv);
		// The load animation is only prepared here; it starts in onWindowFocusChanged, since an
		// AnimationDrawable started before the window has focus may not run.
		loadImage.setBackgroundResource(R.anim.load_anim);
		loadAnim = (AnimationDrawable) loadImage.getBackground();
		loadingBg.setVisibility(RelativeLayout.VISIBLE);
		// When a data URI is present its "id" parameter replaces the extra, even if the parameter
		// is absent, in which case brandGoodId becomes null.
		try {
			Intent intent = super.getIntent();
			brandGoodId = intent.getStringExtra("brandgoodid");
			fromBrand = intent.getBooleanExtra("from_brandactivity", false);
			Uri uri = intent.getData();
			if (uri != null && intent.getDataString() != null)
			{
				this.brandGoodId = uri.getQueryParameter("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		shareLayout = (RelativeLayout) this.findViewById(R.id.share_rlayout);
		qzoneShareLayout = (LinearLayout) this.findViewById(R.id.share_qqzone);
		weiboShareLayout = (LinearLayout) this.findViewById(R.id.share_weibo);
		weixinShareLayout = (LinearLayout) this.findViewById(R.id.share_weixin);
		friendShareLayout = (LinearLayout) this.findViewById(R.id.share_friend);
		shareImage = (ImageView) this.findViewById(R.id.img_to_share);

		weiboShareIcon = (ImageView) this.findViewById(R.id.share_weibo_img);
		qzoneShareIcon = (ImageView) this.findViewById(R.id.share_zone_img);
		weixinShareIcon = (ImageView) this.findViewById(R.id.share_weichat_img);
		friendShareIcon = (ImageView) this.findViewById(R.id.share_friend_img);

		weiboShareName = (TextView) this.findViewById(R.id.share_weibo_name);
		qzoneShareName = (TextView) this.findViewById(R.id.share_zone_name);
		weixinShareName = (TextView) this.findViewById(R.id.share_weichat_name);
		friendShareName = (TextView) this.findViewById(R.id.share_friend_name);
		similarGrid = (GridView) this.findViewById(R.id.similar_gridview);

		qzoneShareLayout.setOnClickListener(shareClickListener);
		weiboShareLayout.setOnClickListener(shareClickListener);
		weixinShareLayout.setOnClickListener(shareClickListener);
		friendShareLayout.setOnClickListener(shareClickListener);
		// The WeChat item takes its active icon and dark text only when WeChat is installed and
		// supports the API; otherwise it keeps the layout's look but stays clickable.
		if (wxApi != null)
		{
			if (wxApi.isWXAppInstalled())
			{
				if (wxApi.isWXAppSupportAPI())
				{
					this.weixinShareIcon.setImageResource(R.drawable.share_wechat_bind);
					this.weixinShareName.setTextColor(Color.parseColor("#4d4d4d"));
				}
			}
		}
		onlineBuyButton = (Button) this.findViewById(R.id.brand_onlinebuy);
		locationButton = (Button) this.findViewById(R.id.brand_location);
		gallery = (Gallery) this.findViewById(R.id.brand_gallery);
		brandTitle = (TextView) this.findViewById(R.id.shop_brand_name);
		// The gallery is made square, each side as wide as the screen, to match the square image
		// size requested in GalleryAdapter.
		android.widget.RelativeLayout.LayoutParams galleryParams = (android.widget.RelativeLayout.LayoutParams) gallery
				.getLayoutParams();
		galleryParams.width = (int) screenWidth;
		galleryParams.height = (int) screenWidth;
		gallery.setLayoutParams(galleryParams);
		pointGrid = (GridView) this.findViewById(R.id.brand_point_gridview);
		likeLayout = (LinearLayout) super.findViewById(R.id.brandsh_likelayout);
		commentCount = (TextView) super.findViewById(R.id.brandsh_comcount);
		likeCount = (TextView) super.findViewById(R.id.brandsh_likecount);
		headLeft = (RelativeLayout) super.findViewById(R.id.head_left);

		commentList = (ListView) this.findViewById(R.id.brandshop_list);
		sayBox = (EditText) this.findViewById(R.id.brandshop_say_box);
		sayButton = (Button) this.findViewById(R.id.brandshop_say_btn);
		topTitle = (TextView) this.findViewById(R.id.brandsh_toptitle);
		likeButton = (ImageButton) this.findViewById(R.id.brand_like);
		shareButton = (ImageButton) this.findViewById(R.id.brand_toshare);
		contentLayout = (LinearLayout) this.findViewById(R.id.tv);
		brandName = (TextView) this.findViewById(R.id.brand_name);

		// Listens for the Weibo and QQ login broadcasts while the activity lives; the receiver is
		// unregistered in onDestroy.
		loginReceiver = new LoginReceiver();
		loginFilter = new IntentFilter();
		loginFilter.addAction("WEIBO_LOGIN_SUCESS");
		loginFilter.addAction("QQ_LOGIN_SUCESS");
		registerReceiver(loginReceiver, loginFilter);

		// Opens the store page for goodUrl; the button is disabled when the info reply gives an
		// empty URL, and goodUrl is "" before that reply.
		onlineBuyButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", goodTitle);
				MobclickAgent.onEvent(BrandShopActivity.this, "goods_netshop", map);
				MobclickAgent.onEvent(BrandShopActivity.this, "goods_netshop", map);

				new EventLogTask("2", "goods_detail",
						"click_buy_online", System.currentTimeMillis() + "", "").start();
				Intent intent = new Intent(BrandShopActivity.this, TaoBaoStoreActivity.class);
				intent.putExtra("good_uri", goodUrl);
				startActivity(intent);

			}
		});

		likeButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(BrandShopActivity.this, "likeonclick");
				// A user type of "0" gets the login dialog instead of a like request.
				String userType = YiMShowApplication.getType();
				if (userType.equals("0"))
				{
					new LoginDialog(BrandShopActivity.this).show();
				} else
				{
					try {
						toggleLike(brandGoodId);
					} catch (Exception e) {
						System.err.println("follow error :" + e);
					}
				}
			}
		});
		headLeft.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				BrandShopActivity.this.finish();
			}
		});
		sayButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Only an empty box is rejected; text of spaces passes this check and is sent
				// trimmed, as an empty string.
				final String comContent = sayBox.getText().toString();
				if (null != comContent && !"".equals(comContent))
				{
					String content = comContent.trim();
					RequestParams params = BrandRequests.goodCommentPost(brandGoodId, content,
							"json");
					ResultCallback resultCallback = new ResultCallback()
					{
						@Override
						public void onSuccess(Object object)
						{
							BrandGoodPostComModel model = (BrandGoodPostComModel) object;
							// Only an errdes of "success" clears the box and bumps the comment
							// counter; the server's errdes is toasted either way and the list is
							// reloaded either way.
							if (model.getGoodCommentPost().getErrdes().equals("success"))
							{
								sayBox.setText("");
								updateHandler.sendEmptyMessage(0);
							}
							ToastUtils.showToast(BrandShopActivity.this, model.getGoodCommentPost()
									.getErrdes());
							try {
								BrandShopActivity.this.loadComments();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure()
						{

						}

						@Override
						public void onError(int code, String message)
						{
							ToastUtils.showToast(BrandShopActivity.this, message);
						}
					};
					ApiRequestTask task = new ApiRequestTask(
							null, params, resultCallback, BrandGoodPostComModel.class);
					task.load();
				} else
				{
					ToastUtils.showToast(getApplicationContext(), "Can not be empty!");
				}
			}
		});
		shareButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(BrandShopActivity.this, "share");
				// The share button toggles the share panel between shown and gone.
				if (shareLayout.getVisibility() == View.GONE)
				{
					shareLayout.setVisibility(View.VISIBLE);
				} else
				{
					shareLayout.setVisibility(View.GONE);
				}
			}
		});
		locationButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try {
					new EventLogTask("2", "goods_detail",
							"click_buy_close", System.currentTimeMillis() + "", "")
							.start();
					MobclickAgent.onEvent(BrandShopActivity.this, "shoplocation");
					Intent shopIntent = new Intent(BrandShopActivity.this,
							ShopLocationActivity.class);
					// brandId is null if the info reply has not arrived yet.
					shopIntent.putExtra("brandid", brandId);
					BrandShopActivity.this.startActivity(shopIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				new EventLogTask("2", "goods_detail",
						"lookzoomimage", System.currentTimeMillis() + "", "").start();
				// Gets every image id of the good so the zoom screen can page through them,
				// starting at the tapped position.
				String[] imageUrls = new String[goodInfo.getGoodInfo().getData().getShas().size()];
				for (int i = 0; i < imageUrls.length; i++)
				{
					imageUrls[i] = goodInfo.getGoodInfo().getData().getShas().get(i).getSha();
				}
				Intent intent = new Intent(BrandShopActivity.this, ZoomImageActivity.class);
				intent.putExtra("picurl", imageUrls);
				intent.putExtra("index", position);
				intent.putExtra("page_source", 2);
				startActivity(intent);
			}
		});

		gallery.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Records the new position and makes the dot strip redraw so the highlighted dot
				// follows the gallery.
				selectedPosition = position;
				if (pointAdapter != null)
				{
					pointAdapter.notifyDataSetInvalidated();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		similarGrid.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Opens another instance of this activity for the tapped similar good.
				String goodId = similarGoods.get(position).getId();
				String brandId = similarGoods.get(position).getBrandid();
				new EventLogTask("2", "goods_detail",
						"click_goods_similar", System.currentTimeMillis() + "", goodId)
						.start();
				Intent intent = new Intent(BrandShopActivity.this, BrandShopActivity.class);
				intent.putExtra("brandgoodid", goodId);
				intent.putExtra("brandid", brandId);
				startActivity(intent);
			}
		});

		// The comment list and the good info are requested independently, so either may arrive
		// first.
		loadComments();
		final RequestParams params = BrandRequests.goodInfo(this.brandGoodId, "json");
		ResultCallback resultCallback = new ResultCallback()
		{
			@Override
			public void onSuccess(Object object)
			{
				try {
					// Every step below runs inside one try; an exception anywhere skips the rest,
					// but the loading overlay is still hidden after the catch.
					goodInfo = (BrandGoodInfoModel) object;
					goodTitle = goodInfo.getGoodInfo().getData().getTitle().toString();
					String brandNameStr = goodInfo.getGoodInfo().getData().getBrandname();
					brandTitle.setText(goodTitle);
					brandName.setText(brandNameStr);
					commentCount.setText(goodInfo.getGoodInfo().getData().getCommentcount());
					likeCount.setText(goodInfo.getGoodInfo().getData().getLikecount());
					brandId = goodInfo.getGoodInfo().getData().getBrandid();
					// Only "0" and "1" change the button and liked; any other number leaves both
					// as they are, and a non-numeric value throws and skips the rest of the setup.
					switch (Integer.parseInt(goodInfo.getGoodInfo().getData().getIflike()))
					{
					case 0:
						likeButton.setBackgroundResource(R.drawable.brand_single_like);
						liked = false;
						break;
					case 1:
						likeButton.setBackgroundResource(R.drawable.brand_single_like_press);
						liked = true;
						break;
					}
					GalleryAdapter adapter = new GalleryAdapter();
					gallery.setAdapter(adapter);

					// point
					int pointCount = goodInfo.getGoodInfo().getData().getShas().size();
					pointGrid.setNumColumns(pointCount);
					pointAdapter = new PointAdapter(BrandShopActivity.this);
					pointGrid.setAdapter(pointAdapter);
					android.widget.LinearLayout.LayoutParams pointParams = (android.widget.LinearLayout.LayoutParams) pointGrid
							.getLayoutParams();
					// Width is one 8-unit dot per image plus one 8-unit gap between neighbours.
					// Example: 4 images at density 2 give 64 + round(16 * 3) = 112 pixels, with a
					// 24-pixel bottom margin.
					int pointWidth = Math.round(8 * density * pointCount);
					pointParams.width = Math.round(8 * density * (pointCount - 1)) + pointWidth;
					pointParams.bottomMargin = Math.round(12 * density);
					pointGrid.setLayoutParams(pointParams);

					goodUrl = goodInfo.getGoodInfo().getData().getGoodurl();
					// The price is appended to the buy label only when formatDecimal returns a
					// non-empty string.
					String price = AppUtils.formatDecimal(goodInfo.getGoodInfo().getData()
							.getPrice());
					if (!"".equals(price))
					{
						onlineBuyButton.setText(getResources().getString(R.string.online_buy)
								+ "  " + getResources().getString(R.string.yuan_sign) + price);
					}
					if (goodUrl.length() == 0)
					{
						onlineBuyButton.setEnabled(false);
					}
					// similar
					RequestParams params = BrandRequests.goodRelated(goodInfo.getGoodInfo()
							.getData().getId(), goodInfo.getGoodInfo().getData().getTag());
					ResultCallback resultCallback = new ResultCallback()
					{
						@Override
						public void onSuccess(Object t)
						{
							try {
								SimilarGoodBean bean = (SimilarGoodBean) t;
								if (bean != null && bean.getGoodRelated().getData().size() > 0)
								{
									similarGoods.addAll(bean.getGoodRelated().getData());
									// One column per similar good, so they lay out in a single row
									// of thumbSize cells.
									similarGrid.setNumColumns(bean.getGoodRelated().getData()
											.size());
									similarAdapter = new SimilarAdapter(similarGoods);
									similarGrid.setAdapter(similarAdapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(int code, String message)
						{
						}

						@Override
						public void onFailure()
						{
						}
					};
					ApiRequestTask task = new ApiRequestTask(null,
							params, resultCallback, SimilarGoodBean.class);
					task.load();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the setup above threw, so the overlay is always removed on
				// success.
				gallery.setSelection(0);
				loadingBg.setVisibility(RelativeLayout.GONE);
			}

			@Override
			public void onFailure()
			{
				loadingBg.setVisibility(RelativeLayout.GONE);
			}

			@Override
			public void onError(int code, String message)
			{
				loadingBg.setVisibility(RelativeLayout.GONE);
				ToastUtils.showToast(getApplicationContext(), "Error!");
			}
		};
		ApiRequestTask task = new ApiRequestTask(null,
				params, resultCallback, BrandGoodInfoModel.class);
		task.load();
		// Created after both requests are started; the like and comment callbacks send their count
		// messages here.
		this.updateHandler = new CountHandler();
	}

	@Override
	protected void onStart()
	{
		// Logs an "enter" event each time the page becomes visible, including on return from other
		// screens.
		new EventLogTask("1", "goods_detail", "enter",
				System.currentTimeMillis() + "", "").start();
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only replaces the stored intent; brandGoodId is read in onCreate alone, so the page
		// keeps showing the same good.
		this.setIntent(intent);
	}

	/**
	 * The server's reply, not the current button, decides the new state: data "1" means the good is
	 * now liked, anything else means it is not.
	 */
	protected final void toggleLike(String goodId)
	{
		final RequestParams params = BrandRequests.likeit(goodId, "json");
		ResultCallback resultCallback = new ResultCallback()
		{
			@Override
			public void onSuccess(Object object)
			{
				BrandGoodFollowModel model = (BrandGoodFollowModel) object;
				if ("1".equals(model.getLikeit().getData()))
				{
					new EventLogTask("2", "good_detail",
							"collect_good", System.currentTimeMillis() + "", "").start();
					likeButton.setBackgroundResource(R.drawable.brand_single_like_press);
					// Message 1 makes CountHandler show the loaded like count adjusted for a like.
					updateHandler.sendEmptyMessage(1);
					ToastUtils.showToast(getApplicationContext(), model.getLikeit().getErrdes());
					MobclickAgent.onEvent(BrandShopActivity.this, "brandshoplikesucess");
				} else
				{
					new EventLogTask("2", "good_detail",
							"cancel_good", System.currentTimeMillis() + "", "").start();
					likeButton.setBackgroundResource(R.drawable.brand_single_like);
					ToastUtils.showToast(getApplicationContext(), model.getLikeit().getErrdes());
					updateHandler.sendEmptyMessage(2);
				}
				// 发送收藏状态变化通知
				ChangeNotifier c = ChangeNotifier.getInstance();
				c.notifyObservers();
			}

			@Override
			public void onFailure()
			{
			}

			@Override
			public void onError(int code, String message)
			{
			}
		};
		ApiRequestTask task = new ApiRequestTask(null,
				params, resultCallback, BrandGoodFollowModel.class);
		task.load();
	}

	protected final void loadComments()
	{
		// Each call rebuilds the comment list from a fresh server reply; failures and errors leave
		// the current list as it is.
		final RequestParams params = BrandRequests.goodCommentList(this.brandGoodId, "json");
		ResultCallback resultCallback = new ResultCallback()
		{
			@Override
			public void onSuccess(Object object)
			{
				try {
					BrandGoodCommentListModel model = (BrandGoodCommentListModel) object;
					// A new adapter is set on each success instead of updating the old one, so the
					// list always holds exactly the latest reply.
					commentAdapter = new CommentAdapter(model);
					commentList.setAdapter(commentAdapter);
					AppUtils.setListViewHeightToContent(commentList);
					commentAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure()
			{
			}

			@Override
			public void onError(int code, String message)
			{
			}
		};
		ApiRequestTask task = new ApiRequestTask(
				null, params, resultCallback, BrandGoodCommentListModel.class);
		task.load();
	}

	public final class CommentAdapter extends BaseAdapter
	{
		/**
		 * The whole reply model; rows are read from getGoodCommentList().getData() on every call.
		 */
		BrandGoodCommentListModel comments;

		public CommentAdapter(BrandGoodCommentListModel listModel)
		{
			this.comments = listModel;
		}

		@Override
		public int getCount()
		{
			// Gives 0 for a null model or any missing level in the reply chain instead of
			// throwing.
			int count = 0;
			try {
				if (comments != null)
				{
					count = comments.getGoodCommentList().getData().size();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return this.comments.getGoodCommentList().getData().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated only when none is recycled; a recycled one carries its holder
			// in its tag.
			CommentHolder holder = new CommentHolder();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(BrandShopActivity.this.getApplicationContext())
						.inflate(R.layout.comment_brand_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.brandimage);
				holder.name = (TextView) convertView.findViewById(R.id.brandsh_comitem_name);
				holder.content = (TextView) convertView.findViewById(R.id.brandsh_comitem_content);
				convertView.setTag(holder);
			} else
			{
				holder = (CommentHolder) convertView.getTag();
			}
			try {
				holder.name.setText(this.comments.getGoodCommentList().getData().get(position)
						.getUname());
				holder.content.setText(this.comments.getGoodCommentList().getData().get(position)
						.getContent());
				String imgid = this.comments.getGoodCommentList().getData().get(position)
						.getHead_pic();
				// Avatar URL is the thumbnail base followed directly by the commenter's head_pic
				// id.
				String pictureUrl = new StringBuilder(UrlConfig.thumbPicUrl).append(imgid)
						.toString();
				imageDisplayer.displayImage(pictureUrl, holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds one gallery cell's image and its loading spinner, kept in the cell's tag.
	 */
	public static final class GalleryHolder
	{
		public ImageView image;
		public ImageView loadingIcon;
	}

	public final class GalleryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			try {
				// Gives 0 while goodInfo is null; the adapter is only set after the info reply, so
				// the gallery fills then.
				count = goodInfo.getGoodInfo().getData().getShas().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			GalleryHolder holder = new GalleryHolder();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(BrandShopActivity.this.getApplicationContext())
						.inflate(R.layout.single_brand_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.brandimage);
				holder.loadingIcon = (ImageView) convertView.findViewById(R.id.load_iv);
				holder.loadingIcon.setBackgroundResource(R.anim.img_load_anim);
				final AnimationDrawable animationDrawable = (AnimationDrawable) holder.loadingIcon
						.getBackground();
				// The spinner is started through post so it runs once the view is attached.
				holder.loadingIcon.post(new Runnable()
				{
					@Override
					public void run()
					{
						animationDrawable.start();
					}
				});

				// The position tag is set only when a cell is first built; galleryImageHandler
				// finds a cell's image by this tag.
				holder.image.setTag(position);
				convertView.setTag(holder);
			} else
			{
				holder = (GalleryHolder) convertView.getTag();
			}
			String imgid = goodInfo.getGoodInfo().getData().getShas().get(position).getSha();
			// screenWidth is a float, so the size is appended with a decimal, e.g. 720f gives
			// "&w=720.0&h=720.0&c=1".
			String pictureUrl = new StringBuilder(UrlConfig.thumbPicUrl).append(imgid)
					.append("&w=" + screenWidth + "&h=" + screenWidth + "&c=1").toString();
			imageDisplayer.displayImage(pictureUrl, holder.image);
			return convertView;
		}
	}

	public static final class CommentHolder
	{
		public ImageView image;
		public TextView name;
		public TextView content;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Starts the page loading animation on every focus change, gained or lost.
		loadAnim.start();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Expects what 1 with arg1 holding a gallery position tag and obj a Bitmap, and sets that
	 * bitmap on the image tagged with the position; failures such as no matching view are only
	 * logged.
	 */
	private Handler galleryImageHandler = new Handler()
	{
		public final void handleMessage(Message msg)
		{
			try {
				switch (msg.what)
				{
				case 1:
					int position = msg.arg1;
					Bitmap newBitmap = (Bitmap) msg.obj;
					ImageView iv = (ImageView) gallery.findViewWithTag(position);
					iv.setImageBitmap(newBitmap);
					iv.invalidate();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Same contract as galleryImageHandler, but looks the tag up in the comment list.
	 */
	private Handler commentImageHandler = new Handler()
	{
		public final void handleMessage(Message msg)
		{
			try {
				switch (msg.what)
				{
				case 1:
					int position = msg.arg1;
					Bitmap newBitmap = (Bitmap) msg.obj;
					ImageView iv = (ImageView) commentList.findViewWithTag(position);
					iv.setImageBitmap(newBitmap);
					iv.invalidate();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	final class PointAdapter extends BaseAdapter
	{

		private Context context;

		public PointAdapter(Context context)
		{

			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Same count as the gallery, so each image has one dot.
			int count = 0;
			try {
				count = goodInfo.getGoodInfo().getData().getShas().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			int index = (position == selectedPosition) ? 0 : 1;
			return pointIcons[index];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// A new ImageView is made for every call, so recycled views are never reused here.
			ImageView imageView = new ImageView(this.context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			if (position == selectedPosition)
			{
				imageView.setImageResource(pointIcons[1]);
			} else
			{
				imageView.setImageResource(pointIcons[0]);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}

	}

	/**
	 * Handles the Tencent login started from the QQ zone share item and stores the returned token.
	 */
	private final class QqAuthListener implements IUiListener
	{
		String shareTitle;
		String shareImage;

		public QqAuthListener(String shareTitle, String shareImage)
		{
			this.shareTitle = shareTitle;
			this.shareImage = shareImage;
		}

		@Override
		public void onComplete(JSONObject values)
		{
			try {
				// Any missing key throws JSONException, which skips all the saves below, but the
				// item is still marked bound afterwards.
				openId = values.getString("openid");
				expiresIn = values.getString("expires_in");
				accessToken = values.getString("access_token");
				long expireTime = 0;
				try {
					long currentTime = System.currentTimeMillis();
					// expires_in is in seconds and is turned into an absolute time in
					// milliseconds. Example: "7200" stores now + 7,200,000; a value that does not
					// parse leaves 0, which onResume treats as expired.
					long expiresInt = Long.parseLong(expiresIn) * 1000;
					expireTime = currentTime + expiresInt;
				} catch (Exception e) {
					e.printStackTrace();
				}
				userPrefs.setQqzoneBind(true);
				userPrefs.setTencentOpenid(openId);
				userPrefs.setTencentAccessToken(accessToken);
				userPrefs.setTencentExpiresIn(expireTime + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			qzoneBound = true;
			qzoneShareIcon.setImageResource(R.drawable.share_zone_bind);
			qzoneShareName.setTextColor(Color.parseColor("#4d4d4d"));

			// A user with type "" or "0" is also logged in to the app with this QQ identity, as
			// type "3".
			if (YiMShowApplication.getType().equals("")
					|| YiMShowApplication.getType().equals("0"))
				tencentHelper.loginAndSaveUser("3", "", "", openId, accessToken, "", "json");
		}

		@Override
		public void onError(UiError e)
		{
			Toast.makeText(BrandShopActivity.this, "登录错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel()
		{
			Toast.makeText(BrandShopActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享按钮监听
	 */
	private OnClickListener shareClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The share handler requires goodInfo to be loaded and to hold at least one image, so a
			// tap before that does nothing. It always shares the first image.
			if (goodInfo == null || goodInfo.getGoodInfo().getData().getShas() == null
					|| goodInfo.getGoodInfo().getData().getShas().isEmpty())
			{
				return;
			}
			final String picUrl = goodInfo.getGoodInfo().getData().getShas().get(0).getSha();
			final String shareTitle = goodInfo.getGoodInfo().getData().getTitle() + " "
					+ goodInfo.getGoodInfo().getData().getIntroduce();
			final String goodId = goodInfo.getGoodInfo().getData().getId();
			switch (v.getId())
			{
			case R.id.share_qqzone:
				// qq zone
				if (qzoneBound)
				{
					if (userPrefs.isQqzoneBind())
					{
						// qqzone
						Intent intent = new Intent(BrandShopActivity.this,
								ShareToWeiboActivity.class);
						intent.putExtra("title", shareTitle);
						intent.putExtra("shareTo", 2);
						intent.putExtra("picurl", picUrl);
						intent.putExtra("comefrom", "BrandShopActivity");
						startActivity(intent);
					} else
					{
						// A usable token without the bind preference asks first; confirming only
						// turns on the QQ zone bind flag and restyles its item, and the user must
						// tap again to share.
						CustomDialog.Builder builder = new CustomDialog.Builder(
								BrandShopActivity.this);
						builder.setTitle("提示");
						builder.setMessage("您未绑定QQ空间，是否立即绑定?");
						builder.setCancelButton("取消",
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.cancel();
									}
								});
						builder.setConfirmButton("确定",
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										boolean hasQq = false;
										if (hasQq)
										{
											userPrefs.setWeiboBind(true);
											weiboShareIcon
													.setImageResource(R.drawable.weibo_bind);
											weiboShareName.setTextColor(Color
													.parseColor("#4d4d4d"));
										} else
										{
											userPrefs.setQqzoneBind(true);
											qzoneShareIcon
													.setImageResource(R.drawable.share_zone_bind);
											qzoneShareName.setTextColor(Color
													.parseColor("#4d4d4d"));
										}
										dialog.cancel();
									}
								});
						builder.create().show();
					}
				} else
				{
					// Without a usable token, logs in to QQ asking for basic user info and share
					// rights; QqAuthListener stores the result.
					tencent.login(BrandShopActivity.this,
							"get_simple_userinfo,add_share",
							new QqAuthListener(shareTitle, picUrl));
				}
				break;
			case R.id.share_weibo:
				// weibo
				if (WeiboTokenLoader.loadToken(getApplicationContext()).isSessionValid())
				{
					if (userPrefs.isWeiboBind())
					{
						try {
							new EventLogTask("2", "good_detail",
									"share2weibo", System.currentTimeMillis() + "", "")
									.start();
							Intent intent = new Intent(BrandShopActivity.this,
									ShareToWeiboActivity.class);
							intent.putExtra("title", shareTitle);
							intent.putExtra("shareTo", 1);
							intent.putExtra("picurl", picUrl);
							intent.putExtra("comefrom", "BrandShopActivity");
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
					{
						CustomDialog.Builder builder = new CustomDialog.Builder(BrandShopActivity.this);
						builder.setTitle("提示");
						builder.setMessage("您未绑定新浪微博，是否立即绑定?");
						builder.setCancelButton("取消",
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.cancel();
									}
								});
						// Confirming only turns on the Weibo bind flag and restyles its item; no
						// share starts.
						builder.setConfirmButton("确定",
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										boolean hasWeibo = true;
										if (hasWeibo)
										{
											userPrefs.setWeiboBind(true);
											weiboShareIcon
													.setImageResource(R.drawable.weibo_bind);
											weiboShareName.setTextColor(Color
													.parseColor("#4d4d4d"));
										} else
										{
											userPrefs.setQqzoneBind(true);
											qzoneShareIcon
													.setImageResource(R.drawable.share_zone_bind);
											qzoneShareName.setTextColor(Color
													.parseColor("#4d4d4d"));
										}
										dialog.cancel();
									}
								});
						builder.create().show();
					}
				} else
				{
					// Without a valid session, starts Weibo SSO login; its result comes back
					// through onActivityResult.
					weiboSsoHandler = new SsoHandler(BrandShopActivity.this, weiboAuth);
					weiboSsoHandler.authorize(weiboHelper.getAuthListener());
				}
				break;
			case R.id.share_weixin:
				// weixin
				try
				{
					// ShareTask loads the thumbnail in the background and then sends the good's
					// page as a WeChat webpage message.
					new EventLogTask("2", "good_detail",
							"share2weixin", System.currentTimeMillis() + "", "")
							.start();
					// The good's id builds the page URL. ShareTask appends "&w=120&h=120" to this
					// 80x80 image URL, so the request ends "&w=80&h=80&c=1&w=120&h=120".
					new ShareTask("看看这个怎么样？", shareTitle,
							"http://a.shop.example/goods/" + goodId + ".html").execute(new String[] {
							UrlConfig.thumbPicUrl + picUrl + "&w=80&h=80&c=1"
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.share_friend:
				// friend
				try {
					try {
						// Loads the 120x120 thumbnail off the main thread, then posts what 1 with
						// arg1 1 and a 480x480 image URL to shareHandler; any failure posts what 0
						// instead.
						new Thread()
						{
							public void run()
							{
								try {
									shareBitmap = bitmapLoader.loadBitmap(new StringBuilder(UrlConfig.thumbPicUrl).append(picUrl)
											.append("&w=120&h=120").toString());
									Message msg = new Message();
									msg.obj = new StringBuilder(UrlConfig.thumbPicUrl).append(picUrl).append("&w=480&h=480")
											.toString();
									msg.what = 1;
									msg.arg1 = 1;
									shareHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									shareHandler.sendEmptyMessage(0);
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("share to wx er:" + e);
				}
				break;
			}
		}
	};

	Handler shareHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try {
				// what 1 sends the image at the URL in obj, with shareBitmap scaled to 150x150 as
				// its thumbnail; any other what shows an error toast.
				if (msg.what == 1)
				{
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageUrl = (String) msg.obj;
					WXMediaMessage msgWx = new WXMediaMessage();
					msgWx.mediaObject = imgObj;
					shareBitmap = Bitmap.createScaledBitmap(shareBitmap, 150, 150, true);
					msgWx.thumbData = BitmapUtils.toPngBytes(shareBitmap, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = appendTimestamp("img");
					req.message = msgWx;
					try {
						// arg1 is copied into the WeChat scene; the friend item always sends 1,
						// and other values leave the request's default scene.
						switch (msg.arg1)
						{
						case 0:
							req.scene = 0;
							break;
						case 1:
							req.scene = 1;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					wxApi.sendReq(req);
				} else
				{
					ToastUtils.showToast(getApplicationContext(), "WX e");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Makes a transaction id from a prefix and the current milliseconds, e.g. "img" followed by
	 * the millisecond digits; a null prefix gives the digits alone.
	 */
	public static String appendTimestamp(String prefix)
	{
		return prefix == null ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(prefix).append(System.currentTimeMillis()).toString();
	}

	@Override
	protected void onDestroy()
	{
		// All cleanup is in one try, so if a step throws, the steps after it are skipped.
		super.onDestroy();
		try {
			unregisterReceiver(loginReceiver);
			this.galleryImageHandler.removeCallbacksAndMessages(null);
			this.app.activityStack.remove(this);
			// The loaders are released and nulled; nothing here may use them after this point.
			this.bitmapLoader.recycle();
			this.bitmapLoader = null;
			this.weiboHelper = null;
			this.imageDisplayer.recycleBitmaps();
			this.imageDisplayer = null;
			if (null != shareBitmap && !shareBitmap.isRecycled())
			{
				shareBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw AsyncTask: the params array holds one image URL string, and the result is an Integer
	 * status.
	 */
	final class ShareTask extends AsyncTask
	{
		String title = "";
		String description = "";
		String url = "";

		public ShareTask(String title, String description, String url)
		{
			this.title = title;
			this.description = description;
			this.url = url;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(BrandShopActivity.this, null, "正在加载");
			progressDialog.setCancelable(true);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			String shareImage = ((String[]) params)[0];
			// Fetches the thumbnail at 120x120 by appending size parameters to the given URL; 0
			// means a bitmap was loaded and -1 means none was.
			shareBitmap = bitmapLoader.loadBitmap(new StringBuilder(shareImage).append("&w=120&h=120")
					.toString());
			return shareBitmap != null ? 0 : -1;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			// Only status 0 sends the webpage message; -1 just closes the dialog, so a failed load
			// shares nothing.
			switch (((Integer) result).intValue())
			{
			case 0:
				Toast.makeText(BrandShopActivity.this, "shareToWeixin" , Toast.LENGTH_SHORT).show();
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				msg.thumbData = BitmapUtils.toPngBytes(shareBitmap, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A fresh timestamped transaction id lets each send be told apart.
				req.transaction = appendTimestamp("brandshop");
				req.message = msg;
				wxApi.sendReq(req);
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Counts are always computed from goodInfo's loaded values, not from the text on screen; a
	 * count that is missing or not a number leaves the text unchanged.
	 */
	final class CountHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0: // 添加评论
				int commentCount = -1;
				try {
					commentCount = Integer.parseInt(goodInfo.getGoodInfo().getData()
							.getCommentcount());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (commentCount != -1)
				{
					// Example: a loaded count of "5" shows 6 after a comment is posted.
					commentCount += 1;
					BrandShopActivity.this.commentCount.setText(commentCount + "");
				}
				break;

			case 1: // 添加收藏
				int likeCountInt = -1;
				try {
					likeCountInt = Integer
							.parseInt(goodInfo.getGoodInfo().getData().getLikecount());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (likeCountInt != -1)
				{
					// If the good was already liked when loaded, the loaded count includes this
					// like. Example: count 10 with liked false shows 11; with liked true it shows
					// 10.
					if (liked)
						BrandShopActivity.this.likeCount.setText(likeCountInt + "");
					else
					{
						likeCountInt += 1;
						BrandShopActivity.this.likeCount.setText(likeCountInt + "");
					}
				}
				break;
			case 2:// 取消收藏
				int noLikeCount = -1;
				try {
					noLikeCount = Integer
							.parseInt(goodInfo.getGoodInfo().getData().getLikecount());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (noLikeCount != -1)
				{
					// Example: count 10 with liked true shows 9 after an unlike; with liked false
					// it shows 10, since the loaded count never included it.
					if (liked)
					{
						noLikeCount -= 1;
						BrandShopActivity.this.likeCount.setText(noLikeCount + "");
					} else
						BrandShopActivity.this.likeCount.setText(noLikeCount + "");
				}
				break;
			}
		}
	}

	private final class LoginReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// After a Weibo login broadcast, the Weibo item is restyled from the stored token:
			// bound look if the session is valid, grey otherwise.
			if ("WEIBO_LOGIN_SUCESS".equals(intent.getAction()))
			{
				if (WeiboTokenLoader.loadToken(BrandShopActivity.this).isSessionValid())
				{
					weiboShareIcon.setImageResource(R.drawable.weibo_bind);
					weiboShareName.setTextColor(Color.parseColor("#4d4d4d"));
				} else
				{
					weiboShareIcon.setImageResource(R.drawable.share_weibo);
					weiboShareName.setTextColor(Color.parseColor("#dfdfdf"));
				}
			}
			if ("QQ_LOGIN_SUCESS".equals(intent.getAction()))
			{

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login results to the Weibo SSO handler, which exists only after a Weibo SSO
		// login was started here, and to the Tencent SDK.
		if (weiboSsoHandler != null)
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		if (tencent != null)
			tencent.onActivityResult(requestCode, resultCode, data);
	}

	final class SimilarAdapter extends BaseAdapter
	{
		List<SimilarGoodBean.goodRelated.data> goods;

		public SimilarAdapter(ArrayList<SimilarGoodBean.goodRelated.data> similarGoods)
		{
			this.goods = similarGoods;
		}

		@Override
		public int getCount()
		{
			// Counts the shared similarGoods list directly.
			return this.goods.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.goods.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SimilarHolder holder = new SimilarHolder();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(BrandShopActivity.this).inflate(
						R.layout.similar_gridview_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.similar_gridview_image);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.similar_gridview_rl);
				// Each cell container is sized to a thumbSize square so the row of similar goods
				// fits the width set in onCreate.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.container
						.getLayoutParams();
				params.width = thumbSize;
				params.height = thumbSize;
				holder.container.setLayoutParams(params);
				convertView.setTag(holder);
			} else
			{
				holder = (SimilarHolder) convertView.getTag();
			}
			// The requested image matches the cell, e.g. a thumbSize of 213 appends
			// "&w=213&h=213&c=1".
			String pictureUrl = new StringBuilder(UrlConfig.thumbPicUrl).append(
					this.goods.get(position).getImgurl()).append("&w=" + thumbSize + "&h=" + thumbSize + "&c=1").toString();
			imageDisplayer.displayImage(pictureUrl, holder.image);
			return convertView;
		}
	}

	/**
	 * Holds one similar-good cell's image and container, kept in the cell's tag.
	 */
	final class SimilarHolder
	{
		private ImageView image;
		private RelativeLayout container;
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this) ;
        // Rechecked on every resume so bindings made on other screens show here; the bound look
        // needs both a valid session and the bind preference.
        if(WeiboTokenLoader.loadToken(this).isSessionValid() && userPrefs.isWeiboBind()){
        	this.weiboShareIcon.setImageResource(R.drawable.weibo_bind);
			this.weiboShareName.setTextColor(Color.parseColor("#4d4d4d"));
		} else{
			this.weiboShareIcon.setImageResource(R.drawable.share_weibo);
			this.weiboShareName.setTextColor(Color.parseColor("#dfdfdf"));
		}
        
        openId = userPrefs.getTencentOpenid();
		accessToken = userPrefs.getTencentAccessToken();
		expiresIn = userPrefs.getTencentExpiresIn();
		// A QQ token counts only if openid, token and expiry are all non-empty and the stored
		// expiry in milliseconds is later than now; an expiry of "0" makes it false.
		qzoneBound = !openId.equals("") && !accessToken.equals("") && !expiresIn.equals("") && Long.parseLong(expiresIn) > System.currentTimeMillis();
		// The bound look also needs the QQ zone bind preference, while qzoneBound alone decides
		// whether a tap logs in.
		if(qzoneBound && userPrefs.isQqzoneBind()){
			this.qzoneShareIcon.setImageResource(R.drawable.share_zone_bind);
			this.qzoneShareName.setTextColor(Color.parseColor("#4d4d4d"));
		} else{
			this.qzoneShareIcon.setImageResource(R.drawable.share_zone);
			this.qzoneShareName.setTextColor(Color.parseColor("#dfdfdf"));
		}
    }  
	
    @Override  
    public void onPause() {  
        super.onPause();  
        // Pairs with MobclickAgent.onResume so analytics records the time spent on this page.
        MobclickAgent.onPause(this) ;  
    } 
}
