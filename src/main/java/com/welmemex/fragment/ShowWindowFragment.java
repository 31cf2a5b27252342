/*
 * Shows two swipeable lists of brand stores in a ViewPager: online shops on page 0 and the
 * physical shops of one city on page 1. Each page is a RefreshListView fed by a StoreAdapter that
 * reads the shared onlineStores or solidStores list. The online list is filled in onCreateView,
 * from the JSON cached in AppPreferences when it is under two hours old, otherwise from page 1 of
 * a network request. The physical list fills lazily: the first selection of page 1, a
 * CITY_NAME_READY or CITY_CHANGE_BROADCAST broadcast, or the city-reminder activity's result each
 * end in the same cache check or a loadSolidStores call. Page counters advance only after a
 * successful non-empty response, and load-more asks for the next page. onCreate must run before
 * onCreateView because it creates settings, and rows need the imageLoader made in onResume.
 */
package com.welmemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welmemex.Bean.OnlineStoreBean;
import com.welmemex.Bean.SolidStoreBean;
import com.welmemex.BrandActivity;
import com.welmemex.DialogCityRemindActivity;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener of both title bars and as the refresh listener of both lists;
 * onRefresh picks which list to extend from currentTab.
 */
public class ShowWindowFragment extends BaseFragment implements OnClickListener,
		OnTouchListener, RefreshListView.OnRefreshListener {

	public static final Uri HOME_URI = new Uri.Builder().scheme("settings")
			.authority("home").build();
	public static final String TAG = ShowWindowFragment.class.getSimpleName();

	private ViewPager viewPager; // viewpager
	/**
	 * Page views in pager order: index 0 is the online list layout and index 1 the physical list
	 * layout. onClick and onPageSelected depend on this order.
	 */
	private List<View> pageViews = new ArrayList<View>();

	RefreshListView solidListView;
	RefreshListView onlineListView;
	private RelativeLayout physTitleLayout; // 线下
	private RelativeLayout netTitleLayout; // 线上

	private TextView physTitleText; // title text线下
	private ImageView physTitleIcon; // 线下标签icon
	private TextView netTitleText; // title text线上
	private ImageView netTitleIcon; // 线上标签icon

	private RelativeLayout loadingLayout;
	ImageView loadingImage; // 转轮

	AppPreferences settings; // 配置

	StoreAdapter solidAdapter; // 线下
	StoreAdapter onlineAdapter; // 线上

	List<OnlineStoreBean.onlineStore2.data> onlineStores = new ArrayList<OnlineStoreBean.onlineStore2.data>();
	List<SolidStoreBean.solidStore2.data> solidStores = new ArrayList<SolidStoreBean.solidStore2.data>();

	boolean locationResolved = true;

	/**
	 * Stays true until cached physical-store data has been shown. While it is true, the
	 * configured-city load and the keep-city dialog result still fetch page 1, so a fresh cache
	 * suppresses those requests.
	 */
	boolean solidLoadPending = true;
	boolean onlineLoadPending = true;
	boolean cityDialogPending = true;
	/**
	 * Cleared at the end of the first selection of page 1. Until then CITY_NAME_READY broadcasts
	 * are ignored, and afterwards the first-visit block in onPageSelected never runs again.
	 */
	private boolean firstVisit = true;
	/**
	 * Set by CITY_CHANGE_BROADCAST and never reset here. Once it is true, selecting page 1 only
	 * restyles the tabs and skips the cache and city-dialog logic.
	 */
	private boolean cityChanged = false;
	/**
	 * City id of the physical list being paged. It stays empty until a page-1 load with an id or a
	 * cache or config read sets it; onRefresh then falls back to settings.getLastCityId().
	 */
	private String cityId = "";

	private String prevCityName;
	private String currentCityName;

	private final int CITY_REQUEST_CODE = 2;

	/**
	 * Next page to request for each list. A counter stays at 1 until a successful load increments
	 * it, so after a page-1 success it holds 2; a page-1 request resets it in the load methods.
	 */
	private int solidPage = 1;
	private int onlinePage = 1;

	/**
	 * Kept in step with the pager by onPageSelected and read by onRefresh to choose the list.
	 */
	private int currentTab = 0; // 0：线上 1：线下

	private float density = 0;
	private float screenWidth = 0;

	// 缓存图的宽度
	private int itemImageWidth = 0;

	// logo的宽高
	private int logoWidth = 0;
	private int logoHeight = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private CityChangeReceiver cityReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Last id and name received with CITY_CHANGE_BROADCAST.
	 */
	String changedCityId = "";
	String changedCityName = "";
	/**
	 * Created in onResume and recycled in onDestroy; StoreAdapter.getView uses it for every row
	 * image.
	 */
	ImageLoader3 imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_window, null);
		density = AppUtils.getDensity(this.getActivity());
		screenWidth = AppUtils.getScreenWidth(this.getActivity());

		// Row image width is the screen width minus 40dp. For example, a 720 px screen at density
		// 2 gives 720 - 80 = 640 px. The logo is 78.7 * 2 = 157.4 → 157 px wide and 39.3 * 2 =
		// 78.6 → 79 px high.
		itemImageWidth = Math.round(screenWidth - 40 * density);
		logoWidth = Math.round(78.7F * density);
		logoHeight = Math.round(39.3F * density);

		/****** viewpager开始 ********/
		viewPager = (ViewPager) view.findViewById(R.id.showwindow_pager);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.showwindow_loading_bg);
		loadingImage = (ImageView) view.findViewById(R.id.showwindow_load_iv);
		loadingImage.setBackgroundResource(R.anim.load_anim);
		// The frame animation is started from a posted Runnable, so it begins only after the view
		// has been attached and laid out.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable anim = (AnimationDrawable) loadingImage
						.getBackground();
				anim.start();
			}
		});

		physTitleLayout = (RelativeLayout) view
				.findViewById(R.id.showwindow_title_phy_rl);
		netTitleLayout = (RelativeLayout) view
				.findViewById(R.id.showwindow_title_net_rl);
		physTitleText = (TextView) view.findViewById(R.id.showwindow_title_phy);
		physTitleIcon = (ImageView) view
				.findViewById(R.id.showwindow_title_phy_icon);
		netTitleText = (TextView) view.findViewById(R.id.showwindow_title_net);
		netTitleText.setText("品牌网购");
		netTitleIcon = (ImageView) view
				.findViewById(R.id.showwindow_title_net_icon);

		// The title bars only change the page; the styling and loading for the new page happen in
		// PageChangeListener.onPageSelected.
		physTitleLayout.setOnClickListener(this);
		netTitleLayout.setOnClickListener(this);

		// 将要分页显示的view装入数组中
		View netshopLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.showwindow_netshop_listview, null);
		View shopLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.showwindow_shop_listview, null);

		solidListView = (RefreshListView) shopLayout
				.findViewById(R.id.shop_list);
		onlineListView = (RefreshListView) netshopLayout
				.findViewById(R.id.netshop_list);

		pageViews.add(netshopLayout); // 0 线上
		pageViews.add(shopLayout); // 1 线下
		// 数据适配器
		TabPagerAdapter adapter = new TabPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Both adapters read the fragment's lists directly, so loaders change onlineStores or
		// solidStores in place and then call notifyDataSetChanged.
		onlineAdapter = new StoreAdapter(StoreAdapter.ONLINE_MODE);
		onlineListView.setAdapter(onlineAdapter);
		solidAdapter = new StoreAdapter(StoreAdapter.SOLID_MODE);
		solidListView.setAdapter(solidAdapter);

		// The fragment handles load-more for both lists and picks the list by currentTab in
		// onRefresh.
		solidListView.setRefreshListener(this);
		onlineListView.setRefreshListener(this);

		solidListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load-more is enabled only while the last row is on screen. For example, 20 rows
				// with first visible 16 and 4 visible gives 20 == 20 and enables it, while first
				// visible 15 disables it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					solidListView.setLoadEnabled(true);
				} else {
					solidListView.setLoadEnabled(false);
				}
			}
		});

		solidListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or past the list size are ignored, so only rows backed by a store
				// open BrandActivity. The store name is logged to analytics first, and type 2 is
				// sent for a physical store.
				if (solidStores.size() > arg2) {
					HashMap<String, String> solidShopArgMap = new HashMap<String, String>();
					solidShopArgMap.put("name",
							solidStores.get(arg2).getName());
					MobclickAgent.onEvent(getActivity(), "selectSolidShop",
							solidShopArgMap);

					Intent intent = new Intent(getActivity(),
							BrandActivity.class);
					intent.putExtra("brandid", solidStores.get(arg2)
							.getBrandid());
					intent.putExtra("name", solidStores.get(arg2).getName());
					intent.putExtra("id", solidStores.get(arg2).getId());
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			}
		});

		onlineListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					onlineListView.setLoadEnabled(true);
				} else {
					onlineListView.setLoadEnabled(false);
				}
			}
		});

		onlineListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same guard as the physical list; online stores are opened with type 1.
				if (onlineStores.size() > arg2) {
					HashMap<String, String> onlineShopArgMap = new HashMap<String, String>();
					onlineShopArgMap.put("name",
							onlineStores.get(arg2).getName());
					MobclickAgent.onEvent(getActivity(), "selectOnlineShop",
							onlineShopArgMap);

					Intent intent = new Intent(getActivity(),
							BrandActivity.class);
					intent.putExtra("brandid", onlineStores.get(arg2)
							.getBrandid());
					intent.putExtra("name", onlineStores.get(arg2).getName());
					intent.putExtra("id", onlineStores.get(arg2).getId());
					intent.putExtra("type", 1);
					startActivity(intent);
				}

			}
		});

		// The saved online JSON is reused only if it was stored within the last 120 * 60 * 1000 =
		// 7,200,000 ms (two hours); a saved time of 0 rules the cache out.
		String netShopOnlineJson = settings.getHomeNetshopData();

		long gotDataTime = settings.getHomeNetshopDataTime();

		boolean canUseCache = false;
		if (gotDataTime != 0
				&& System.currentTimeMillis() - gotDataTime <= 120 * 60 * 1000)
			canUseCache = true;
		else
			canUseCache = false;

		// A usable cache is shown without touching onlinePage, which stays 1; onRefresh relies on
		// that to ask for page 2 next. A parse exception only hides the spinner. A cached list
		// with no items leaves the spinner showing, because no request is made on this path.
		if (!netShopOnlineJson.equals("") && canUseCache) {
			try {
				OnlineStoreBean storeBean = JSON.parseObject(netShopOnlineJson,
						OnlineStoreBean.class);
				if (storeBean != null) {
					if (storeBean.getOnlineStore2().getData() != null) {
						onlineStores.clear();
						onlineStores.addAll(storeBean.getOnlineStore2()
								.getData());
						if (onlineStores.size() > 0) {
							onlineAdapter.notifyDataSetChanged();
							onlineLoadPending = false;
							loadingLayout.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				loadingLayout.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			// Page 1 with mode 1. loadOnlineStores resets onlinePage, and the success callback
			// replaces any items.
			loadOnlineStores(1, 1);
		}

		// The physical tab title starts from the city name last stored in settings, passed through
		// AppUtils.removeCitySuffix.
		physTitleText.setText(AppUtils.removeCitySuffix(settings
				.getCityAfterChange()) + "品牌实体店");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// settings is created here because onCreateView reads it straight away. The receiver is
		// registered on the activity for the fragment's whole life and removed in onDestroy.
		settings = new AppPreferences(this.getActivity());
		cityReceiver = new CityChangeReceiver();
		receiverFilter = new IntentFilter();
		//监听回到首页的定位信息
		receiverFilter.addAction("CITY_NAME_READY");
		//监听切换城市
		receiverFilter.addAction("CITY_CHANGE_BROADCAST");
		getActivity().registerReceiver(cityReceiver, receiverFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created once and then reused across resumes.
		if (imageLoader == null)
			imageLoader = new ImageLoader3(this.getActivity());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touch events are never consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Selecting the page triggers onPageSelected, which updates currentTab and the tab
		// styling; each tap is also logged to analytics.
		switch (v.getId()) {
		case R.id.showwindow_title_net_rl:
			viewPager.setCurrentItem(0);
			MobclickAgent.onEvent(getActivity(), "onlineshop");
			break;
		case R.id.showwindow_title_phy_rl:
			viewPager.setCurrentItem(1);
			MobclickAgent.onEvent(getActivity(), "solidshop");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Loads more for the visible tab with mode -1. If a counter is still 1, because the first
		// page came from cache, it is bumped to 2 so page 1 is not requested again.
		switch (currentTab) {
		case 0: // 线上加载更多
			if (onlinePage == 1)
				onlinePage++;
			loadOnlineStores(onlinePage, -1);
			break;

		case 1: // 线下加载更多
			// A physical load-more needs a city, so an empty cityId falls back to the last id
			// saved by loadSolidStores. An empty name is passed, so if both are empty
			// loadSolidStores shows its location error.
			if (cityId.equals(""))
				cityId = settings.getLastCityId();
			if (solidPage == 1)
				solidPage++;
			loadSolidStores(cityId, "", solidPage, -1);
			break;
		}
	}

	/** 获取网店列表：当前第page页 **/
	private void loadOnlineStores(int page, final int mode) {
		// Page 1 is a refresh: resetting onlinePage makes the success callback clear the list
		// before adding.
		if (page == 1)
			onlinePage = 1; // 刷新状态

		// When offline, the method returns here without hiding the spinner or resetting the list
		// footer.
		if (!AppUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "当前网络不可用，请检查网络功能是否已开启",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The page goes out as a string, and the response is parsed into OnlineStoreBean; mode is
		// passed to ApiRequestTask unchanged.
		new ApiRequestTask(BrandRequests.onlineStore(page + ""),
				new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						// Every callback hides the spinner and resets the footer, so load-more can
						// be triggered again.
						loadingLayout.setVisibility(View.GONE);
						onlineListView.resetFooter();
						OnlineStoreBean storeBean = (OnlineStoreBean) result;
						if (storeBean != null) {
							if (storeBean.getOnlineStore2() != null
									&& storeBean.getOnlineStore2().getData() != null) {
								// 下拉刷新则先清空
								if (onlinePage == 1 && onlineStores.size() > 0) {
									onlineStores.clear();
								}
								// 数据为空
								if (storeBean.getOnlineStore2().getData()
										.size() == 0) {
									ToastUtils.showToast(getActivity(),
											"没有更多数据了");
									return;
								}
								onlineStores.addAll(storeBean.getOnlineStore2()
										.getData());
								// The counter advances only once the list holds items. For
								// example, page 1 returning 10 shops leaves onlinePage at 2.
								if (onlineStores.size() > 0) {
									onlineAdapter.notifyDataSetChanged();
									onlinePage++;
								}
							}
						}
					}

					@Override
					public void onError(int statusCode, String message) {
						loadingLayout.setVisibility(View.GONE);
						onlineListView.resetFooter();
						// Status -1 is treated as the end of the data; other errors only reset the
						// UI.
						if (statusCode == -1) {
							ToastUtils.showToast(getActivity(), "没有更多数据了");
						}
					}

					@Override
					public void onFailure() {
						onlineListView.resetFooter();
						loadingLayout.setVisibility(View.GONE);

					}
				}, OnlineStoreBean.class, mode).load();
	}

	/**
	 * 获取实体店列表：当前第page页
	 * 
	 * @param id
	 *            : 城市的id
	 * @param name
	 *            : 城市name
	 * @param page
	 *            : 页数
	 * @param mode
	 *            : 请求模式
	 */
	private void loadSolidStores(final String id, final String name,
			final int page, final int mode) {
		// At least one of id or name is required. With neither, a location-failure toast is shown
		// and nothing is requested.
		if ("".equals(id) && "".equals(name)) {
			Toast.makeText(getActivity(), "获取地理位置失败", Toast.LENGTH_SHORT)
					.show();
			loadingLayout.setVisibility(View.GONE);
			return;
		}

		// A page-1 request is a city switch or a refresh. The counter resets, and a non-empty name
		// and id are saved as the current city and last city id before the network check, so they
		// are stored even when offline.
		if (page == 1) {
			solidPage = 1;
			if (!"".equals(name)) {
				settings.setCityAfterChange(name);
			}
			if (!"".equals(id)) {
				cityId = id;
				settings.setLastCityId(id);
			}
		}

		if (!AppUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "当前网络不可用，请检查网络功能是否已开启",
					Toast.LENGTH_SHORT).show();
			return;
		}
		new ApiRequestTask(BrandRequests.solidStore(id, name, page + ""),
				new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						loadingLayout.setVisibility(View.GONE);
						solidListView.resetFooter();
						SolidStoreBean storeBean = (SolidStoreBean) result;
						if (storeBean != null) {
							if (storeBean.getSolidStore2() != null) {
								if (storeBean.getSolidStore2().getData() != null) {
									// 下拉刷新则先清空
									if (page == 1 && solidStores.size() > 0) {
										solidStores.clear();
									}
									// 数据为空
									if (storeBean.getSolidStore2().getData()
											.size() == 0) {
										ToastUtils.showToast(getActivity(),
												"没有更多数据了");
										// An empty page 1 leaves an empty, redrawn list for the
										// new city; an empty later page only shows the toast.
										if (page == 1) {
											solidStores.clear();
											solidAdapter.notifyDataSetChanged();
										}
									} else {
										// 添加请求到的数据，并且刷新adapter
										solidStores.addAll(storeBean
												.getSolidStore2().getData());
										solidAdapter.notifyDataSetChanged();
										// A fresh first page scrolls back to the top. Every
										// non-empty page advances solidPage, for example from 1 to
										// 2.
										if (page == 1)
											solidListView.setSelection(0);
										solidPage++;
									}
								}
								// 刷新状态的时候刷新下标题名
								if (page == 1) {
									if (!"".equals(storeBean.getSolidStore2()
											.getCity())
											&& !"-1".equals(storeBean
													.getSolidStore2().getCity())) {

										physTitleText
												.setText(AppUtils
														.removeCitySuffix(storeBean
																.getSolidStore2()
																.getCity())
														+ "品牌实体店");
									} else {
										physTitleText.setText("品牌实体店");
									}
								}
							}
						}
					}

					@Override
					public void onError(int statusCode, String message) {
						loadingLayout.setVisibility(View.GONE);
						solidListView.resetFooter();
						// Status -1 on page 1 empties the list and titles it with the stored city
						// name, which the page-1 branch above has just saved when a name was
						// given.
						if (statusCode == -1) {
							ToastUtils.showToast(getActivity(), "没有更多数据了");
							if (page == 1) { // 第一次 清空
								solidStores.clear();
								solidAdapter.notifyDataSetChanged();
								physTitleText
										.setText(AppUtils
												.removeCitySuffix(settings
														.getCityAfterChange())
												+ "品牌实体店");
							}
						}
					}

					@Override
					public void onFailure() {
						loadingLayout.setVisibility(View.GONE);
						solidListView.resetFooter();
					}
				}, SolidStoreBean.class, mode).load();
	}

	// 每个viewpager的view adapter
	private final class TabPagerAdapter extends PagerAdapter {
		/**
		 * Keeps the fragment's pageViews list itself, so the pages are always the same two
		 * inflated layouts.
		 */
		List<View> views;

		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches a page to its view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so pages are removed and re-added rather than kept.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * 页面切换监听
	 * */
	private final class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Both cases restyle the two title bars and record currentTab for onRefresh; only page
			// 1 can start loading.
			switch (arg0) {
			case 0:
				currentTab = 0;
				physTitleLayout.setBackgroundDrawable(null);
				netTitleLayout
						.setBackgroundResource(R.drawable.showwindow_shop_select);
				netTitleLayout.setPadding(0, 0, 0, 0);
				netTitleText.setTextColor(getResources()
						.getColor(R.color.black));
				netTitleIcon
						.setBackgroundResource(R.drawable.showwindow_netshop_icon_press);
				physTitleText.setTextColor(getResources().getColor(
						R.color.white));
				physTitleIcon
						.setBackgroundResource(R.drawable.showwindow_shop_icon);
				break;
			case 1:
				currentTab = 1;
				netTitleLayout.setBackgroundDrawable(null);
				physTitleLayout
						.setBackgroundResource(R.drawable.showwindow_shop_select);
				physTitleLayout.setPadding(0, 0, 0, 0);
				physTitleText.setTextColor(getResources()
						.getColor(R.color.black));
				physTitleIcon
						.setBackgroundResource(R.drawable.showwindow_shop_icon_press);
				netTitleText.setTextColor(getResources().getColor(R.color.white));
				netTitleIcon
						.setBackgroundResource(R.drawable.showwindow_netshop_icon);
				// Runs at most once per fragment: only on the first selection of page 1, and only
				// if no city-change broadcast came first.
				if (!cityChanged) {
					// 第一次启动界面 加载缓存数据
					if (firstVisit) {
						/***************** 第一次启动开始 ***********************/
						// 进来首先查看有否缓存
						loadingLayout.setVisibility(View.VISIBLE);
						// Applies the same two-hour cache rule as the online list. A usable cache
						// fills solidStores, clears solidLoadPending so no configured-city load
						// follows, and adopts the configured city id when one is stored.
						String solidJson = settings.getHomeSolidData();
						long gotDataTime = settings.getHomeSolidDataTime();

						boolean canUseCache = false;
						if (gotDataTime != 0
								&& System.currentTimeMillis() - gotDataTime <= 120 * 60 * 1000)
							canUseCache = true;
						else
							canUseCache = false;
						if (!solidJson.equals("") && canUseCache) {
							try {
								SolidStoreBean storeBean = JSON.parseObject(
										solidJson, SolidStoreBean.class);
								if (storeBean != null) {
									if (storeBean.getSolidStore2().getData() != null) {
										solidStores.addAll(storeBean
												.getSolidStore2().getData());
										if (solidStores.size() > 0) {
											solidAdapter
													.notifyDataSetChanged();
											solidLoadPending = false;
											loadingLayout
													.setVisibility(View.GONE);
											if (!"".equals(settings
													.getMyCityId()))
												cityId = settings.getMyCityId();
											physTitleText
													.setText(AppUtils
															.removeCitySuffix(settings
																	.getCityAfterChange())
															+ "品牌实体店");
										}
									}
								}
							} catch (Exception e) {
								loadingLayout.setVisibility(View.GONE);
								e.printStackTrace();
							}
						}
						/**************** 第一次启动结束 *********************/
						if (YiMShowApplication.isDebug) {
							cityDialogPending = false;
							// 刚进入app 默认以config上的city进行加载
							prevCityName = settings.getMyCityName();
							currentCityName = settings.getCityAfterChange();
							// The reminder activity opens only when both names are known and
							// differ, for example configured "A" against current "B". If either
							// name is empty or they match, the configured city is titled, and its
							// page 1 loads unless the cache was already shown.
							boolean showChangeDialog = false;
							if (!"".equals(prevCityName)
									&& !"".equals(currentCityName)) {
								if (!currentCityName.equals(prevCityName)) {
									showChangeDialog = true;
								} else {
									showChangeDialog = false;
								}
							}
							if (showChangeDialog) {
								Intent intent = new Intent(getActivity(),
										DialogCityRemindActivity.class);
								// The answer comes back in onActivityResult under
								// CITY_REQUEST_CODE.
								startActivityForResult(intent,
										CITY_REQUEST_CODE);
							} else {
								// 第一次启动app 去config上获取数据
								if (solidLoadPending) {
									cityId = settings.getMyCityId();
									loadSolidStores(cityId,
											settings.getMyCityName(), 1, 0);
								}
								physTitleText
										.setText(AppUtils
												.removeCitySuffix(settings
														.getMyCityName())
												+ "品牌实体店");
							}
						}
						firstVisit = false;
					}
				}
				break;
			}
		}

	}

	// ListView适配器
	private final class StoreAdapter extends BaseAdapter {
		/**
		 * mode picks which fragment list the adapter reads; any other value gives a count of 0.
		 */
		public static final int SOLID_MODE = 0;
		public static final int ONLINE_MODE = 1;

		int mode = 0;

		public StoreAdapter(int mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (this.mode == SOLID_MODE) {
				count = solidStores.size();
			} else if (this.mode == ONLINE_MODE) {
				count = onlineStores.size();
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for an unknown mode; an out-of-range position makes the list's get
			// throw.
			Object obj = null;
			switch (mode) {
			case SOLID_MODE:
				obj = solidStores.get(arg0);
				break;

			case ONLINE_MODE:
				obj = onlineStores.get(arg0);
				break;
			}
			return obj;

		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new holder is built on every call but replaced by the tagged one when a row view
			// is recycled. Only freshly inflated views are looked up and sized.
			ItemViewHolder holder = new ItemViewHolder();
			if (arg1 == null) {
				arg1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.showwindow_item, null);
				holder.logoView = (ImageView) arg1
						.findViewById(R.id.shop_item_logo);
				holder.imageView = (ImageView) arg1
						.findViewById(R.id.shop_item_image);
				holder.imageCoverView = (ImageView) arg1
						.findViewById(R.id.shop_item_image_cover);
				holder.headIconView = (ImageView) arg1
						.findViewById(R.id.shop_item_head_icon);
				holder.titleTopView = (TextView) arg1
						.findViewById(R.id.shop_item_title_top);
				holder.titleBottomView = (TextView) arg1
						.findViewById(R.id.shop_item_title_bottom);
				holder.discountView = (TextView) arg1
						.findViewById(R.id.shop_item_discount);
				holder.descView = (TextView) arg1
						.findViewById(R.id.shop_item_desc); // 描述
				holder.publishTimeView = (TextView) arg1
						.findViewById(R.id.shop_item_publish_time);
				holder.remainTimeView = (TextView) arg1
						.findViewById(R.id.shop_item_remain_time);
				holder.remainImageView = (ImageView) arg1
						.findViewById(R.id.shop_item_remain_image);

				holder.topSpace = (TextView) arg1.findViewById(R.id.topSpace);

				// image宽高设置
				LayoutParams layoutParams = holder.imageView.getLayoutParams();

				layoutParams.width = itemImageWidth;
				layoutParams.height = itemImageWidth * 2 / 3;

				holder.imageView.setLayoutParams(layoutParams);

				layoutParams = holder.imageCoverView.getLayoutParams();

				layoutParams.width = itemImageWidth;
				layoutParams.height = itemImageWidth * 2 / 3;

				holder.imageCoverView.setLayoutParams(layoutParams);

				arg1.setTag(holder);
			} else {
				holder = (ItemViewHolder) arg1.getTag();
			}
			try {
				// Only the first row shows the top spacer; visibility is set on every call because
				// rows are recycled.
				if(arg0 == 0) {
					holder.topSpace.setVisibility(View.VISIBLE);
				} else {
					holder.topSpace.setVisibility(View.GONE);
				}
				
				// Old images are cleared first, so a recycled row does not show the previous
				// store's pictures while the new ones load.
				holder.imageView.setImageDrawable(null);
				holder.logoView.setImageDrawable(null);
				switch (mode) {
				case SOLID_MODE:
					if (solidStores.size() > arg0) {

						// Each thumbnail URL appends the target width, height and c=1 to the
						// store's logo or cover value; the logo uses the precomputed logo size.
						final String logoUrl = UrlConfig.thumbPicUrl
								+ solidStores.get(arg0).getLogo() + "&w="
								+ logoWidth + "&h=" + logoHeight + "&c=1";
						final String bigImageUrl = UrlConfig.thumbPicUrl
								+ solidStores.get(arg0).getCover() + "&w="
								+ itemImageWidth + "&h="
								+ Math.round(itemImageWidth * 2 / 3f) + "&c=1";

						imageLoader.display(logoUrl, holder.logoView,
								-1);
						imageLoader.display(bigImageUrl,
								holder.imageView, -1);

						String shopTitle = solidStores.get(arg0).getShop();

						holder.titleBottomView.setText(shopTitle);
						holder.titleTopView.setText("店铺地址：");
						if (!"".equals(solidStores.get(arg0).getDiscount())) {
							holder.discountView.setVisibility(View.VISIBLE);
							holder.discountView.setText(solidStores.get(arg0)
									.getDiscount());
						} else {
							holder.discountView.setVisibility(View.GONE);
						}
						holder.descView.setText(solidStores.get(arg0)
								.getContent());

						String publishTime = solidStores.get(arg0)
								.getCreatime();

						holder.publishTimeView.setText(AppUtils
								.formatPublishTime(publishTime));
						String start_time = solidStores.get(arg0)
								.getStartime();
						String end_time = solidStores.get(arg0).getEndtime();
						// 起止时间为空时不计算剩余天数
						String restDays = "";
						// Start and end are parsed as numbers and multiplied by 1000 before
						// AppUtils.getDateRangeLabels. Element [2] of its result is used as the
						// remaining-days text.
						if (!"".equals(start_time) && !"".equals(end_time)) {
							restDays = AppUtils.getDateRangeLabels(
									Long.parseLong(start_time) * 1000,
									Long.parseLong(end_time) * 1000)[2];
						}
						// Remaining time shows only when both times and that text are non-empty.
						// "0" displays as ended; any other value N displays as N days remaining.
						if (!"".equals(start_time) && !"".equals(end_time)
								&& !"".equals(restDays)) {
							holder.remainTimeView.setVisibility(View.VISIBLE);
							holder.remainImageView.setVisibility(View.VISIBLE);
							if("0".equals(restDays)){
								holder.remainTimeView
								.setText("已结束");
							} else {
								holder.remainTimeView
								.setText("剩余" + restDays + "天");
							}
						} else {
							holder.remainTimeView.setVisibility(View.GONE);
							holder.remainImageView.setVisibility(View.GONE);
						}
					}
					break;

				case ONLINE_MODE:
					if (onlineStores.size() > arg0) {
						String logoUrl = UrlConfig.thumbPicUrl
								+ onlineStores.get(arg0).getLogo() + "&w="
								+ logoWidth + "&h=" + logoHeight + "&c=1";
						String bigImageUrl = UrlConfig.thumbPicUrl
								+ onlineStores.get(arg0).getCover() + "&w="
								+ itemImageWidth + "&h="
								+ Math.round(itemImageWidth * 2 / 3f) + "&c=1";
						imageLoader.display(logoUrl,
								holder.logoView, -1);
						imageLoader.display(bigImageUrl,
								holder.imageView, -1);

						String attNumber = onlineStores.get(arg0).getFlow();
						holder.titleBottomView.setText(attNumber + "人正在关注");
						holder.titleTopView.setText("官方网店");
						// Unlike the physical rows, the discount view always stays visible: with
						// no discount it shows the recommendation background and no text.
						if (!"".equals(onlineStores.get(arg0).getDiscount())) {
							holder.discountView.setVisibility(View.VISIBLE);
							holder.discountView.setText(onlineStores.get(arg0)
									.getDiscount());
							holder.discountView
									.setBackgroundResource(R.drawable.discount_bg);
						} else {
							holder.discountView.setVisibility(View.VISIBLE);
							holder.discountView.setText("");
							holder.discountView
									.setBackgroundResource(R.drawable.show_recommendation);
						}

						holder.publishTimeView
								.setText(AppUtils.formatPublishTime(onlineStores
										.get(arg0).getPtime()));
						String start_time = onlineStores.get(arg0)
								.getStartime();
						String end_time = onlineStores.get(arg0).getEndtime();
						// 起止时间为空时不计算剩余天数
						String restDays = "";
						if (!"".equals(start_time) && !"".equals(end_time)) {
							restDays = AppUtils.getDateRangeLabels(
									Long.parseLong(start_time) * 1000,
									Long.parseLong(end_time) * 1000)[2];
						}
						if (!"".equals(start_time) && !"".equals(end_time)
								&& !"".equals(restDays)) {
							holder.remainTimeView.setVisibility(View.VISIBLE);
							holder.remainImageView.setVisibility(View.VISIBLE);
							if("0".equals(restDays)){
								holder.remainTimeView
								.setText("已结束");
							} else {
								holder.remainTimeView
								.setText("剩余" + restDays + "天");
							}
						} else {
							holder.remainTimeView.setVisibility(View.GONE);
							holder.remainImageView.setVisibility(View.GONE);
						}

						// An online description is hidden when empty, while physical rows always
						// set theirs.
						if (!"".equals(onlineStores.get(arg0).getContent())) {
							holder.descView.setVisibility(View.VISIBLE);
							holder.descView.setText(onlineStores.get(arg0)
									.getContent());
						} else {
							holder.descView.setVisibility(View.GONE);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return arg1;
		}

	}

	private final class ItemViewHolder {
		private TextView topSpace;
		private ImageView logoView;
		private ImageView imageView;
		private ImageView imageCoverView;
		private ImageView headIconView;
		private TextView titleTopView;
		private TextView titleBottomView;
		private TextView discountView;
		private TextView descView; // 描述
		private TextView publishTimeView; // 发表时间
		private TextView remainTimeView; // 剩余时间
		private ImageView remainImageView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Handles the result of DialogCityRemindActivity. A true "data" extra switches to the
		// configured city and always reloads page 1. False keeps the last loaded city id and the
		// stored city name, and reloads only if no cached list was shown.
		if (requestCode == CITY_REQUEST_CODE) {
			if (intent.getBooleanExtra("data", false)) {
				// 更换城市
				cityId = settings.getMyCityId();
				loadingLayout.setVisibility(View.VISIBLE);
				loadSolidStores(cityId, settings.getMyCityName(), 1, 0);
			} else {
				// 保持原地不动
				cityId = settings.getLastCityId();
				if (solidLoadPending) {
					loadingLayout.setVisibility(View.VISIBLE);
					loadSolidStores(cityId, settings.getCityAfterChange(), 1, 0);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(cityReceiver);
		// The loader is recycled and dropped; any exception here is printed so destruction
		// continues.
		try {
			// 注销
			imageLoader.recycle();
			imageLoader = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class CityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CITY_NAME_READY repeats the first-visit cache and city check, but only after page 1
			// has been visited once. Unlike that path, it clears solidStores before filling from
			// cache.
			if (intent.getAction().equals(
					"CITY_NAME_READY")) {
				
				//此广播是在 定位信息设置好的时候发送的。
				if(firstVisit) return;

				// Same two-hour cache rule and result as in onPageSelected.
				String shopJson_shop = settings.getHomeSolidData();

				long gotDataTime_shop = settings.getHomeSolidDataTime();

				boolean canUseCache_shop = false;
				if (gotDataTime_shop != 0
						&& System.currentTimeMillis() - gotDataTime_shop <= 120 * 60 * 1000)
					canUseCache_shop = true;
				else
					canUseCache_shop = false;

				if (!shopJson_shop.equals("") && canUseCache_shop) {
					try {
						SolidStoreBean storeBean = JSON.parseObject(
								shopJson_shop, SolidStoreBean.class);
						if (storeBean != null) {
							if (storeBean.getSolidStore2().getData() != null) {
								solidStores.clear();
								solidStores.addAll(storeBean.getSolidStore2()
										.getData());
								if (solidStores.size() > 0) {
									solidAdapter
											.notifyDataSetChanged();
									solidLoadPending = false;
									loadingLayout
											.setVisibility(View.GONE);
									if (!"".equals(settings.getMyCityId()))
										cityId = settings.getMyCityId();
									physTitleText.setText(AppUtils
											.removeCitySuffix(settings
													.getCityAfterChange())
											+ "品牌实体店");
								}
							}
						}
					} catch (Exception e) {
						loadingLayout.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
				
				// The same debug-only city comparison as the first visit of page 1, ending in the
				// reminder activity or a configured-city load.
				if(YiMShowApplication.isDebug) {
				   cityDialogPending = false;
					// 刚进入app 默认以config上的city进行加载
					prevCityName = settings.getMyCityName();
					currentCityName = settings.getCityAfterChange();
					boolean showChangeDialog = false;
					if (!"".equals(prevCityName) && !"".equals(currentCityName)) {
						if (!currentCityName.equals(prevCityName)) {
							showChangeDialog = true;
						} else {
							showChangeDialog = false;
						}
					}
					if (showChangeDialog) {
						Intent remindIntent = new Intent(getActivity(),
								DialogCityRemindActivity.class);
						startActivityForResult(remindIntent, CITY_REQUEST_CODE);
					} else {
						// 第一次启动app 去config上获取数据
						if (solidLoadPending) {
							cityId = settings.getMyCityId();
							loadSolidStores(cityId, settings.getMyCityName(),
									1, 0);
						}
						physTitleText.setText(AppUtils
								.removeCitySuffix(settings.getMyCityName())
								+ "品牌实体店");
					}
				}

			} else if (intent.getAction().equals(
					"CITY_CHANGE_BROADCAST")) {
				// 城市切换
				changedCityId = intent.getStringExtra("city_id");
				changedCityName = intent.getStringExtra("city_name");
				// Marking the city as changed makes any later first selection of page 1 skip the
				// first-visit logic.
				cityChanged = true;
				// An id takes priority: page 1 loads only if the id differs from the last loaded
				// id. With no id, a name different from the stored city name loads by name alone,
				// without showing the spinner.
				if (!"".equals(changedCityId)) {
					if (!changedCityId.equals(settings.getLastCityId())) {
						// 当前加载城市id改变并且不是上次
						loadingLayout.setVisibility(View.VISIBLE);
						loadSolidStores(changedCityId, changedCityName, 1, 0);
					}
				} else if (!"".equals(changedCityName)
						&& !changedCityName.equals(settings.getCityAfterChange())) {
					// 当前加载城市名改变
					loadSolidStores("", changedCityName, 1, 0);
				}
				// Moving from the online tab to the physical tab fires onPageSelected(1), which
				// now only restyles because cityChanged is set.
				if (currentTab == 0) {
					viewPager.setCurrentItem(1);
				}
			}
		}

	}
}
