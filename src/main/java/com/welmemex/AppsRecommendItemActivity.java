/*
 * Shows the detail page for one recommended app, chosen by the "id" intent extra, and lets the
 * user download or install it. onCreate wires up the views, registers a receiver for download
 * broadcasts and requests the app's detail. The success callback fills in the text fields and
 * builds a one-row screenshot grid. It then picks the button state by matching the id against the
 * application's ready-to-install and downloading lists. downloadState is shared by that callback,
 * the receiver and onClick: clicks read it to choose between starting AppsLoadService, showing a
 * toast or launching the package installer, and the receiver changes it as the service reports
 * progress. Tapping a screenshot opens AppZoomImageActivity at that index.
 */
package com.welmemex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppsLoadService;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.AppLinkDetailBean;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppsRecommendItemActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	TextView nameText, titleText, infoText, introText, loadButton, detailIntroText;
	ImageView iconView;

	/**
	 * All of these default to empty strings, so text setters and string concatenation have a value
	 * before the detail request returns. appId stays empty when the intent carries no extras.
	 */
	String appId = "", appName = "", appTitle = "", downloadUrl = "", iconUrl = "", appSize = "", updateTime = "", version = "", intro = "";

	// 0 = not downloaded, 1 = downloading, 2 = downloaded and ready to install
	int downloadState = 0;
	/**
	 * Screenshot entries from the detail response. The grid adapter holds this same list, so
	 * filling it before setAdapter is all the adapter needs.
	 */
	ArrayList<AppLinkDetailBean.appLinkDetail.data.pics> pics = new ArrayList<AppLinkDetailBean.appLinkDetail.data.pics>();
	RelativeLayout loadingLayout;
	private AnimationDrawable loadingAnimation;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The animation is started here rather than in onCreate because an AnimationDrawable does
		// not run until its view is attached to a window. This runs on every focus change, whether
		// focus is gained or lost.
		loadingAnimation.start();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_recommend_item);
		imageLoader = new ImageLoader2(this);

		density = AppUtils.getDensity(this);

		// Pixel sizes are derived from dp. At density 2.0 the icon is 100 px and each screenshot
		// cell is 214 x 338 px. These sizes go into the thumbnail URLs so the server scales images
		// to fit.
		iconSize = Math.round(50 * density);
		itemWidth = Math.round(107 * density);
		itemHeight = Math.round(169 * density);

		if (getIntent().getExtras() != null) {
			appId = getIntent().getStringExtra("id");
		}
		backLayout = (LinearLayout) findViewById(R.id.app_recommend_item_back);
		nameText = (TextView) findViewById(R.id.app_recommend_item_name);
		iconView = (ImageView) findViewById(R.id.apps_list_item_icon);
		titleText = (TextView) findViewById(R.id.apps_item_name);
		infoText = (TextView) findViewById(R.id.apps_item_info);
		introText = (TextView) findViewById(R.id.apps_list_intro);
		loadButton = (TextView) findViewById(R.id.apps_item_load);
		detailIntroText = (TextView) findViewById(R.id.apps_item_detail_intro);
		loadingLayout = (RelativeLayout) findViewById(R.id.apps_recommend_item_loading);
		ImageView imgView = (ImageView) findViewById(R.id.load_iv);
		imgView.setBackgroundResource(R.anim.load_anim);
		loadingAnimation = (AnimationDrawable) imgView.getBackground();
		loadingLayout.setVisibility(View.VISIBLE);

		backLayout.setOnClickListener(this);
		loadButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.appitem_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The whole list is rebuilt on each tap with URLs sized to the full screen, so the
				// zoom screen gets every screenshot and can page from the tapped position.
				imageUrls = new ArrayList<String>();
				for (int i = 0; i < pics.size(); i++) {
					String url = UrlConfig.thumbPicUrl + pics.get(i).getImg() + "&w=" + AppUtils.getScreenWidth(AppsRecommendItemActivity.this) + "&h="
							+ AppUtils.getScreenHeight(AppsRecommendItemActivity.this) + "&c=1";
					imageUrls.add(url);
				}
				Intent intent = new Intent(AppsRecommendItemActivity.this, AppZoomImageActivity.class);
				intent.putExtra("current_index", position);
				intent.putExtra("imgurl_list", imageUrls);
				startActivity(intent);
			}
		});

		// The receiver is registered before the request so that broadcasts about this app arriving
		// while the detail loads still update downloadState. onDestroy unregisters it.
		receiver = new AppReceiver();
		filter = new IntentFilter();
		filter.addAction("APP_LOAD_SUCESESS");
		filter.addAction("APP_LOADING_NOW");
		filter.addAction("APP_LOAD_ERROR");
		registerReceiver(receiver, filter);

		final String id = appId;
		new ApiRequestTask(null, BrandRequests.appLinkDetail(id), new ResultCallback() {

			@Override
			public void onSuccess(Object data) {
				// The spinner is hidden first so it goes away even when result is null and nothing
				// else is filled in.
				loadingLayout.setVisibility(View.GONE);
				AppLinkDetailBean result = (AppLinkDetailBean) data;
				if (result != null) {
					appName = result.getAppLinkDetail().getData().getName();
					appTitle = result.getAppLinkDetail().getData().getTitle();
					downloadUrl = result.getAppLinkDetail().getData().getDownurl();
					iconUrl = UrlConfig.thumbPicUrl + result.getAppLinkDetail().getData().getIcon() + "&w=" + iconSize + "&h=" + iconSize + "&c=1";
					appSize = result.getAppLinkDetail().getData().getAppsize();
					updateTime = result.getAppLinkDetail().getData().getUpdatetime();
					version = result.getAppLinkDetail().getData().getVersion();
					intro = result.getAppLinkDetail().getData().getIntro();
					int size = result.getAppLinkDetail().getData().getPics().size();
					if (size > 0) {
						try {
							pics.addAll(result.getAppLinkDetail().getData().getPics());
							// One column per screenshot keeps the grid a single horizontal row.
							// Its width is then set to fit every cell plus 20 dp gaps. For 3
							// pictures at density 2.0 that is 214 * 3 + 20 * 2 * 2.0 = 722 px.
							gridView.setNumColumns(size);
							adapter = new AppGridAdapter(pics);
							gridView.setAdapter(adapter);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
							params.width = Math.round(itemWidth * size + 20 * (size - 1) * density);
							gridView.setLayoutParams(params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					nameText.setText(appName);
					titleText.setText(appName);
					infoText.setText("更新：" + formatDate(updateTime));
					imageLoader.displayImage(iconUrl, iconView);
					introText.setText("版本" + version + " 大小：" + appSize);
					detailIntroText.setText(intro);

					// The downloading check runs after the ready-to-install check, so an id
					// present in both lists ends as state 1. An id in neither list keeps the
					// initial 0.
					if (YiMShowApplication.activeList.size() > 0) {
						for (int i = 0; i < YiMShowApplication.activeList.size(); i++) {
							if (id.equals(YiMShowApplication.activeList.get(i))) {
								downloadState = 2;
							}
						}
					}
					if (YiMShowApplication.downloadingAppIds.size() > 0) {
						for (int i = 0; i < YiMShowApplication.downloadingAppIds.size(); i++) {
							if (id.equals(YiMShowApplication.downloadingAppIds.get(i))) {
								downloadState = 1;
							}
						}
					}
					// This switch paints the button at load time. The receiver repaints it with
					// the same three styles whenever the state later changes.
					switch (downloadState) {
					case 0:
						loadButton.setText("下载");
						loadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
						loadButton.setTextColor(Color.parseColor("#7d7d7d"));
						break;
					case 1:
						loadButton.setText("下载中");
						loadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
						loadButton.setTextColor(Color.parseColor("#7d7d7d"));
						break;
					case 2:
						loadButton.setText("安装");
						loadButton.setBackgroundResource(R.drawable.apps_recommend_open_bg);
						loadButton.setTextColor(Color.parseColor("#ffffff"));
						break;
					}
				}
			}

			@Override
			public void onError(int code, String message) {
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure() {
				loadingLayout.setVisibility(View.GONE);
			}
		}, AppLinkDetailBean.class).load();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_recommend_item_back:
			finish();
			break;
		case R.id.apps_item_load:
			switch (downloadState) {
			case 0:
				// This only hands the id, URL and name to the service. downloadState is not
				// changed here; it changes through the APP_LOADING_NOW broadcast that the receiver
				// handles.
				Intent service = new Intent(AppsRecommendItemActivity.this, AppsLoadService.class);
				service.putExtra("id", appId);
				service.putExtra("url", downloadUrl);
				service.putExtra("name", appName);
				startService(service);
				break;
			case 1:
				Toast.makeText(AppsRecommendItemActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				try {
					// Opens the package installer on the APK stored under the external storage
					// directory and named by appId. Any exception, such as no activity handling
					// the intent, is only printed.
					String path = Environment.getExternalStorageDirectory() + "/YImeishow/apkload/" + appId + ".apk";
					File file = new File(path);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(file);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
	}

	/**
	 * Takes a Unix time in seconds as text, scales it to milliseconds and formats it as
	 * year-month-day in the device's default time zone. A null, empty or non-numeric value makes
	 * parseLong throw, and the method then returns an empty string.
	 */
	static String formatDate(String dbDate) {
		String date = "";
		try {
			long time = Long.parseLong(dbDate);
			time = time * 1000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			date = format.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the receiver no longer updates this
		// finished screen.
		unregisterReceiver(receiver);
		imageLoader.recycleBitmaps();
		imageLoader = null;
	}

	private AppReceiver receiver;
	private IntentFilter filter;

	/**
	 * Updates downloadState and the button style in response to the download service's broadcasts,
	 * ignoring any whose id extra differs from this screen's appId. Success means ready to
	 * install, loading means in progress, and an error resets the state to downloadable.
	 */
	private final class AppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("APP_LOAD_SUCESESS".equals(intent.getAction())) {
				if (appId.equals(intent.getStringExtra("id"))) {
					downloadState = 2;
					loadButton.setText("安装");
					loadButton.setBackgroundResource(R.drawable.apps_recommend_open_bg);
					loadButton.setTextColor(Color.parseColor("#ffffff"));
				}
			} else if ("APP_LOADING_NOW".equals(intent.getAction())) {
				if (appId.equals(intent.getStringExtra("id"))) {
					downloadState = 1;
					loadButton.setText("下载中");
					loadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
					loadButton.setTextColor(Color.parseColor("#7d7d7d"));
				}
			} else if ("APP_LOAD_ERROR".equals(intent.getAction())) {
				if (appId.equals(intent.getStringExtra("id"))) {
					downloadState = 0;
					loadButton.setText("下载");
					loadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
					loadButton.setTextColor(Color.parseColor("#7d7d7d"));
				}
			}
		}
	}

	GridView gridView;
	AppGridAdapter adapter;

	/**
	 * Shows one screenshot per cell, loading each image through the shared imageLoader with a URL
	 * sized to the cell.
	 */
	final class AppGridAdapter extends BaseAdapter {

		List<AppLinkDetailBean.appLinkDetail.data.pics> items;

		public AppGridAdapter(ArrayList<AppLinkDetailBean.appLinkDetail.data.pics> itemList) {
			items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new cell stores its ImageView as the tag, so a recycled convertView can skip
			// findViewById. The image is loaded again either way because a recycled cell may still
			// show a different picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(AppsRecommendItemActivity.this).inflate(R.layout.app_gridview_item, null);
				imageView = (ImageView) convertView.findViewById(R.id.apps_gridview_image);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			String url = UrlConfig.thumbPicUrl + items.get(position).getImg() + "&w=" + itemWidth + "&h=" + itemHeight + "&c=1";
			imageLoader.displayImage(url, imageView);
			return convertView;
		}

	}

	ImageLoader2 imageLoader;
	float density = 0;
	int itemWidth = 0, itemHeight = 0, iconSize = 0;
	ArrayList<String> imageUrls;

}
