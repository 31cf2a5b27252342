/*
 * Shows a list of shops on a map and plans a route from the user's position to the first shop, and
 * starts or pauses an offline map download for the current city. onCreate reads the shop
 * coordinates, names and addresses from the launching Intent as four parallel string lists,
 * centres the map on the first shop, and adds location and marker overlays. The tab buttons set
 * travelMode, and the search button runs a transit, driving or walking search. The
 * MKSearchListener callbacks turn each returned plan into one line of text in routeTexts, list it
 * through RouteAdapter in the sliding drawer, and draw the chosen plan on the map. The BMapManager
 * is shared through the application object and is started and stopped with the activity lifecycle.
 */
package com.welmemex;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKOLSearchRecord;
import com.baidu.mapapi.MKOLUpdateElement;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.welmemex.database.OfflineCityDatabase;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own MKOfflineMapListener; it is registered when onCreate calls
 * offlineMap.init(app.mapManager, this).
 */
public class ShopMapActivity extends MapActivity implements MKOfflineMapListener
{
	/**
	 * Static, so every new instance of the activity reassigns it in onCreate.
	 * PoiOverlay.onTap(int) moves the popup through this field.
	 */
	static MapView					mapView							= null;
	RelativeLayout					headLeft;
	ImageButton						myLocationButton;
	private Button					drivingButton;
	private Button					transitButton;
	private Button					walkButton;
	private ImageButton				searchButton;
	private Dialog					loadingDialog;

	private GeoPoint				previousPoint					= null;
	private GeoPoint				eastPoint						= null;
	private GeoPoint				currentPoint					= null;
	/**
	 * 1 means the next tap on the my-location button moves to currentPoint, and 0 means it moves
	 * back to shopPoint. It starts at 1 because the map opens on the shop.
	 */
	private int						locateState						= 1;

	private int						travelMode						= 0;																																																							// 0表示公交，1表示自驾，2表示步行
	/**
	 * startNode holds the shop and endNode the user's position, as set in onCreate. Every search
	 * passes endNode first, so routes run from the user to the shop.
	 */
	MKPlanNode						startNode						= new MKPlanNode();
	MKPlanNode						endNode							= new MKPlanNode();
	GeoPoint						shopPoint;

	private ListView				routeList;
	private String					routeText;

	MapController					mapController;
	MyLocationOverlay				myLocationOverlay;
	/**
	 * Replaced in onCreate by the Intent extras latlist, lonlist, namelist and addlist. Index i of
	 * all four lists describes the same shop, with coordinates as decimal-degree strings.
	 */
	ArrayList<String>				latList							= new ArrayList<String>();
	ArrayList<String>				lonList							= new ArrayList<String>();
	ArrayList<String>				nameList						= new ArrayList<String>();
	ArrayList<String>				addList							= new ArrayList<String>();
	private RelativeLayout			rootLayout;
	private String					cityName;
	private RouteAdapter			routeAdapter;
	/**
	 * Holds one description per plan of the latest search result, in plan order, so list row i
	 * maps to res.getPlan(i). Each result callback replaces the list before it builds a new
	 * adapter.
	 */
	private ArrayList<String>		routeTexts						= new ArrayList<String>();
	MKSearch						search							= null;
	LocationListener				locationListener				= null;
	private MultiDirectionSlidingDrawer	drawer;

	MyLocationOverlay				myLocationOverlay2				= null;
	static View						popupView						= null;
	private TextView				popupText;
	static View						spareView						= null;

	// 离线地图
	private OfflineCityDatabase		cityDb;
	/**
	 * Read from the offlinemapState preference, with a default of true. It decides whether the
	 * download for a city not yet in the local database is started or paused.
	 */
	private boolean					offlineEnabled					= true;
	private ArrayList<MKOLSearchRecord> searchRecords				= new ArrayList<MKOLSearchRecord>();
	private MKOLSearchRecord		cityRecord						= new MKOLSearchRecord();
	private NotificationManager		notificationManager;
	private boolean					notifyFlag						= false;
	private SharedPreferences		prefs;
	/**
	 * Last download ratio seen by downloadHandler. It is compared with the next ratio so the
	 * notification is reposted only when progress rises.
	 */
	private int						lastRatio						= 0;
	private MKOfflineMap			offlineMap;
	/**
	 * Supplies the ratio and the city name shown in the download notification.
	 */
	private MKOLUpdateElement		updateElement					= new MKOLUpdateElement();

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.shopmap);

		Intent intent = getIntent();
		latList = intent.getStringArrayListExtra("latlist");
		lonList = intent.getStringArrayListExtra("lonlist");
		nameList = intent.getStringArrayListExtra("namelist");
		addList = intent.getStringArrayListExtra("addlist");
		cityName = YiMShowApplication.getCityName();

		// 离线地图参数
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		offlineEnabled = prefs.getBoolean("offlinemapState", true);
		cityDb = new OfflineCityDatabase(this);

		YiMShowApplication app = (YiMShowApplication) this.getApplication();

		// 如果BMapManager没有初始化则初始化BMapManager
		if (app.mapManager == null)
		{
			// Created only once and kept on the application object, so later activities reuse it.
			// start() runs on every onCreate, and onPause and onResume stop and start it again.
			app.mapManager = new BMapManager(this.getApplication());
			app.mapManager.init(app.mapKey, new YiMShowApplication.MapGeneralListener());
		}
		app.mapManager.start();

		// 调用initMapActivity初始化地图Activity
		// Runs after the manager is initialized and started, and before the map view is looked up
		// and configured. offlineMap.init and search.init below use the same manager.
		super.initMapActivity(app.mapManager);

		// Created after initMapActivity and initialised with the same manager. Passing this as the
		// listener makes this activity receive the offline map callbacks.
		offlineMap = new MKOfflineMap();
		offlineMap.init(app.mapManager, this);
		try
		{
			// A row for the city in the local database stops the offline lookup. Only when the
			// query returns null or no rows is the offline map searched, and the download for its
			// first matching record is started or paused according to the preference. Any
			// exception ends the block early and is only printed.
			cityDb.open();
			Cursor cityCursor = cityDb.queryByCityName(cityName);
			if (null == cityCursor || cityCursor.getCount() == 0)
			{// 如果没有这座城市的数据，则按设置启动或暂停其下载任务
				searchRecords = offlineMap.searchCity(cityName);
				if (null != searchRecords)
				{
					cityRecord = searchRecords.get(0);
				}

				if (offlineEnabled)
				{
					offlineMap.start(cityRecord.cityID);
				} else
				{
					offlineMap.pause(cityRecord.cityID);
				}
			}
			cityDb.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		offlineMap.scan();

		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.main_mapView);
		headLeft = (RelativeLayout) findViewById(R.id.head_left);
		rootLayout = (RelativeLayout) findViewById(R.id.shopmap_root);
		myLocationButton = (ImageButton) findViewById(R.id.shopmap_mylocation);
		drivingButton = (Button) findViewById(R.id.imagebtn_roadsearch_tab_driving);
		transitButton = (Button) findViewById(R.id.imagebtn_roadsearch_tab_transit);
		walkButton = (Button) findViewById(R.id.imagebtn_roadsearch_tab_walk);
		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		// Stays hidden until a route search succeeds; each successful result callback makes it
		// visible and opens it.
		drawer.setVisibility(MultiDirectionSlidingDrawer.GONE);
		routeList = (ListView) findViewById(R.id.route_list);
		// 不启用内置的缩放控件
		mapView.setBuiltInZoomControls(false);
		// 启用双击缩放，并在缩放动画过程中也显示overlay
		mapView.setDoubleClickZooming(true);
		mapView.setDrawOverlayWhenZooming(true);
		// 得到mapView的控制权,可以用它控制和驱动平移和缩放
		mapController = mapView.getController();
		// Turns on the compass and location tracking. This overlay is removed together with all
		// other overlays once a route result clears the overlay list.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocationOverlay);

		// 设置地图中心点
		shopPoint = new GeoPoint((int) (Double.parseDouble(latList.get(0)) * 1E6), (int) (Double
				.parseDouble(lonList.get(0)) * 1E6));
		// Degrees are scaled by 1E6 to the integer microdegrees that GeoPoint takes, and the cast
		// truncates toward zero, so 31.2304 becomes 31230400. currentPoint starts from the
		// coordinates stored on the application.
		currentPoint = new GeoPoint((int) (YiMShowApplication.getLatitude() * 1E6), (int) (YiMShowApplication
				.getLongitude() * 1E6));
		startNode.pt = shopPoint;
		endNode.pt = currentPoint;
		mapController.setCenter(shopPoint);
		// 设置地图zoom级别
		mapController.setZoom(18);

		// 用给定的drawable定义ItemizedOverlay的默认标记,并在此类中处理绘制
		Drawable drawable = getResources().getDrawable(R.drawable.da_marker_red);
		// Gives the marker its intrinsic size. The PoiOverlay constructor then re-anchors it with
		// boundCenterBottom.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		// 创建待显示的view
		popupView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// Receives the name and address of the tapped shop, which PoiOverlay.onTap sets.
		popupText = (TextView) popupView.findViewById(R.id.pop_text);

		// 创建View.LayoutParams，用于指定待显示的view的经纬度、对齐方式（左上）
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 51);

		// 将待显示的view添加到地图View中
		mapView.addView(popupView, layoutParam);
		// 隐藏popupView
		popupView.setVisibility(View.GONE);

		// 向地图View添加店铺标注
		PoiOverlay poiOverlay = null;
		try
		{
			// If building the overlay throws, the shop markers are left off the map and the rest
			// of the setup continues.
			poiOverlay = new PoiOverlay(drawable, this, latList, lonList);
			mapView.getOverlays().add(poiOverlay);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		headLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ShopMapActivity.this.finish();
			}
		});

		myLocationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends message 1002 to locateHandler, which alternates the view between the
				// user's position and the shop.
				locateHandler.sendMessage(Message.obtain(locateHandler, 1002));
			}
		});

		drivingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the selected mode and the three tab backgrounds change here. No search runs
				// until the search button is tapped.
				travelMode = 1;
				drivingButton.setBackgroundResource(R.drawable.mode_driving_on);
				transitButton.setBackgroundResource(R.drawable.mode_transit_off);
				walkButton.setBackgroundResource(R.drawable.mode_walk_off);
			}
		});

		transitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				travelMode = 0;
				drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
				transitButton.setBackgroundResource(R.drawable.mode_transit_on);
				walkButton.setBackgroundResource(R.drawable.mode_walk_off);
			}
		});

		walkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				travelMode = 2;
				drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
				transitButton.setBackgroundResource(R.drawable.mode_transit_off);
				walkButton.setBackgroundResource(R.drawable.mode_walk_on);
			}
		});

		searchButton = (ImageButton) findViewById(R.id.imagebtn_roadsearch_search);

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Created on first use and then reused. Each search result callback dismisses it,
				// so it stays up until the search answers.
				if (loadingDialog == null)
				{
					loadingDialog = new LoadingDialog(ShopMapActivity.this);
				}
				loadingDialog.show();
				// travelMode starts at 0, so a search made without touching a tab is a transit
				// search. The driving and walking calls name cityName for both ends, so both
				// points are searched in the same city.
				switch (travelMode)
				{
					case 0:
						search.setTransitPolicy(4);
						search.transitSearch(cityName, endNode, startNode);
						break;
					case 1:
						search.setDrivingPolicy(0);
						search.drivingSearch(cityName, endNode, cityName, startNode);
						break;
					case 2:
						search.walkingSearch(cityName, endNode, cityName, startNode);
						break;
					default:
						break;
				}

			}
		});

		// Initialised here, after the click listeners are attached. The search button can only be
		// tapped after onCreate returns, and by then search is ready.
		search = new MKSearch();

		search.init(app.mapManager, new MKSearchListener()
		{
			// 查询事件回调函数
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
				// Dismissal is wrapped because dismiss can throw IllegalArgumentException when the
				// dialog's window is no longer attached. The error is printed and the result is
				// still processed.
				if (loadingDialog != null)
				{
					try
					{
						loadingDialog.dismiss();
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
				// A nonzero error or a null result shows the not-found toast and returns. The
				// drawer, the list and the overlays stay as they were.
				if (error != 0 || res == null)
				{
					ToastUtils.showToast(ShopMapActivity.this, "抱歉，未找到结果！");
					return;
				}

				drawer.setVisibility(MultiDirectionSlidingDrawer.VISIBLE);
				routeTexts = new ArrayList<String>();
				// Removes every overlay, including the location and shop markers added in
				// onCreate, so after a result only the route overlay is shown.
				mapView.getOverlays().clear();

				MKTransitRouteResult transitRes = res;
				transitRes.getStart();
				transitRes.getEnd();
				for (int i = 0; i < transitRes.getNumPlan(); i++)
				{
					MKTransitRoutePlan plan = transitRes.getPlan(i);
					plan.getContent();
					int length = plan.getDistance();
					routeText = "";
					// Each plan's text begins with a header giving its index, counted from 0, and
					// its total length in metres. The segment texts follow.
					routeText = routeText + "方案" + i + ":路线的总长度为：" + length + "米\r\n";
					int transLineNum = plan.getNumLines();
					int routesNum = plan.getNumRoute();
					// Segments interleave starting with a walk: walking routes fill even slots 0,
					// 2, 4 and bus lines fill odd slots 1, 3, 5. With 2 lines and 3 walks, segNum
					// is 5, so buses land at 1 and 3, walks at 0, 2 and 4, and slot 4 gets the
					// arrival text. This layout relies on the plan alternating walk and line in
					// that order. A plan with more lines than walks starts on a line (its start
					// is at a stop), so there lines take the even slots and walks the odd ones;
					// lines left over once the walks run out follow one another.
					int segNum = transLineNum + routesNum;
					String[] segConts = new String[segNum];
					// Lines start at slot 0 when there are more lines than walks, and at slot 1
					// otherwise. Worked case with 2 lines and 1 walk: segNum is 3, and busI goes
					// 0, then 2 (a step of 2 because j=0 is below routesNum), then 3 (a step of
					// 1), so the lines fill slots 0 and 2.
					int busI = transLineNum > routesNum ? 0 : 1;
					for (int j = 0; j < transLineNum; j++)
					{
						MKLine l = plan.getLine(j);
						String traffic = l.getTitle();
						MKPoiInfo end = l.getGetOffStop();
						String endName = end.name;
						MKPoiInfo start = l.getGetOnStop();
						String stName = start.name;
						segConts[busI] = stName + "站,乘坐" + traffic + "公交，到达" + endName + "站,";
						busI = busI + (j < routesNum ? 2 : 1);
					}
					// In the same 2-line, 1-walk case walkI starts at 1, so the single walk lands
					// in slot 1, between the two lines.
					int walkI = transLineNum > routesNum ? 1 : 0;
					for (int k = 0; k < routesNum; k++)
					{
						MKRoute route = plan.getRoute(k);
						int routeNodeNum = route.getNumSteps();
						int walkLen = route.getDistance();
						for (int l = 0; l < routeNodeNum; l++)
						{
							route.getStep(l).getContent();
						}
						// Slot 0 gets the walk-from-the-start wording. The last slot, segNum - 1,
						// gets the arrival wording ending in a full stop. Every other slot ends in
						// a comma so the next segment reads on.
						if (walkI == 0)
						{
							segConts[walkI] = "从起点步行" + walkLen + "米到达";
						} else if (walkI == segNum - 1)
						{
							segConts[walkI] = "步行" + walkLen + "米到达终点。";
						} else
						{
							segConts[walkI] = "步行" + walkLen + "米到达,";
						}
						walkI = walkI + 2;
					}
					// Slots are joined in index order, so the text follows the trip in sequence
					// after the header.
					for (int n = 0; n < segNum; n++)
					{
						routeText = routeText + segConts[n];
					}
					routeTexts.add(routeText);
				}

				// A new adapter is built for each result, and it reads the routeTexts list that
				// was just replaced.
				routeAdapter = new RouteAdapter();
				routeList.setAdapter(routeAdapter);

				TransitOverlay routeOverlay = new TransitOverlay(ShopMapActivity.this, mapView);
				// 默认展示第一个方案
				routeOverlay.setData(res.getPlan(0));
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate();
				drawer.open();
				// The listener is replaced on each result and captures this res, so tapping a row
				// shows res.getPlan(position) in the same order as routeTexts. It clears the
				// overlays again and closes the drawer. Any exception from the plan lookup is
				// printed and ignored.
				routeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						try
						{
							mapView.getOverlays().clear();
							TransitOverlay routeOverlay2 = new TransitOverlay(ShopMapActivity.this, mapView);
							// 展示所选方案
							routeOverlay2.setData(res.getPlan(position));
							mapView.getOverlays().add(routeOverlay2);
							mapView.invalidate();
							drawer.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				// Pans to the start point of the result once the list and overlay are in place.
				mapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
				if (loadingDialog != null)
				{
					try
					{
						loadingDialog.dismiss();
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
				if (error != 0 || res == null)
				{
					ToastUtils.showToast(ShopMapActivity.this, "抱歉，未找到结果！");
					return;
				}
				drawer.setVisibility(MultiDirectionSlidingDrawer.VISIBLE);
				routeTexts = new ArrayList<String>();
				mapView.getOverlays().clear();
				// Driving plans need no segment slots. Each plan's text is the step texts of all
				// its routes joined in order, with a full stop after the last step of each route.
				for (int i = 0; i < res.getNumPlan(); i++)
				{
					MKRoutePlan plan = res.getPlan(i);

					int length = plan.getDistance();
					routeText = "";
					routeText = routeText + "方案" + i + ":路线的总长度为：" + length + "米\r\n";

					int routesNum = plan.getNumRoutes();
					for (int k = 0; k < routesNum; k++)
					{
						MKRoute route = plan.getRoute(k);
						int routeNodeNum = route.getNumSteps();
						route.getDistance();
						for (int l = 0; l < routeNodeNum; l++)
						{
							String text = route.getStep(l).getContent();
							if (l == routeNodeNum - 1)
								routeText = routeText + text + "。";
							else
								routeText = routeText + text;
						}
					}
					routeTexts.add(routeText);

				}
				routeAdapter = new RouteAdapter();
				routeList.setAdapter(routeAdapter);

				RouteOverlay routeOverlay = new RouteOverlay(ShopMapActivity.this, mapView);
				// 默认展示第一个方案
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);

				mapView.invalidate();
				drawer.open();
				routeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						try
						{
							mapView.getOverlays().clear();
							RouteOverlay routeOverlay2 = new RouteOverlay(ShopMapActivity.this, mapView);
							// 展示所选方案
							routeOverlay2.setData(res.getPlan(position).getRoute(0));
							mapView.getOverlays().add(routeOverlay2);

							mapView.invalidate();
							drawer.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				mapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
				if (loadingDialog != null)
				{
					try
					{
						loadingDialog.dismiss();
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
				if (error != 0 || res == null)
				{
					ToastUtils.showToast(ShopMapActivity.this, "抱歉，未找到结果！");
					return;
				}
				drawer.setVisibility(MultiDirectionSlidingDrawer.VISIBLE);
				mapView.getOverlays().clear();
				routeTexts = new ArrayList<String>();
				// Walking results are built the same way as driving results: one text per plan, in
				// plan order.
				for (int i = 0; i < res.getNumPlan(); i++)
				{
					MKRoutePlan plan = res.getPlan(i);

					int length = plan.getDistance();

					routeText = "";
					routeText = routeText + "方案" + i + ":路线的总长度为：" + length + "米\r\n";

					int routesNum = plan.getNumRoutes();
					for (int k = 0; k < routesNum; k++)
					{
						MKRoute route = plan.getRoute(k);
						int routeNodeNum = route.getNumSteps();
						route.getDistance();
						for (int l = 0; l < routeNodeNum; l++)
						{
							String text = route.getStep(l).getContent();
							if (l == routeNodeNum - 1)
								routeText = routeText + text + "。";
							else
								routeText = routeText + text;
						}
					}
					routeTexts.add(routeText);

				}
				routeAdapter = new RouteAdapter();
				routeList.setAdapter(routeAdapter);

				RouteOverlay routeOverlay = new RouteOverlay(ShopMapActivity.this, mapView);
				// 默认展示第一个方案
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate();
				drawer.open();
				routeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						try
						{
							mapView.getOverlays().clear();
							RouteOverlay routeOverlay2 = new RouteOverlay(ShopMapActivity.this, mapView);
							// 展示所选方案
							routeOverlay2.setData(res.getPlan(position).getRoute(0));
							mapView.getOverlays().add(routeOverlay2);
							mapView.invalidate();
							drawer.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				mapView.getController().animateTo(res.getStart().pt);
			}

			// This class only issues transit, driving and walking searches; the address, POI, bus
			// detail and suggestion callbacks are left empty.
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error)
			{
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError)
			{
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1)
			{
			}
		});

		// When given a location, replaces currentPoint and endNode.pt, so later searches and the
		// my-location button use the new position. A null location changes nothing.
		locationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				if (location != null)
				{
					GeoPoint myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					currentPoint = myPoint;
					endNode.pt = currentPoint;

				}
			}
		};
	}

	/**
	 * The handler is created during construction on the main thread and so runs there. Any message
	 * other than 1002 is ignored.
	 */
	private Handler	locateHandler	= new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1002)
			{
				if (locateState == 1)
				{
					// 定位到当前位置
					ToastUtils.showToast(ShopMapActivity.this, "定位到自己当前位置！");
					mapController.animateTo(currentPoint);
					locateState = 0;
				} else
				{
					// 定位到店铺
					ToastUtils.showToast(ShopMapActivity.this, "定位到店铺！");
					mapController.animateTo(shopPoint);
					locateState = 1;
				}
			}
		}
	};

	// 根据离线地图下载进度更新通知栏
	private Handler	downloadHandler	= new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// A ratio above 99 cancels notification 0 instead of updating it. Otherwise the
			// notification is posted at ratio 0 and whenever the ratio exceeds lastRatio: with
			// lastRatio at 40, a ratio of 40 posts nothing and 41 reposts. A ratio of 0 still
			// posts after an earlier higher value, as when a new download begins.
			if (updateElement.ratio > 99)
			{
				notificationManager.cancel(0);
			} else
			{
				if (updateElement.ratio == 0)
				{
					showDownloadNotification(updateElement.ratio);
				}
				if (updateElement.ratio > lastRatio)
				{
					showDownloadNotification(updateElement.ratio);
				}
				lastRatio = updateElement.ratio;
			}
		}
	};

	/**
	 * The row count follows routeTexts. getItem and getItemId return fixed values because the
	 * item-click listeners work from the row position alone.
	 */
	private final class RouteAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return routeTexts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
			// A fresh row is inflated on every call and convertView is not reused. The row shows
			// the routeTexts entry at the same position.
			convertView = mInflater.inflate(R.layout.shopmap_listitem, null);
			// 路线描述
			TextView routeContent = (TextView) convertView.findViewById(R.id.shopmap_listitem_text);
			routeContent.setText(routeTexts.get(position));
			return convertView;
		}
	}

	/**
	 * Builds one OverlayItem per coordinate pair, titled with the shop name and carrying the
	 * address as its snippet. It draws each title in red beside its marker and shows the
	 * name-and-address bubble when a marker is tapped.
	 */
	final class PoiOverlay extends ItemizedOverlay<OverlayItem>
	{

		private Drawable				marker;
		private Context					context;
		private List<OverlayItem>		overlayItems	= new ArrayList<OverlayItem>();
		GeoPoint						tempPoint;
		private ArrayList<String>		latitudes		= new ArrayList<String>();
		private ArrayList<String>		longitudes		= new ArrayList<String>();

		public PoiOverlay(Drawable marker, Context context, ArrayList<String> latitudes,
				ArrayList<String> longitudes)
		{
			// boundCenterBottom sets the marker bounds so the drawable is anchored at its bottom
			// centre.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.context = context;
			// onCreate passes latList and lonList as latitudes and longitudes. Each item's title
			// and snippet come from nameList and addList at the same index, so all four lists must
			// be aligned. If parsing fails partway, the items already built are kept and populate
			// still runs.
			this.latitudes = latitudes;
			this.longitudes = longitudes;
			try
			{
				for (int i = 0; i < latitudes.size(); i++)
				{
					double lat = Double.parseDouble(latitudes.get(i));
					double lon = Double.parseDouble(longitudes.get(i));
					tempPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					OverlayItem overlayItem = new OverlayItem(tempPoint, nameList.get(i), addList.get(i));
					overlayItems.add(overlayItem);

				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Must run after overlayItems is filled. populate makes the overlay read its items
			// through size() and createItem(i).
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			Projection projection = mapView.getProjection();
			// Titles are drawn first, from the last item to the first, and super.draw then paints
			// the markers over them. Each title starts 100 px left of its point, with its baseline
			// 10 px below it, in bold serif at text size 24.
			for (int index = size() - 1; index >= 0; index--)
			{ // 遍历所有标注
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				String title = overLayItem.getTitle();
				// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
				Point point = projection.toPixels(overLayItem.getPoint(), null);

				Paint paintText = new Paint();
				paintText.setAntiAlias(true);
				Typeface font = Typeface.create(Typeface.SERIF, Typeface.BOLD);
				paintText.setTypeface(font);
				int textColor = ShopMapActivity.this.getResources().getColor(R.color.yimeishow_bgcolor_red);
				paintText.setColor(textColor);
				paintText.setTextSize(24);
				// 绘制文字
				canvas.drawText(title, point.x - 100, point.y + 10, paintText);

			}
			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			// createItem and size both read overlayItems, the list that populate consumes.
			return overlayItems.get(i);
		}

		@Override
		public int size()
		{
			return overlayItems.size();
		}

		@Override
		protected boolean onTap(int index)
		{
			// 在括号中的index表示被点击的item序号。
			// 将点击的item的标题和内容显示在气泡中

			setFocus(overlayItems.get(index));
			// The bubble moves to the tapped item's point and becomes visible. Its text comes from
			// nameList and addList at the same index, and the toast repeats the snippet, which is
			// the address. Returning true marks the tap as handled.
			GeoPoint pt = overlayItems.get(index).getPoint();
			// 气泡底部居中对齐到标注点
			mapView.updateViewLayout(popupView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, pt, 81));
			popupView.setVisibility(View.VISIBLE);
			popupText.setText(nameList.get(index) + "\r\n" + addList.get(index));
			ToastUtils.showToast(ShopMapActivity.this, overlayItems.get(index).getSnippet());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView)
		{
			// A tap anywhere on the map hides the bubble before super.onTap handles it. A tap on a
			// marker then reaches onTap(int), which shows the bubble again.
			popupView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}
	}

	@Override
	protected void onPause()
	{
		// Stops the shared manager while the activity is hidden. onResume starts it again and
		// relies on onCreate having set app.mapManager.
		YiMShowApplication app = (YiMShowApplication) this.getApplication();
		if (app.mapManager != null)
		{
			app.mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		YiMShowApplication app = (YiMShowApplication) this.getApplication();
		app.mapManager.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this override. Returning false reports that no route is displayed.
		return false;
	}

	/**
	 * Offline map state changes reported through the registered listener are ignored here.
	 */
	@Override
	public void onGetOfflineMapState(int arg0, int arg1)
	{

	}

	// 在通知栏显示离线地图下载进度
	private void showDownloadNotification(int progress)
	{
		// The content intent reopens this activity class. FLAG_ACTIVITY_SINGLE_TOP reuses the
		// existing instance when it is already on top instead of stacking a new one.
		Intent intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification notification = new Notification(R.drawable.icon_new, "离线地图下载中",
				System.currentTimeMillis());
		// Sound and vibration are added when notifyFlag is set or progress is above 97, that is 98
		// or 99. A ratio of 100 never gets here because downloadHandler cancels the notification
		// above 99.
		if (notifyFlag || progress > 97)
		{
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// The ongoing flag keeps the notification from being swiped away. Posting with the same id
		// 0 each time replaces the previous one until cancel(0) removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_version);
		views.setTextViewText(R.id.n_title, updateElement.cityName + "离线地图下载");
		views.setTextViewText(R.id.n_text, "下载进度：" + progress + "% ");
		// A maximum of 100 matches the percent value, and passing false draws a determinate bar.
		views.setProgressBar(R.id.n_progress, 100, progress, false);
		notification.contentView = views;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
	}

}
