/*
 * Shows brands in two swipeable pages: a grid of hot brands and a paged list of all brands, each
 * row with a follow button. onCreate builds both pages into a ViewPager and sends one hot-list
 * request. Its reply fills the grid and also loads the first batch of all brands into
 * brandAllList. Later list pages come from pull-to-refresh through loadBrandPage, and follow taps
 * go through followBrand. brandAllList is the one backing list for the list adapter, the row click
 * handler and the follow reply, which marks a row by its position. Tab taps move the pager, and
 * PageChangeListener slides the cursor image and swaps the tab colours.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.BrandDatabase;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.ObserverRegistry;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandAllData;
import com.welmemex.loopj.http.dao.BrandAllListModel;
import com.welmemex.loopj.http.dao.BrandFollowModel;
import com.welmemex.loopj.http.dao.BrandHotListModel;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader2;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.LoginDialog;
import com.welmemex.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both pull listeners so the list page's PullToRefreshView calls onHeaderRefresh and
 * onFooterRefresh on this activity.
 */
public class BrandSearchActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Horizontal offset put into the cursor image's matrix in onCreate; it is set to 0 there, so
	 * the cursor starts under the first tab.
	 */
	private int cursorX = 0;
	/**
	 * Index of the last selected page (0 is the hot grid, 1 the full list). PageChangeListener
	 * reads it to choose which way the cursor slides.
	 */
	private int currentPage = 0;
	private ImageView cursorImage;
	private ViewPager pager;
	private TextView hotTabText, allTabText;
	private TabPagerAdapter pagerAdapter;
	private List<View> pageViews;
	RelativeLayout gridLoadingLayout;
	private RelativeLayout listLoadingLayout, menuLayout;

	ListView listView;
	GridView hotGridView;
	BrandAllAdapter brandAllAdapter;
	ImageLoader2 imageLoader;
	ImageLoader3 requestManager;
	BrandHotListModel hotBrandModel;
	YiMShowApplication app;
	private ProgressDialog followProgress;
	/**
	 * Page number last asked for by loadBrandPage. Its success handler clears the list only when
	 * this is 1, and onFooterRefresh counts up from it.
	 */
	private int listPage = 1;
	/**
	 * The single list behind every BrandAllAdapter and the row click handler. Replies append to it
	 * or clear it, and followBrand changes entries in it by position.
	 */
	ArrayList<BrandAllData> brandAllList = new ArrayList<BrandAllData>();
	private ImageView loadingImage;
	AnimationDrawable loadingAnimation;
	private ImageButton searchButton;
	private BrandDatabase brandDatabase;
	/**
	 * Holds the time of the last successful hot-list load, written through setUpdateBrandTime.
	 */
	AppPreferences cacheTimer;
	private PullToRefreshView refreshView;
	/**
	 * First visible list row, updated on every scroll and restored after loadBrandPage swaps in a
	 * new adapter.
	 */
	int listScrollPosition = 0;

	/**
	 * Pixel width of one hot-grid cell, set in onCreate. BrandHotAdapter uses it for the cell size
	 * and for the logo size in the request.
	 */
	int itemWidth = 0;
	float density = 0;
	float availableWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Slide-in transition; finishing uses the matching push_right pair.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.right);
		app = (YiMShowApplication) getApplication();
		// Registered in the application's activityStack; onDestroy removes it.
		app.activityStack.add(BrandSearchActivity.this);

		cacheTimer = new AppPreferences(BrandSearchActivity.this);

		density = AppUtils.getDensity(BrandSearchActivity.this);
		availableWidth = AppUtils.getScreenWidth(BrandSearchActivity.this);

		// Takes a 40dp margin off the screen width and splits the rest three ways. For example, a
		// 1080px screen at density 3 gives (1080 - 120) / 3 = 320px.
		itemWidth = Math.round((availableWidth - ((20 + 20) * density)) / 3);

		requestManager = new ImageLoader3(BrandSearchActivity.this);
		imageLoader = new ImageLoader2(BrandSearchActivity.this);
		brandDatabase = new BrandDatabase(BrandSearchActivity.this);

		cursorImage = ((ImageView) findViewById(R.id.cursor));

		// 获取图片宽度
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.lead)
				.getWidth();
		
		// The full screen pixel width goes into pixelWidth, and PageChangeListener halves it to
		// get the cursor's travel.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		pixelWidth = dm.widthPixels;
		cursorX = 0;

		// Moves the cursor image by cursorX before any page change animates it.
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorX, 0);
		cursorImage.setImageMatrix(matrix);
		hotTabText = ((TextView) super.findViewById(R.id.text1));
		allTabText = ((TextView) super.findViewById(R.id.text2));
		// Dark gray marks the selected tab and black the other; onPageSelected swaps these two
		// colours.
		hotTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.dark_gray));
		allTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.black));
		
		hotTabText.setOnClickListener(new TabClickListener(0));
		allTabText.setOnClickListener(new TabClickListener(1));
		pager = ((ViewPager) findViewById(R.id.hot_vPager));

		LayoutInflater inflater = getLayoutInflater();
		// Both page layouts are inflated without a parent, and TabPagerAdapter adds them to the
		// pager when asked.
		View gridItem = inflater
				.inflate(R.layout.activity_search_r_grid, null);
		View listItem = inflater
				.inflate(R.layout.activity_search_r_list, null);

		// The loading frames come from load_anim, and onWindowFocusChanged starts them rather than
		// onCreate.
		loadingImage = ((ImageView) gridItem.findViewById(R.id.load_iv));
		loadingImage.setBackgroundResource(R.anim.load_anim);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

		gridLoadingLayout = ((RelativeLayout) gridItem
				.findViewById(R.id.search_gridview_loading));
		listLoadingLayout = ((RelativeLayout) listItem
				.findViewById(R.id.search_listview_loading));

		listView = ((ListView) listItem.findViewById(R.id.list));
		// Pulling the list down reloads page 1, pulling it up loads the next page.
		refreshView = ((PullToRefreshView) listItem.findViewById(R.id.brand_pulltorefresh));
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		hotGridView = ((GridView) gridItem.findViewById(R.id.gridview));

		// The order here fixes the page indices: 0 is the grid and 1 is the list. TabClickListener
		// and onPageSelected depend on these indices.
		pageViews = new ArrayList<View>();
		pageViews.add(gridItem);
		pageViews.add(listItem);

		pagerAdapter = new TabPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// The listener is built after pixelWidth is set, because its halfWidth field reads
		// pixelWidth at construction.
		pager.setOnPageChangeListener(new PageChangeListener());
		searchButton = ((ImageButton) findViewById(R.id.editimage));
		menuLayout = ((RelativeLayout) findViewById(R.id.showmenu));

		// The adapter holds brandAllList itself, so addAll followed by notifyDataSetChanged shows
		// new rows without a new adapter.
		brandAllAdapter = new BrandAllAdapter(BrandSearchActivity.this,
				brandAllList);
		listView.setAdapter(brandAllAdapter);

		try {

			// Without a connection, no hot request is sent and only a warning toast shows, so both
			// pages start empty.
			if (AppUtils.isNetworkConnected(BrandSearchActivity.this)) {

				gridLoadingLayout.setVisibility(View.VISIBLE);

				RequestParams params = BrandRequests.brandHotList("json");

				ResultCallback callBack = new ResultCallback() {

					@Override
					public void onSuccess(Object response) {

						gridLoadingLayout.setVisibility(View.GONE);
						// The timestamp is stored only when a reply arrives, and before the reply
						// is parsed.
						cacheTimer.setUpdateBrandTime(System.currentTimeMillis());
						try {
							BrandHotListModel hotModel = (BrandHotListModel) response;
							// This walks the hot data chain so that a reply missing it throws into
							// the catch before any grid adapter is set. The string itself is
							// discarded.
							hotModel.getBrandHot().getData().toString();

							BrandHotAdapter adapter = new BrandHotAdapter(
									BrandSearchActivity.this, hotModel);
							hotGridView.setAdapter(adapter);

							// Kept for the grid click handler, which indexes the hot data by the
							// tapped position.
							hotBrandModel = hotModel;

							// The hot-list reply also carries the first batch of all brands.
							// listPage stays 1, so the first footer refresh asks for page 2.
							brandAllList.addAll(hotModel.getBrandAll()
									.getData());
							brandAllAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failure and error only hide the spinner, so the grid stays empty.
					@Override
					public void onFailure() {
						gridLoadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onError(int statusCode, String content) {
						gridLoadingLayout.setVisibility(View.GONE);
					}

				};

				ApiRequestTask task = new ApiRequestTask(null, params,
						callBack, BrandHotListModel.class);
				task.load();

			} else {
				Toast.makeText(BrandSearchActivity.this,
						"当前网络不可用，请检查是否开启网络功能", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The menu area works as a back button, with the same exit animation as the back key in
		// onKeyDown.
		menuLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Logs the tap with the current time in milliseconds and the brand id of the
					// tapped row.
					new EventLogTask(
							"2",
							"search_brand",
							"click_brand_all",
							String.valueOf(System.currentTimeMillis()),
							brandAllList.get(position).getBrandid()).start();

					Intent intent;
					// BrandActivity receives the brand's id, logo, name and colour as the extras
					// brandid, brandlogo, name and brandcolor.
					intent = new Intent(BrandSearchActivity.this,
							BrandActivity.class);
					intent.putExtra("brandid", brandAllList.get(position)
							.getBrandid());
					intent.putExtra("brandlogo", brandAllList.get(position)
							.getBrand_logo());
					intent.putExtra("name", brandAllList.get(position)
							.getName());
					intent.putExtra("brandcolor", brandAllList.get(position)
							.getColor());
					startActivity(intent);

					// The analytics event carries type as "brandid/" followed by the id, plus the
					// brand name.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(
							"type",
							"brandid/"
									+ brandAllList.get(position).getBrandid());
					params.put("name", brandAllList.get(position).getName());
					MobclickAgent.onEvent(BrandSearchActivity.this, "allbrand", params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		// Only onScroll matters here: it records the first visible row for loadBrandPage to
		// restore.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public final void onScrollStateChanged(AbsListView view, int scrollState) {}

			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listScrollPosition = firstVisibleItem;
			}
		});  

		hotGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The grid position indexes the hot data directly. hotBrandModel is set in
						// the same reply that gives the grid its adapter, so it exists by the time
						// a cell can be tapped.
						try {
							// 点击热门品牌

							new EventLogTask(
									"2",
									"search_brand",
									"click_brand_hot",
									String.valueOf(System.currentTimeMillis()),
									hotBrandModel.getBrandHot().getData()
											.get(position).getBrandid()).start();

							Intent intent;
							intent = new Intent(BrandSearchActivity.this,
									BrandActivity.class);
							intent.putExtra("brandid", hotBrandModel
									.getBrandHot().getData().get(position)
									.getBrandid());
							intent.putExtra("brandlogo", hotBrandModel
									.getBrandHot().getData().get(position)
									.getBrand_logo());
							intent.putExtra("name", hotBrandModel.getBrandHot()
									.getData().get(position).getName());
							intent.putExtra("brandcolor", hotBrandModel
									.getBrandHot().getData().get(position)
									.getColor());
							startActivity(intent);

							HashMap<String, String> params = new HashMap<String, String>();
							params.put(
									"type",
									"brandid/"
											+ hotBrandModel.getBrandHot()
													.getData().get(position)
													.getBrandid());
							params.put("name", hotBrandModel.getBrandHot()
									.getData().get(position).getName());
							MobclickAgent.onEvent(BrandSearchActivity.this, "hotlogo", params);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});


		// Opens BrandItemSearchActivity and records a searchclick analytics event.
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(BrandSearchActivity.this,
						BrandItemSearchActivity.class);
				startActivity(intent);

				MobclickAgent.onEvent(BrandSearchActivity.this, "searchclick");
			}
		});

	}

	@Override
	protected void onStart() {

		// Logs an enter event on every start, including each return from BrandActivity.
		new EventLogTask("1", "search_brand", "enter",
				String.valueOf(System.currentTimeMillis()), "").start();

		super.onStart();
	}

	/**
	 * Starts the loading animation on every focus change, whether focus is gained or lost.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		loadingAnimation.start();
		super.onWindowFocusChanged(hasFocus);
	}

	// 品牌更多的网络请求
	private void loadBrandPage(int page) {

		// Stored so the success handler can tell a reload of page 1 from an appended page.
		listPage = page;

		RequestParams params = BrandRequests.brandAll("json",
				String.valueOf(page));

		ResultCallback callBack = new ResultCallback() {

			@Override
			public void onSuccess(Object response) {

				// Each outcome hides the spinner and stops both the header and the footer,
				// whichever one started the load.
				listLoadingLayout.setVisibility(View.GONE);
				onRefreshFinished();
				try {
					BrandAllListModel brandListModel = (BrandAllListModel) response;

					try {
						// Page 1 replaces the contents and any other page appends. For example,
						// after the first load a footer pull makes listPage 2, and the new rows go
						// after the existing ones.
						if (listPage == 1) {
							brandAllList.clear();
						}

						brandAllList
								.addAll(brandListModel.getBrandAll().getData());

						// Kept in brandAllAdapter, which the follow reply notifies.
						brandAllAdapter = new BrandAllAdapter(
								BrandSearchActivity.this, brandAllList);
						// Setting a new adapter moves the list back to the top, so the row saved
						// by the scroll listener is selected again.
						listView.setAdapter(brandAllAdapter);
						listView.setSelection(listScrollPosition);

						brandAllAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				listLoadingLayout.setVisibility(View.GONE);
				onRefreshFinished();
			}

			@Override
			public void onError(int statusCode, String content) {
				listLoadingLayout.setVisibility(View.GONE);
				onRefreshFinished();
			}

		};

		ApiRequestTask task = new ApiRequestTask(null, params, callBack,
				BrandAllListModel.class);
		task.load();

	}

	// 关注某个品牌
	protected final void followBrand(final String brandid, final int position) {
		// A modal progress dialog that each of the three callbacks dismisses.
		followProgress = ProgressDialog.show(BrandSearchActivity.this, "",
				"正在为您添加关注", true);

		RequestParams params = BrandRequests.brandFollow(brandid, "json");

		ResultCallback callBack = new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				try {
					BrandFollowModel followModel = (BrandFollowModel) response;
					String str = "";
					// The reply's data string is parsed. A value of 1 marks the row as followed
					// and redraws the list, and 2 shows a failure toast. Other numbers show
					// nothing, and text that is not a number goes to the catch, with the dialog
					// still dismissed afterwards.
					switch (Integer.parseInt(followModel.getBrandFollow()
							.getData())) {
					case 1:
						str = "添加关注成功";
						Toast.makeText(BrandSearchActivity.this, str,
								Toast.LENGTH_SHORT).show();
						// Setting myfollow to "1" makes getView pick the followed drawable for
						// this row.
						brandAllList.get(position).setMyfollow("" + (1));

						brandAllAdapter.notifyDataSetChanged();
						break;
					case 2:
						str = "添加关注失败";
						Toast.makeText(BrandSearchActivity.this, str,
								Toast.LENGTH_SHORT).show();
						break;
					}

					// Observers are notified after any reply that parsed, whether it was 1, 2 or
					// another number.
					ObserverRegistry registry = ObserverRegistry.getInstance();
					registry.notifyObservers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				followProgress.dismiss();
			}

			@Override
			public void onFailure() {
				followProgress.dismiss();
			}

			@Override
			public void onError(int statusCode, String content) {
				followProgress.dismiss();
			}

		};

		ApiRequestTask task = new ApiRequestTask(null, params, callBack,
				BrandFollowModel.class);
		task.load();

	}

	/**
	 * One grid cell per hot brand, read through the hotModel given at construction. getItem
	 * returns only the position.
	 */
	public final class BrandHotAdapter extends BaseAdapter {

		private BrandHotListModel hotModel;
		private Context context;

		float density = 0;

		public BrandHotAdapter(Context context, BrandHotListModel hotModel) {
			this.context = context;
			this.hotModel = hotModel;
			
			density = AppUtils.getDensity(context);
		}

		/**
		 * Returns 0 while the hot data is null, and also when reaching it throws.
		 */
		public int getCount() {
			int count = 0;
			try {
				if (hotModel.getBrandHot().getData() != null) {
					count = (hotModel.getBrandHot().getData().size());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				holder = new GridHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_right_griditem, null);
				holder.logoImage = ((ImageView) convertView.findViewById(R.id.hot_image));
				holder.infoText = ((TextView) convertView.findViewById(R.id.hot_info));
				holder.searchLayout = ((RelativeLayout) convertView.findViewById(R.id.search_layout));
				holder.topSpace = ((TextView) convertView.findViewById(R.id.top_space));
				
				// The cell is sized only when its view is first inflated, and recycled views keep
				// that size. With itemWidth 320 at density 3, the height is 160 + 60 = 220px.
				ViewGroup.LayoutParams params = holder.searchLayout.getLayoutParams();
				params.width = itemWidth;
				params.height = itemWidth / 2 + Math.round(20 * density); 
				
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			// The logo is requested at cell width by half that width, such as 320 by 160, appended
			// to the URL as w and h.
			int imgWidth = itemWidth;
			int imgHeight = (itemWidth / 2);

			// Only positions 0 to 2 show the top spacer, matching the three-way width split in
			// onCreate.
			if (position == 0 || position == 1 || position == 2) {
				holder.topSpace.setVisibility(View.VISIBLE);
			} else {
				holder.topSpace.setVisibility(View.GONE);
			}

			// Each bind resets the placeholder background and padding, so a recycled cell shows
			// the default while its new logo loads.
			holder.logoImage.setBackgroundResource(R.drawable.hot_brand_logo_default);
			holder.logoImage.setPadding(0, 0, 0, 0);

			try {

				String logoUrl = UrlConfig.thumbPicUrl
						+ this.hotModel.getBrandHot().getData().get(position).getBrand_logo() + "&w=" + imgWidth
						+ "&h=" + imgHeight;

				imageLoader.displayImage(logoUrl, holder.logoImage);
				// The caption is the brand's follow value from the hot data.
				holder.infoText.setText(this.hotModel.getBrandHot().getData().get(position).getFollow());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private final class GridHolder {
			public TextView infoText;
			private TextView topSpace;
			private ImageView logoImage;
			private RelativeLayout searchLayout;
		}

	}

	// 右侧全部品牌ListView的adapter
	public final class BrandAllAdapter extends BaseAdapter {
		/**
		 * The same list object passed in, which is brandAllList in every use here.
		 */
		ArrayList<BrandAllData> brandList;
		private Context context;

		// 构造函数。传入context和所有数据
		public BrandAllAdapter(Context context,
				ArrayList<BrandAllData> brandList) {
			this.context = context;
			this.brandList = brandList;
		}

		// 所有数据的数量
		public int getCount() {
			int count = 0;
			try {
				if (brandList != null)
					count = brandList.size();
			} catch (Exception e) {
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListHolder brandHolder = null;
			if (convertView == null) {
				brandHolder = new ListHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.hotlist_item, null);
				brandHolder.nameText = ((TextView) convertView.findViewById(R.id.info));
				brandHolder.followText = ((TextView) convertView.findViewById(R.id.follow));
				convertView.setTag(brandHolder);
			} else {
				brandHolder = (ListHolder) convertView.getTag();
			}

			try {
				brandHolder.nameText.setText(brandList.get(position).getName());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// myfollow "1" shows the followed drawable and "0" the unfollowed one. Any other
				// number leaves the recycled view's previous background, and text that is not a
				// number goes to the catch.
				switch (Integer.parseInt(brandList.get(position).getMyfollow())) {
				case 1: // 已关注
					brandHolder.followText.setBackgroundResource(R.drawable.brand_follow02);
					break;
				case 0:// 未关注
					brandHolder.followText.setBackgroundResource(R.drawable.brand_follow01);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new listener is set on each bind, so it always captures the row's current
			// position.
			brandHolder.followText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// A type of "0" (a guest) counts as not logged in. The click is logged and the login
					// dialog opens, and no follow request is sent.
					if (YiMShowApplication.getType().equals("0")) {
						ToastUtils.showToast(BrandSearchActivity.this.getApplicationContext(), "Must Login first!");
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("type", "brandid/" + brandList.get(position).getBrandid());
						params.put("name", brandList.get(position).getName());
						MobclickAgent.onEvent(BrandSearchActivity.this, "brandadd", params);

						try {
							new LoginDialog(BrandSearchActivity.this).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						// Logged-in path: the network is checked first, then followBrand gets the
						// row position so its reply updates that row.
						if (AppUtils.isNetworkConnected(BrandSearchActivity.this)) {
							followBrand(brandList.get(position).getBrandid(), position);
						} else {
							Toast.makeText(BrandSearchActivity.this, "当前网络不可用，请检查是否开启网络功能", Toast.LENGTH_SHORT).show();
						}

					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the two row views on each recycled row through setTag.
	 */
	static final class ListHolder {
		public TextView nameText;
		private TextView followText;
	}

	/**
	 * Serves a fixed list of already inflated page views.
	 */
	public final class TabPagerAdapter extends PagerAdapter {
		public List<View> views;

		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}

		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public final void finishUpdate(View container) {
		}

		public final int getCount() {
			return this.views.size();

		}

		/**
		 * Adds the page at child index 0 and returns the view itself as its key, which
		 * isViewFromObject then matches by identity.
		 */
		public final Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		public final boolean isViewFromObject(View view, Object object) {
			if (view == object)
				return true;
			return false;
		}

		public final void restoreState(Parcelable state, ClassLoader loader) {
		}

		public final Parcelable saveState() {
			return null;
		}

		public final void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager to re-create a page whenever the adapter's data set
			// changes.
			return POSITION_NONE;
		}
	}

	public final class PageChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when the listener is built, from pixelWidth; it is how far the cursor
		 * moves between the two tabs.
		 */
		int halfWidth = pixelWidth / 2;

		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public final void onPageScrollStateChanged(int state) {

		}

		@SuppressWarnings("deprecation")
		public final void onPageSelected(int position) {
			Animation animation = null;
			// The cursor slides half the screen width between tabs. On a 1080px screen it moves
			// from 0 to 540 when going to page 1 and back when returning, and setFillAfter keeps
			// it at the end point.
			switch (position) {
			case 0:
				if (currentPage == 1) {
					animation = new TranslateAnimation(halfWidth, 0, 0, 0);
				} 
				hotTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.dark_gray));
				allTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.black));
				break;
			case 1:
				if (currentPage == 0) {
					animation = new TranslateAnimation(0, halfWidth, 0, 0);
				} 
				allTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.dark_gray));
				hotTabText.setTextColor(BrandSearchActivity.this.getResources().getColor(R.color.black));
				break;
			}
			// Recorded here so the next selection knows which page it is leaving.
			currentPage = position;

			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorImage.startAnimation(animation);
		}
	}

	/**
	 * Moves the pager to the page index given at construction: 0 for the hot tab and 1 for the all
	 * tab.
	 */
	private final class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;

		}

		public final void onClick(View v) {

			pager.setCurrentItem(this.tabIndex);
		}
	}

	private int cursorWidth;
	private int pixelWidth;

	@Override
	public void onFooterRefresh() {
		// Advances the page before loading, so after the initial data the first footer pull asks
		// for page 2.
		listPage = listPage + 1;
		loadBrandPage(listPage);

	}

	@Override
	public void onHeaderRefresh() {
		try {
			// Reloads page 1, whose success handler clears the list before adding the reply's
			// rows.
			loadBrandPage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the pull header or footer once a page request has been answered.
	 */
	public void onRefreshFinished() {
		refreshView.stopHeaderRefresh();
		refreshView.stopFooterRefresh();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a repeat finishes with the slide-out animation. The method
		// returns false for every key, including the one it handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

	@Override
	protected void onDestroy() {

		// Leaves the application's activityStack, then releases both image loaders and drops the
		// references to them.
		super.onDestroy();
		app.activityStack.remove(BrandSearchActivity.this);
		try {

			requestManager.recycle();
			requestManager = null;
			
			imageLoader.recycleBitmaps();
			imageLoader = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the analytics session paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
