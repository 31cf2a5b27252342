/*
 * Shows a paged list of brands near the user's location or in a chosen city, optionally narrowed
 * to one business area, and keeps the city label in step with location broadcasts. On creation it
 * shows a cached brand list from the preferences store when that list is under a day old;
 * otherwise it builds a first-page request with requestBrands and loads it once the base class
 * allows it and coordinates are known. Later pages come from requestBrandPage, whose callbacks
 * pass results to showBrands, which writes into the shared brands list that BrandAdapter draws.
 * The fields page, noMoreData and dividerIndex hold the paging state: when the normal pages run
 * out or the first page is short, noMoreData switches requests to the isNet "1" mode, and a
 * divider row is placed before those results. Results from the area picker, city picker and city
 * reminder screens arrive in onActivityResult, and most of its branches reset this state and
 * request page 1 again.
 */
package com.welmemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welmemex.BrandActivity;
import com.welmemex.BrandLocationActivity;
import com.welmemex.CityChangeActivity;
import com.welmemex.DialogCityRemindActivity;
import com.welmemex.R;
import com.welmemex.SplashActivity;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandFramentuniteBean;
import com.welmemex.loopj.http.dao.BrandListModel;
import com.welmemex.loopj.http.dao.BrandListModellList;
import com.welmemex.loopj.http.dao.BrandListModellListData;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.view.MyTextView;
import com.welmemex.view.RefreshListView;
import com.welmemex.widget.PullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is the listener for both the list's pull refresh and the footer refresh, and both
 * run the same next-page logic; it also handles clicks and pressed states for the header controls.
 */
public class BrandHomeFragment extends BaseFragment
implements View.OnClickListener, View.OnTouchListener,
RefreshListView.OnRefreshListener,
PullToRefreshView.OnFooterRefreshListener {
	public static final String TAG = BrandHomeFragment.class.getSimpleName();
    /**
     * A public constant URI built from a scheme and an authority only, with no path or query.
     */
    public static final Uri HOME_URI = new Uri.Builder().scheme("settings").authority("brandhome").build();

	/**
	 * The only message code that imageHandler acts on; it ignores any other what value.
	 */
	private static final int LOAD_IMAGE = 1;

	/**图片加载*/
	ImageLoader3 imageLoader;

	/**
	 * Holds the brand rows, serves as the root that imageHandler searches by tag, and owns the
	 * load-more footer that each requestBrandPage callback resets.
	 */
	RefreshListView listView;
	/**主页列表适配*/
	BrandAdapter adapter;

	/**城市管理信息*/
	AppPreferences cityManager;

	/**监听城市变化和经纬度变化*/
	private IntentFilter receiverFilter;
	/**
	 * Registered on the activity in onCreate and unregistered in onDestroy, so it receives
	 * broadcasts for the fragment's whole life, including times when no view exists.
	 */
	private CityReceiver cityReceiver;

	/**当前城市的栏位*/
	private LinearLayout cityLayout;
	/**当前城市*/
	private TextView cityText;
	/**当前商圈或热点*/
	private TextView businessAreaText;
	/**重新定位*/
	ImageView refreshButton;
	/**加载中*/
	RelativeLayout loadingLayout;
	/**加载背景*/
	ImageView loadingImage;

	private PullToRefreshView refreshView;

	/**
	 * True while the list is not idle; the scroll listener in onActivityCreated sets it and the
	 * list's touch listener reads it.
	 */
	private boolean scrolling = false;
	/**是否已加载数据*/
	private boolean dataLoaded = false;
	/**默认请求第一页*/
	int page = 1;
	/**同步请求标志，防止并发请求*/
	private boolean loading = false;
	/**缓存品牌列表*/
	ArrayList<BrandListModellListData> brands;

	/**硬件参数*/
	float density = 0;
	/**屏幕信息*/
	float screenWidth = 0;
	/**图片宽度
	 * */
	int itemSize = 0;
	/**
	 * Y position of the last ACTION_DOWN on the list; touchDeltaY is the finger's movement from
	 * there during ACTION_MOVE and is positive when the finger moves down.
	 */
	int touchStartY;
	int touchDeltaY;

	/**是否是全城品牌*/
	private boolean useLocation = true;

	/**是否有热点过滤*/
	private boolean hasAreaFilter = false;
	/**热点id*/
	private String areaId = "";
	/**热点名称*/
	private String areaName = "";

	/**
	 * Default shared preferences. The keys city_after_change, city_id_after_change,
	 * city_lat_after_change and city_lng_after_change hold the chosen city, its id and its
	 * coordinates; branches that switch back to the located city write an empty id.
	 */
	private SharedPreferences prefs;

	/**
	 * web 馆分割线
	 */
	private int dividerIndex = -1;

	/**没有更多*/
	private boolean noMoreData;

	/**距离格式*/
	private DecimalFormat locationFormat = new DecimalFormat("#.##");

	/**按 tag 将加载好的图片设置到列表中的图片控件*/
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Finds the row image whose tag equals arg1 and gives it the bitmap from obj; if no
			// view has that tag, findViewWithTag returns null and the catch below prints the
			// resulting exception.
			try {
				switch (msg.what) {
				case LOAD_IMAGE: {
					int tag = msg.arg1;
					Bitmap bitmap = (Bitmap) msg.obj;
					ImageView imageView = (ImageView) listView.findViewWithTag(tag);
					imageView.setImageBitmap(bitmap);
					imageView.invalidate();
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * brands is created once per fragment instance, so the adapter built in each onCreateView and
	 * the cache path all work on this same list.
	 */
	public BrandHomeFragment() {
		brands = new ArrayList<BrandListModellListData>();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home, null);

		// prefs is first set here, so any code that reads it, including showBrands and the
		// receiver, needs the view to have been created.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		listView = (RefreshListView) root.findViewById(R.id.list);
		businessAreaText = (TextView) root.findViewById(R.id.home_busines_area);
		refreshButton = (ImageView) root.findViewById(R.id.reflesh);
		cityText = (TextView) root.findViewById(R.id.home_city);
		cityLayout = (LinearLayout) root.findViewById(R.id.home_city_layout);
		// The fragment only swaps pressed backgrounds for these three views in onTouch and returns
		// false there, so their click listeners still fire.
		cityLayout.setOnClickListener(this);
		cityLayout.setOnTouchListener(this);
		businessAreaText.setOnTouchListener(this);
		refreshButton.setOnTouchListener(this);

		loadingLayout = (RelativeLayout) root.findViewById(R.id.home_loading_bg);
		loadingImage = (ImageView) root.findViewById(R.id.load_iv);
		loadingImage.setBackgroundResource(R.anim.load_anim);
		// The animation start is posted so it runs after onCreateView has returned, not while the
		// view tree is still being built.
		loadingImage.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) loadingImage.getBackground()).start();
			}
		});
		
		listView.setRefreshListener(this);
		density = AppUtils.getDensity(getActivity());
		screenWidth = AppUtils.getScreenWidth(getActivity());
		// Side length in pixels of one small square thumbnail: the screen width minus 44 dp,
		// divided by three. On a 1080 px screen at density 3, round((1080 - 132) / 3) = 316 px.
		itemSize = Math.round((screenWidth - 44 * density) / 3);
		adapter = new BrandAdapter(brands);
		listView.setAdapter(adapter);

		String solidData = cityManager.getHomeSolidData();
		long solidDataTime = cityManager.getHomeSolidDataTime();
		// 缓存数据有效期一天
		boolean solidFresh = solidDataTime != 0 && (System.currentTimeMillis() - solidDataTime) <= 3600 * 24 * 1000;
		// The same cache slot also keeps the shop window's stores (ShowWindowFragment), so only a
		// cached brand list is shown from it.
		BrandListModel cached = null;
		// A save time of 0 counts as stale, and a body that fails to parse leaves cached null, so
		// both cases lead to a network request.
		if (!solidData.equals("") && solidFresh) {
			try {
				cached = JSON.parseObject(solidData, BrandListModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A parsed cache that has no brand list counts as a miss, just like no cache at all.
		if (cached == null || cached.getBrandList2() == null) {
			 // isSolid is false only when the go-into-fashion flag is set and
			 // AppUtils.isDayNotAfter holds for the stored fashion time compared with now; in
			 // every other case it is true.
			 boolean isNotAfter = AppUtils.isDayNotAfter(cityManager.getFashionTime(), System.currentTimeMillis());
			    if (cityManager.isGoIntoFashion() && isNotAfter) {
			    	requestBrands(false);
			    } else {
			    	requestBrands(true);
			    }

			// requestBrands only stores the task. It is loaded here only when the base class
			// reports the fragment loadable and both coordinates are non-zero; otherwise a later
			// LAT_LNG_READY broadcast builds and loads a new request, and setting dataLoaded here
			// stops that broadcast from loading a second time.
			if (isLoadable() && getTask() != null && !dataLoaded && YiMShowApplication.getLatitude() != 0 && YiMShowApplication.getLongitude() != 0) {
				getTask().load();
				dataLoaded = true;
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
			// An empty city name here means the location has not resolved yet; cityPending makes
			// the CITY_NAME_READY handler redraw the rows once it has.
			if (YiMShowApplication.getCityName().equals(""))
				cityPending = true;
			// showBrands treats this as a fresh first page, so a cached list of fewer than six
			// brands also starts the isNet follow-up request.
			showBrands(cached.getBrandList2());

			// Marking the data loaded keeps a later location broadcast from replacing the cached
			// list.
			dataLoaded = true;
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getView calls imageLoader.display, so the loader must exist before rows with pictures
		// are bound; onDestroy recycles it and sets it to null.
		if (imageLoader == null)
			imageLoader = new ImageLoader3(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView runs, because onCreateView reads the cached home data
		// through it.
		cityManager = new AppPreferences(getActivity());

		cityReceiver = new CityReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("CITY_NAME_READY");
		receiverFilter.addAction("LAT_LNG_READY");
		// Registered on the hosting activity; onDestroy unregisters it from the same activity.
		getActivity().registerReceiver(cityReceiver, receiverFilter);
	}

	/**
	 * 异步请求品牌列表
	 * */
	private void requestBrands(boolean isSolid) {
		// Builds the first-page request from the located coordinates and stores it with setTask
		// without loading it, so callers must call getTask().load(). With no network it only shows
		// a toast, and any earlier task stays in place.
		if (AppUtils.isNetworkConnected(getActivity())) {
			// Every callback clears this flag, and the refresh button ignores taps while it is
			// set.
			loading = true;
			// The page number is fixed at "1" and the isNet, city id and area id arguments are
			// empty; onSuccess then sets page back to 1 to match.
			setTask(new ApiRequestTask(BrandRequests.brandList(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "",
					"1", "json", "", "", "", isSolid), new ResultCallback() {

						@Override
						public void onSuccess(Object result) {
							loading = false;
							loadingLayout.setVisibility(View.GONE);
							// This reply is parsed as BrandFramentuniteBean, whereas
							// requestBrandPage and the cache path use BrandListModel.
							BrandFramentuniteBean model = (BrandFramentuniteBean) result;
							if (model != null) {
								try {
									BrandListModellList beans = model.getBrandList2();
									page = 1;

									showBrands(beans);
								} catch (Exception e) {
									// Reached when reading the reply throws. An errcode of "-1"
									// then clears the stored token and type and restarts at the
									// splash screen, but only while launchCount is 0; the
									// increment here means this happens at most once per process.
									if (model != null && model.getErrcode().equals("-1")) {
										if (YiMShowApplication.launchCount == 0) {
											SharedPreferences.Editor editor = prefs.edit();
											editor.putString("token_new", "");
											editor.putString("type", "");
											editor.commit();

											YiMShowApplication.launchCount++;
											Intent intent = new Intent(getActivity(), SplashActivity.class);
											startActivity(intent);

											// 关闭当前Activity
											getActivity().finish();
										}
									}
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(int code, String msg) {
							loading = false;
							loadingLayout.setVisibility(View.GONE);
							// The list is cleared only for a fresh first page. In that state,
							// error code -1 means the first page is empty, so the request switches
							// to the isNet "1" mode through loadNextPage. Once noMoreData is
							// already set, the same code only shows a toast.
							if (page == 1 && !noMoreData)
								brands.clear();
							if (code == -1) {
								if (!noMoreData) {
									page = 1;
									// 第一页没有数据
									noMoreData = true;
									loadNextPage();
								} else
									Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure() {
							// Only clears the loading state; the list keeps whatever rows it
							// already shows.
							loading = false;
							loadingLayout.setVisibility(View.GONE);
						}

					}, BrandFramentuniteBean.class, 0));
		} else
			Toast.makeText(getActivity(), "当前网络不可用，请检查是否开启网络功能", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads one page at once, unlike requestBrands, which only stores its task. The coordinates
	 * arrive as text, so callers can pass either the located coordinates or the chosen city's
	 * saved ones; callers pass empty strings when no city or area is chosen, and isNet "1" when
	 * the normal pages have run out. cacheType goes to ApiRequestTask: user-triggered reloads pass
	 * 0 and paging passes -1.
	 */
	private void requestBrandPage(String lat, String lng, String pageNo, String cityId, String areaId, int cacheType, String isNet) {
		if (AppUtils.isNetworkConnected(getActivity())) {
			loading = true;
			new ApiRequestTask(BrandRequests.brandList(lat, lng, pageNo, "json", isNet, cityId, areaId, false), new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					// All three callbacks reset the footer, so a finished request never leaves the
					// load-more footer spinning.
					listView.resetFooter();
					try {
						BrandListModel model = (BrandListModel) result;
						// A null reply or one of another type throws here and is only printed; the
						// list keeps its current rows.
						showBrands(model.getBrandList2());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int code, String msg) {
					loading = false;
					if (page == 1 && !noMoreData)
						brands.clear();
					// This follows the same rule as requestBrands.onError. A -1 on a fresh first
					// page switches to the isNet "1" request, and a -1 after that only shows a
					// toast.
					if (code == -1) {
						if (!noMoreData) {
							page = 1;
							// 第一页没有数据
							noMoreData = true;
							loadNextPage();
						} else
							ToastUtils.showToast(getActivity(), "没有更多数据了");
					}
					loadingLayout.setVisibility(View.GONE);
					listView.resetFooter();
				}

				@Override
				public void onFailure() {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					listView.resetFooter();

				}
			}, BrandListModel.class, cacheType).load();
		} else
			Toast.makeText(getActivity(), "当前网络不可用，请检查是否开启网络功能", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Merges one page into brands and moves paging forward; an empty page changes nothing. A fresh
	 * first page (page 1, noMoreData false) replaces the list and scrolls to the top. With
	 * noMoreData set and page still 1, it first adds an empty placeholder and stores its index in
	 * dividerIndex. Example: a fresh first page of 4 brands fills rows 0 to 3, sets noMoreData and
	 * calls loadNextPage; that reply puts the divider at index 4 and its brands after it, and page
	 * becomes 2.
	 */
	protected final void showBrands(BrandListModellList beans) {
		try {
			if (!beans.getData().isEmpty()) {
				if (page == 1 && !noMoreData)
					brands.clear();
				// 网店插入位置
				int index = brands.size();
				// 更多为空时插入分割条
				if (noMoreData && page == 1) {
					brands.add(new BrandListModellListData());
					dividerIndex = index;
				}
				int size = beans.getData().size();
				for (int i = 0; i < size; i++)
					brands.add(beans.getData().get(i));
				if (brands.size() > 0)
					adapter.notifyDataSetChanged();
				if (page == 1 && !noMoreData)
					listView.setSelection(0);

				// 设置当前地址
				String savedCity = prefs.getString("city_after_change", "");
				if (!savedCity.equals("")) {
					if (savedCity != null && savedCity.contains("市"))
						savedCity = savedCity.replace("市", "");
					cityText.setText(savedCity);
				} else {
					String currentCity = YiMShowApplication.getCityName();
					if (currentCity != null && currentCity.contains("市"))
						currentCity = currentCity.replace("市", "");
					cityText.setText(currentCity);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("city_after_change", YiMShowApplication.getCityName());
					editor.commit();
				}

				// 小于6个没数据
				if ((page == 1 && !noMoreData && size < 6)) {
					noMoreData = true;
					loadNextPage();
				} else
					page++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		businessAreaText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new EventLogTask("2", "homepage", "click_near_business", System.currentTimeMillis() + "", "").start();
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "businesscircle");
				// Sends the chosen city, or the located city when none is saved; the picked area
				// comes back in onActivityResult under request code 0.
				String savedCity = prefs.getString("city_after_change", "");
				String savedCityId = prefs.getString("city_id_after_change", "");
				if (savedCity.equals(""))
					savedCity = YiMShowApplication.getCityName();
				// 与定位城市相同时不传城市ID
				if (savedCity.equals(YiMShowApplication.getCityName()) && !savedCityId.equals(""))
					savedCityId = "";
				Intent it = new Intent(getActivity(), BrandLocationActivity.class);
				it.putExtra("city", savedCity);
				it.putExtra("city_id", savedCityId);
				startActivityForResult(it, 0);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a request is running. Otherwise it resets paging and the divider,
				// drops any area filter and its label, overwrites the chosen city with the located
				// one and an empty id, and requests page 1 with cache type 0.
				if (!loading) {
					new EventLogTask("2", "homepage", "click_refresh_btn", System.currentTimeMillis() + "", "").start();
					page = 1;
					noMoreData = false;
					loadingLayout.setVisibility(View.VISIBLE);
					dividerIndex = -1;
					if (hasAreaFilter) {
						businessAreaText.setText("  选择商圈");
						YiMShowApplication.cityName = "";
						hasAreaFilter = false;
					}
					cityText.setText(stripCitySuffix(YiMShowApplication.getCityName()));
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("city_after_change", YiMShowApplication.getCityName());
					// 更新为gps定位城市ID
					editor.putString("city_id_after_change", "");
					editor.commit();
					// 按定位经纬度重新获取品牌
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", "", 0, "");
				}
			}
		});
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE)
					scrolling = false;
				else
					scrolling = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load-more is enabled only while the last row is visible. For example, with 10
				// rows, a first visible row of 4 and 6 rows on screen, 4 + 6 = 10, so it is
				// enabled.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount)
					listView.setLoadEnabled(true);
				else
					listView.setLoadEnabled(false);
			}
		};
		listView.setOnScrollListener(scrollListener);
		// Always returns false, so the list handles the gesture itself; this listener only records
		// touchStartY and touchDeltaY.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					touchDeltaY = y - touchStartY;
					if (touchDeltaY > 100 && scrolling)
						break;
					break;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Clicks are ignored while the loading overlay is showing.
				if (loadingLayout.getVisibility() == View.GONE) {
					HashMap<String, String> map= new HashMap<String, String>();
					// The analytics events and the event log are recorded for every row, including
					// the divider placeholder; the check further down skips only the BrandActivity
					// launch for the divider.
					map.put("type", "brandid/"+brands.get(position).getBrandid());
					map.put("name", brands.get(position).getName());
					
					//统计点击品牌列表
					new EventLogTask("2", "homepage", "click_brandlist",
							System.currentTimeMillis()+"", brands.get(position).getBrandid()).start();
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "intoBrand",
							map);

					if("1".equals(brands.get(position).getIsNetShop())){
						com.umeng.analytics.MobclickAgent.onEvent(getActivity(),"netshop",map);
					}
					// The divider row opens nothing.
					if(position!=dividerIndex){
						try {
							System.out.println(brands.get(position).getBrandid());
							String color = brands.get(position).getColor();
							if (!"".equals(color)) {
								if (color.startsWith("#")) {

								}
							}
							Intent it = new Intent(getActivity(), BrandActivity.class);
							it.putExtra("brandid", brands.get(position).getBrandid());
							it.putExtra("name", brands.get(position).getName());
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
						
				}
			}
		});
	}

	/**
	 * Once noMoreData is set, a page still at 1 is moved to 2 before the isNet request. Otherwise
	 * it requests the next normal page, using the area filter when one is set and either the
	 * located coordinates or the chosen city's saved id and coordinates.
	 */
	@Override
	public void onFooterRefresh() {
		if (noMoreData) {
			// 没有第一页数据
			if (page == 1)
				page += 1;
			loadNextPage();
		} else {
			if (useLocation) {
				if (hasAreaFilter)
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", areaId, -1, "");
				else
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", "", -1, "");
			} else {
				final String cityId = prefs.getString("city_id_after_change", "");
				final String latitude = prefs.getString("city_lat_after_change", "");
				final String longitude = prefs.getString("city_lng_after_change", "");
				if (hasAreaFilter)
					requestBrandPage(latitude, longitude, page + "", cityId, areaId, -1, "");
				else
					requestBrandPage(latitude, longitude, page + "", cityId, "", -1, "");
			}
		}
	}

	/**
	 * This matches the refresh request, except that isNet is "1". That is the request made once
	 * the normal pages run out.
	 */
	private void loadNextPage() {
		// Uses the current value of page, so callers set it first: showBrands and the error
		// handlers leave it at 1, while onRefresh and onFooterRefresh may move it forward. The
		// located coordinates are used when useLocation is true; otherwise the chosen city's id
		// and coordinates come from preferences.
		if (useLocation) {
			if (hasAreaFilter)
				requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", areaId, -1, "1");
			else
				requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", "", -1, "1");
		} else {
			final String cityId = prefs.getString("city_id_after_change", "");
			final String latitude = prefs.getString("city_lat_after_change", "");
			final String longitude = prefs.getString("city_lng_after_change", "");
			if (hasAreaFilter)
				requestBrandPage(latitude, longitude, page + "", cityId, areaId, -1, "1");
			else
				requestBrandPage(latitude, longitude, page + "", cityId, "", -1, "1");
		}
	}

	public final void stopRefresh() {
		refreshView.stopFooterRefresh();
	}

	/**
	 * Adapter side
	 */
	private final class BrandAdapter extends BaseAdapter {

		/**
		 * Temporary values reloaded on every getView call; they carry nothing from one row to the
		 * next.
		 */
		String savedCity;
		String currentCity;

		/**
		 * The constructor replaces this list with the fragment's brands, so calling
		 * notifyDataSetChanged after editing brands is enough to redraw.
		 */
		ArrayList<BrandListModellListData> brandList = new ArrayList<BrandListModellListData>();

		public BrandAdapter(ArrayList<BrandListModellListData> brandList) {
			this.brandList = brandList;
		}

		@Override
		public final int getCount() {
			int count = 0;
			try {
				count = brandList.size();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position itself, not the brand; click handling reads brands directly.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizes are set only when a row is first inflated; itemSize and density do not change
			// after onCreateView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row, null);
				holder.brandNameText = (TextView) convertView.findViewById(R.id.brand_name);
				holder.locationText = (TextView) convertView.findViewById(R.id.location);
				holder.firstImage = (ImageView) convertView.findViewById(R.id.brandhome_ifirst);
				holder.secondImage = (ImageView) convertView.findViewById(R.id.brandhome_isecond);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.brandhome_icoverimage);
				holder.activityText = (TextView) convertView.findViewById(R.id.brandactivity);
				holder.topBarLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topbar);
				holder.topBarRight = (MyTextView) convertView.findViewById(R.id.topbar_right);
				holder.topBarText = (TextView) convertView.findViewById(R.id.topbar_text);
				holder.topBarImage = (ImageView) convertView.findViewById(R.id.topbar);
				holder.topSpaceText = (TextView) convertView.findViewById(R.id.top_space_set);
				holder.activityLayout = (RelativeLayout) convertView.findViewById(R.id.brand_activity_layout);
				holder.webShopDivider = (RelativeLayout) convertView.findViewById(R.id.web_shop_divider);
				holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainRl);
				holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.toplayout);
				holder.locationImage = (ImageView) convertView.findViewById(R.id.location_img);
				holder.netshopIcon = (TextView) convertView.findViewById(R.id.netshop_icon);
				holder.bigImageLayout = (RelativeLayout) convertView.findViewById(R.id.big_image_layout);
				ViewGroup.LayoutParams layoutParams = holder.bigImageLayout.getLayoutParams();
				// The cover square spans two small squares plus a 2 dp gap; with itemSize 316 at
				// density 3 that is 2 * 316 + 6 = 638 px per side.
				layoutParams.height = 2 * itemSize + Math.round(2 * density);
				layoutParams.width = 2 * itemSize + Math.round(2 * density);
				holder.bigImageLayout.setLayoutParams(layoutParams);
				holder.smallImageLayout1 = (RelativeLayout) convertView.findViewById(R.id.small_image_layout_1);
				layoutParams = holder.smallImageLayout1.getLayoutParams();
				layoutParams.height = itemSize;
				layoutParams.width = itemSize;
				holder.smallImageLayout1.setLayoutParams(layoutParams);
				holder.smallImageLayout2 = (RelativeLayout) convertView.findViewById(R.id.small_image_layout_2);
				layoutParams = holder.smallImageLayout2.getLayoutParams();
				layoutParams.height = itemSize;
				layoutParams.width = itemSize;
				holder.smallImageLayout2.setLayoutParams(layoutParams);
				// imageHandler finds cover images by this Integer tag; it is set only when the row
				// is inflated.
				holder.coverImage.setTag(Integer.valueOf(position));
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			/**
			 * 分割条启动网店
			 */
			if (dividerIndex == position) {
				// 显示分割条
				holder.webShopDivider.setVisibility(View.VISIBLE);
				// Every branch sets all three visibilities, because a recycled row keeps whatever
				// state the previous row left in it.
				holder.topLayout.setVisibility(View.GONE);
				holder.mainLayout.setVisibility(View.GONE);
			} else {
				// 隐藏分割条
				holder.webShopDivider.setVisibility(View.GONE);
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.mainLayout.setVisibility(View.VISIBLE);

				// 顶部留白
				if (position == 0)
					holder.topSpaceText.setVisibility(View.VISIBLE);
				else
					holder.topSpaceText.setVisibility(View.GONE);
				// 设置品牌名称
				// 原文
				String name = brandList.get(position).getName();
				// 显示中文名
				String cname = brandList.get(position).getCname();
				// The Chinese name is used when present; a null or empty cname falls back to the
				// original name.
				if (cname != null && !"".equals(cname))
					holder.brandNameText.setText(cname);
				else
					holder.brandNameText.setText(name);

				// 设置品牌标签
				// 网店标识，定位错误标识
				String isNetShop = brandList.get(position).getIsNetShop();
				// 当前定位城市
				currentCity = cityManager.getMyCityName();
				// 修改选中的城市
				savedCity = prefs.getString("city_after_change", "");
				// 选中城市与定位城市不同
				if (!savedCity.equals("") && !currentCity.equals(savedCity)) {
					// 网店显示网店标识
					if ("1".equals(isNetShop)) {
						// When a chosen city is saved and differs from the located city stored in
						// cityManager, no row shows a distance; only net shops show their badge.
						holder.locationText.setVisibility(View.GONE);
						holder.locationImage.setVisibility(View.GONE);
						holder.netshopIcon.setVisibility(View.VISIBLE);
					} else {
						// 不显示定位标识
						holder.locationText.setVisibility(View.GONE);
						holder.locationImage.setVisibility(View.GONE);
						holder.netshopIcon.setVisibility(View.GONE);
					}

				} else {// 未修改城市，或修改后的城市与定位城市相同
					// 网店显示网店标识
					if ("1".equals(isNetShop)) {
						holder.locationText.setVisibility(View.GONE);
						holder.locationImage.setVisibility(View.GONE);
						holder.netshopIcon.setVisibility(View.VISIBLE);
					} else {
						// Only non-net-shop rows show a distance, and only when no different city
						// is chosen.
						holder.locationText.setVisibility(View.VISIBLE);
						holder.locationImage.setVisibility(View.VISIBLE);
						holder.netshopIcon.setVisibility(View.GONE);

						// 获取距离
						String distance = brandList.get(position).getDistance();
						// The distance is read as metres. Under 1000 it shows whole metres, so
						// "856.7" shows 856米; otherwise it shows kilometres with up to two
						// decimals, so "2500" shows 2.5公里. A string that cannot be parsed counts
						// as 0 and shows 0米.
						if (distance != null) {
							float dis = 0f;
							try {
								dis = Float.parseFloat(distance);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (dis < 1000)
								holder.locationText.setText(new StringBuilder().append((int) dis).append("米"));
							else {
								float dkm = dis / 1000;
								try {
									holder.locationText.setText(new StringBuilder().append(locationFormat.format(dkm)).append("公里"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}

				// 设置品牌活动信息
				String activityLabel = brandList.get(position).getActivity();
				if (activityLabel != null && !"".equals(activityLabel)) {
					holder.activityText.setVisibility(View.VISIBLE);
					holder.activityText.setText(activityLabel);
					holder.activityLayout.setVisibility(View.VISIBLE);
				} else {
					holder.activityText.setText("");
					holder.activityText.setVisibility(View.GONE);
					holder.activityLayout.setVisibility(View.GONE);
				}

				// YiM新品牌主页
				int biggerSize = 2 * itemSize + Math.round(2 * density);
				int smallSize = itemSize;
				final int topBarWidth = Math.round(88 * density);
				final int topBarHeight = Math.round(43 * density);
				// Backgrounds are cleared on every bind, so a recycled row starts without the
				// previous row's backgrounds.
				holder.coverImage.setBackgroundDrawable(null);
				holder.firstImage.setBackgroundDrawable(null);
				holder.secondImage.setBackgroundDrawable(null);
				holder.topBarImage.setBackgroundDrawable(null);
				// A non-empty show list is expected to hold at least three pictures: entry 0 fills
				// the cover and entries 1 and 2 fill the small squares. A row with an empty list
				// skips both the pictures and the colour.
				if (!brandList.get(position).getShow().isEmpty()) {
					String showUrl0 = UrlConfig.thumbPicUrl + brandList.get(position).getShow().get(0).getSha() + "&w=" + biggerSize + "&h="
							+ biggerSize + "&c=1";
					imageLoader.display(showUrl0, holder.coverImage, 0);
					// 第一张图
					String showUrl1 = UrlConfig.thumbPicUrl + brandList.get(position).getShow().get(1).getSha() + "&w=" + smallSize + "&h="
							+ smallSize + "&c=1";
					imageLoader.display(showUrl1, holder.firstImage, 0);
					// 第二张图
					String showUrl2 = UrlConfig.thumbPicUrl + brandList.get(position).getShow().get(2).getSha() + "&w=" + smallSize + "&h="
							+ smallSize + "&c=1";
					imageLoader.display(showUrl2, holder.secondImage, 0);
					// top bar
					String topBarUrl = UrlConfig.thumbPicUrl + brandList.get(position).getBrand_logo() +
							"&w=" + topBarWidth + "&h=" + topBarHeight + "&c=1"; 
					imageLoader.display(topBarUrl, holder.topBarImage, 0);
					try {
						String color = brandList.get(position).getColor();
						// The colour falls back to #c1c1c1 when it is empty or does not start with
						// '#'. A null colour, or one that Color.parseColor rejects, throws and is
						// caught, which leaves the previous colours in place.
						if ("".equals(color))
							color = "#c1c1c1";
						else if (!color.startsWith("#"))
							color = "#c1c1c1";
						holder.topBarLayout.setBackgroundColor(Color.parseColor(color));
						holder.topBarRight.setColor(color);
						holder.topBarRight.invalidateView();
						holder.topBarText.setBackgroundColor(Color.parseColor(color));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		private TextView brandNameText;
		private TextView locationText;
		private TextView activityText;
		private ImageView firstImage;
		private ImageView secondImage;
		private ImageView coverImage;
		private RelativeLayout bigImageLayout;
		private RelativeLayout smallImageLayout1;
		private RelativeLayout smallImageLayout2;

		private RelativeLayout activityLayout;
		/** 上部品牌黄条 */
		private RelativeLayout topBarLayout;
		private ImageView topBarImage;
		private MyTextView topBarRight;
		private TextView topBarText;
		/** 留白 */
		private TextView topSpaceText;
		/** 分割条，仅用于加载网店 */
		private RelativeLayout webShopDivider;
		/** 除头部外的其它内容 */
		private RelativeLayout mainLayout;
		/** 头部容器 */
		private RelativeLayout topLayout;
		/** 定位标识 */
		private ImageView locationImage;
		/** 网店标识 */
		private TextView netshopIcon;
	}

	/**
	 * Set only by the cache path of onCreateView when the city is not yet known; nothing here
	 * clears it, so every later CITY_NAME_READY also redraws the rows.
	 */
	private boolean cityPending = false;

	/**
	 * 城市、经纬度变化监听
	 * */
	private final class CityReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Stores the located city in cityManager, which getView compares against. If a saved
			// chosen city differs from it, the reminder dialog opens and its answer comes back as
			// request code 2; otherwise the label shows the located city.
			if (intent.getAction().equals("CITY_NAME_READY")) {
				String locatedCity = YiMShowApplication.getCityName();
				cityManager.setMyCityName(locatedCity);

				String savedCity = prefs.getString("city_after_change", "");
				if (!savedCity.equals("")) {
					// 与修改后的城市不再一致
					if (!savedCity.equals(locatedCity)) {
						Intent it = new Intent(getActivity(), DialogCityRemindActivity.class);
						startActivityForResult(it, 2);
					} else
						cityText.setText(stripCitySuffix(locatedCity));
				} else { // 未更新过城市
					cityText.setText(stripCitySuffix(locatedCity));
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("city_after_change", YiMShowApplication.getCityName());
					editor.commit();
				
				}
				//启动时数据异步加载不显示城市名称
				if(cityPending && adapter!=null){
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("LAT_LNG_READY")) {
				// Acts only when the broadcast flags a location change and nothing has loaded yet.
				// It builds the first-page request the same way onCreateView does and loads it; if
				// there is no task at all, it hides the overlay and shows a failure toast.
				if (intent.getBooleanExtra("location_change", false)) {
					if (dataLoaded) {
						return;
					}

					boolean isNotAfter = AppUtils.isDayNotAfter(cityManager.getFashionTime(), System.currentTimeMillis());

					if (cityManager.isGoIntoFashion() && isNotAfter) {
						requestBrands(false);
					} else {
						requestBrands(true);
					}

					if (getTask() != null)
						getTask().load();
					else {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Area picker. A chosen, non-empty area id turns on the area filter and reloads page 1
		// with that area; when useLocation is false the chosen city's id is added, and both
		// branches send the located coordinates.
		if (requestCode == 0) { // 获取商圈或热点
			if (getActivity().RESULT_OK == resultCode) {
				boolean areaChosen = data.getBooleanExtra("data", false);
				areaId = data.getStringExtra("city_area_id");
				areaName = data.getStringExtra("city_area_name");
				if (areaChosen && !"".equals(areaId) && areaId != null) {
					hasAreaFilter = true;
					noMoreData = false;
					page = 1;
					loadingLayout.setVisibility(View.VISIBLE);
					// 添加条件查询
					if (useLocation) {
						dividerIndex = -1;
						requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", areaId,
								-1, "");
					} else {
						String cityId = prefs.getString("city_id_after_change", "");
						dividerIndex = -1;
						requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", cityId,
								areaId, -1, "");
					}
					if (!"".equals(areaName) && areaName != null)
						businessAreaText.setText("  " + areaName);
				}
			}
		} else if (requestCode == 1) { // 修改城市
			// City picker. The chosen city, its id and its coordinates are read from preferences,
			// not from the result intent.
			if (getActivity().RESULT_OK == resultCode) {
				boolean hasChangedCity = data.getBooleanExtra("data", false);
				if (hasChangedCity) { // 选中城市
					useLocation = false;
					String savedCity = prefs.getString("city_after_change", "");
					String cityId = prefs.getString("city_id_after_change", "");
					String lat = prefs.getString("city_lat_after_change", "");
					String lng = prefs.getString("city_lng_after_change", "");
					String currcity = cityText.getText().toString();

					// Returns without reloading when the static cityName is empty and the chosen
					// city already matches the label; useLocation has been set to false either
					// way.
					if (YiMShowApplication.cityName.equals("") && savedCity.equals(currcity))
						return;
					page = 1;
					noMoreData = false;
					loadingLayout.setVisibility(View.VISIBLE);
					dividerIndex = -1;
					hasAreaFilter = false;
					requestBrandPage(lat, lng, page + "", cityId, "", 0, "");
					if (!savedCity.equals("")) {
						if (savedCity.contains("市"))
							savedCity = savedCity.replace("市", "");
						cityText.setText(savedCity);
						businessAreaText.setText("  选择商圈");
						YiMShowApplication.cityName = "";
					}
				} else { // 使用定位城市
					useLocation = true;
					String currentCity = prefs.getString("city_after_change", "");
					// Reloads only when the static cityName is non-empty or the saved chosen city
					// differs from the located one; in both cases the preferences are then reset
					// to the located city with an empty id.
					if(!YiMShowApplication.cityName.equals("") || !currentCity.equals(YiMShowApplication.getCityName()))
					{
						currentCity = YiMShowApplication.getCityName();
						page = 1;
						noMoreData = false;
						loadingLayout.setVisibility(View.VISIBLE);
						dividerIndex = -1;
						hasAreaFilter = false;
						requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "",
								page + "", "", "", 0, "");
						if (!currentCity.equals("")) {
							if (currentCity.contains("市"))
								currentCity = currentCity.replace("市", "");
							cityText.setText(currentCity);
							businessAreaText.setText("  选择商圈");
							YiMShowApplication.cityName = "";
						}
					}
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("city_after_change", YiMShowApplication.getCityName());
					editor.putString("city_id_after_change", "");
					editor.commit();
				}
			}
		} else if (requestCode == 2) {
			// City reminder dialog. Any OK answer drops the area filter and the divider. true
			// switches to the located city and saves it as chosen; false keeps the chosen city and
			// reloads page 1 with its saved id and coordinates.
			if (getActivity().RESULT_OK == resultCode) {
				businessAreaText.setText("  选择商圈");
				YiMShowApplication.cityName = "";
				hasAreaFilter = false;
				dividerIndex = -1;
				boolean isRefresh = data.getBooleanExtra("data", false);
				if (isRefresh) {
					// 刷新数据
					cityText.setText(stripCitySuffix(YiMShowApplication.getCityName()));
					prefs.edit().putString("city_after_change", YiMShowApplication.getCityName())
							.putString("city_id_after_change", "").commit();
					useLocation = true;
					page = 1;
					noMoreData = false;
					loadingLayout.setVisibility(View.VISIBLE);
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", "", 0, "");
				} else {
					// 保持已选城市
					page = 1;
					noMoreData = false;
					String savedCity = prefs.getString("city_after_change", "");
					savedCity = stripCitySuffix(savedCity);
					String cityId = prefs.getString("city_id_after_change", "");
					String latitude = prefs.getString("city_lat_after_change", "");
					String longitude = prefs.getString("city_lng_after_change", "");
					requestBrandPage(latitude, longitude, page + "", cityId, "", 0, "");
					cityText.setText(savedCity);
					useLocation = false;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the city layout uses this listener; the picker's result comes back as request code
		// 1.
		switch (v.getId()) {
		case R.id.home_city_layout:
			// 城市选择
			startActivityForResult(new Intent(getActivity(), CityChangeActivity.class), 1);
			
		    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "cityselect");
			new EventLogTask("2", "homepage", "click_city", System.currentTimeMillis() + "", "").start();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity the receiver was registered on in onCreate.
		getActivity().unregisterReceiver(cityReceiver);
		try {
			// Any failure while recycling, including a loader that was never created, is caught
			// and printed.
			imageLoader.recycle();
			imageLoader = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除后缀
	 * @param currcity 当前城市名
	 */
	private static String stripCitySuffix(String currcity) {
		// Null becomes an empty string, and every "市" is removed, not only a trailing one; for
		// example "上海市" becomes "上海".
		if (currcity == null || currcity.equals(""))
			currcity = "";
		else if (currcity.contains("市"))
			currcity = currcity.replace("市", "");
		return currcity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Gives the three header controls a pressed background on ACTION_DOWN and removes it on UP
		// or CANCEL. Padding is set to zero because setting a background resource can apply the
		// drawable's own padding, and returning false leaves clicks to the click listeners.
		switch (view.getId()) {
		case R.id.home_city_layout: // 城市选择
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cityLayout.setBackgroundResource(R.drawable.city_select_press_bg);
				cityLayout.setPadding(0, 0, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				cityLayout.setBackgroundDrawable(null);
				break;
			case MotionEvent.ACTION_CANCEL:
				cityLayout.setBackgroundDrawable(null);
				break;
			}
			break;
		case R.id.home_busines_area: // 商圈
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				businessAreaText.setBackgroundResource(R.drawable.city_select_press_bg);
				businessAreaText.setPadding(0, 0, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				businessAreaText.setBackgroundDrawable(null);
				break;
			case MotionEvent.ACTION_CANCEL:
				businessAreaText.setBackgroundDrawable(null);
				break;
			}
			break;
		case R.id.reflesh: // 重新定位
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				refreshButton.setBackgroundResource(R.drawable.city_select_press_bg);
				refreshButton.setPadding(0, 0, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				refreshButton.setBackgroundDrawable(null);
				break;
			case MotionEvent.ACTION_CANCEL:
				refreshButton.setBackgroundDrawable(null);
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Requests the current page number, not page 1, using the same branches as onFooterRefresh; it
	 * does not clear brands.
	 */
	@Override
	public void onRefresh() {
		if (noMoreData) {
			// 没有第一页数据
			if (page == 1)
				page += 1;
			loadNextPage();
		} else {
			if (useLocation) {
				if (hasAreaFilter)
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", areaId, -1, "");
				else
					requestBrandPage(YiMShowApplication.getLatitude() + "", YiMShowApplication.getLongitude() + "", page + "", "", "", -1, "");
			} else {
				final String cityId = prefs.getString("city_id_after_change", "");
				final String latitude = prefs.getString("city_lat_after_change", "");
				final String longitude = prefs.getString("city_lng_after_change", "");
				if (hasAreaFilter)
					requestBrandPage(latitude, longitude, page + "", cityId, areaId, -1, "");
				else
					requestBrandPage(latitude, longitude, page + "", cityId, "", -1, "");
			}
		}
	}
}
