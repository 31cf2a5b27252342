/*
 * Lets the user pick a point on a map and returns its coordinates and city name to the caller.
 * onCreate starts the application-wide map manager, centres the map at zoom 18 on the
 * application's stored location, and adds a location overlay and a PointOverlay. A tap on the map
 * stores the spot in latitude and longitude, and the overlay draws a pin there. The confirm button
 * reverse-geocodes that spot, and onGetAddrResult puts lat, lng and city into the result intent
 * and finishes.
 */
package com.welmemex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;

public class BaiduMapActivity extends MapActivity implements MKOfflineMapListener {

	YiMShowApplication app;
	MapController mapController;
	MyLocationOverlay locationOverlay;
	LocationListener locationListener = null;
	private MKSearch search;
	private MKOfflineMap offlineMap;
	private MapView mapView;

	RelativeLayout backLayout;
	private RelativeLayout confirmLayout;
	
	private GeoPoint selectedPoint = null;

	MKPlanNode startNode = new MKPlanNode();
	MKPlanNode endNode = new MKPlanNode();

	// provide for 'pin' style image
	Bitmap pinBitmap;
	int pinWidth = 0;
	int pinHeight = 0;

	double latitude = 0;
	double longitude = 0;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);

		app = (YiMShowApplication) this.getApplication();
		// The manager lives on the application so map screens share it. It is created and
		// initialised only the first time, but started on every onCreate and stopped in onDestroy.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplication());
			app.mapManager.init(app.mapKey, new YiMShowApplication.MapGeneralListener());
		}
		app.mapManager.start();

		search = new MKSearch();
		// initMapActivity and offlineMap.init both take the shared manager, so they must follow
		// its creation above.
		super.initMapActivity(app.mapManager);
		offlineMap = new MKOfflineMap();
		offlineMap.init(app.mapManager, this);

		mapView = (MapView) findViewById(R.id.baidu_mapView);
		mapView.setBuiltInZoomControls(false);
		mapView.setDoubleClickZooming(true);
		mapView.setDrawOverlayWhenZooming(true);
		mapController = mapView.getController();

		locationOverlay = new MyLocationOverlay(this, mapView);
		locationOverlay.enableCompass();
		locationOverlay.enableMyLocation();
		mapView.getOverlays().add(locationOverlay);

		// Coordinates are converted to integer millionths of a degree, so 31.5 becomes 31500000.
		// This point only centres the map and sets the route end node. latitude and longitude stay
		// 0 until a tap, so confirming needs a tap first.
		selectedPoint = new GeoPoint((int) (YiMShowApplication.getLatitude() * 1E6), (int) (YiMShowApplication.getLongitude() * 1E6));
		endNode.pt = selectedPoint;
		mapController.setZoom(18);
		mapController.setCenter(selectedPoint);
		mapView.getOverlays().add(new PointOverlay());

		backLayout = (RelativeLayout) findViewById(R.id.head_left);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Decoded as this screen's own copy, since onDestroy recycles it; the drawable's bitmap is
		// the resources' shared cache.
		pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baidumap_select_location);
		pinWidth = pinBitmap.getWidth();
		pinHeight = pinBitmap.getHeight();

		confirmLayout = (RelativeLayout) findViewById(R.id.confirmLocation);
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Zero in either field means no tap has been recorded yet, so a toast asks for one
				// instead of running a lookup.
				if (latitude != 0 && longitude != 0) {
					progressDialog = ProgressDialog.show(BaiduMapActivity.this, null, "正在获取城市信息");
					GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
					search.reverseGeocode(point);
				} else {
					Toast.makeText(BaiduMapActivity.this, "请先点击地图选择位置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		search.init(app.mapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				// The dialog is dismissed for every result, so on an error the user stays on the
				// map with the dialog gone and nothing returned.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (error == 0) {
					String cityName = result.addressComponents.city;
					Toast.makeText(BaiduMapActivity.this, "请选择的城市为：" + cityName, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("lat", latitude);
					intent.putExtra("lng", longitude);
					intent.putExtra("city", cityName);
					BaiduMapActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Holds the last tapped point and draws the pin there. point is null until the first tap, so
	 * no pin shows at start.
	 */
	final class PointOverlay extends Overlay {

		GeoPoint point;

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			if (point != null) {
				Point myScreenCoord = mapView.getProjection().toPixels(point, null);
				Paint paint = new Paint();
				if (pinBitmap != null && !pinBitmap.isRecycled()) {
					// The drawing position is offset by half the bitmap size to centre the pin on
					// the point: a 40 x 60 pin at screen (200, 300) is drawn from (180, 270). The
					// recycled check stops drawing once onDestroy has freed the bitmap.
					canvas.drawBitmap(pinBitmap, myScreenCoord.x - pinWidth / 2, myScreenCoord.y - pinHeight / 2, paint);
				}
			}
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Converts from millionths back to degrees, which are used for the result extras and
			// the confirm check.
			longitude = p.getLongitudeE6() / 1E6;
			latitude = p.getLatitudeE6() / 1E6;
			point = p;

			return super.onTap(p, mapView);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared manager; the next map screen's onCreate starts it again.
		if (app.mapManager != null) {
			app.mapManager.stop();
		}
		if (pinBitmap != null && !pinBitmap.isRecycled()) {
			pinBitmap.recycle();
			pinBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
