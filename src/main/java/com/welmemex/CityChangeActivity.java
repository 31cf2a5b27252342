/*
 * Lets the user choose a city for the business-area screen from a server-fetched list, from the
 * current location city, or from a map screen opened from the list footer. The chosen city's name,
 * id and coordinates are written into the default shared preferences under the *_after_change
 * keys, which BrandLocationActivity reads back. The returned "data" flag tells the caller to use
 * those keys (true) or the location city (false). cityNames, cityIds and cityData are filled from
 * one response and share indices with the list rows, and DismissHandler closes the progress dialog
 * opened before each request.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.GetCityIDBean;
import com.welmemex.loopj.http.dao.GetCitysModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 选择城市列表
 */
public class CityChangeActivity extends Activity {

	TextView baiduMapButton; 
	ListView cityListView;
	/**
	 * cityNames and cityIds are parallel lists, indexed like the list rows.
	 */
	List<String> cityNames = new ArrayList<String>();
	List<String> cityIds = new ArrayList<String>();
	String pendingCity = "";
	String selectedCity = "";
	DismissHandler uiHandler;
	private RelativeLayout headLeftLayout;
	private TextView locationCityName;
	SharedPreferences sharedPrefs;
	AppPreferences appData;
	/**
	 * Holds the full city records, read by row index for the id and coordinates on click.
	 */
	List<GetCitysModel.getCity.data> cityData = new ArrayList<GetCitysModel.getCity.data>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingcity_list);
		uiHandler = new DismissHandler();
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		appData = new AppPreferences(this);
		
		new EventLogTask("1",
				"select_city",
				"enter", System.currentTimeMillis() + "",
				"").start();
		cityListView = (ListView) findViewById(R.id.city_list);
		headLeftLayout = (RelativeLayout)findViewById(R.id.head_left);
		locationCityName = (TextView)findViewById(R.id.locationCityName);
		// Shows the stored city name; tapping it returns data=false so the caller uses the
		// location city.
		locationCityName.setText(appData.getMyCityName());
		
		View footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baidumap_footview, null,false); //定义listView的footview
		cityListView.addFooterView(footView); //将baidumap的footview添加到listView中
		// A list shows its footer only through an adapter, so an empty one is set until the cities
		// come.
		cityListView.setAdapter(new CityListAdapter(CityChangeActivity.this, cityNames));
		baiduMapButton = (TextView) footView.findViewById(R.id.into_baiduMap); //baidumap_footview中的定位后进入baidumap页面的button
		baiduMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { //点击进入baidumap界面
				Intent intent = new Intent(CityChangeActivity.this,
						BaiduMapActivity.class);
				// Request code 0 is the only code onActivityResult handles, and it carries the
				// map's pick.
				startActivityForResult(intent, 0);
			}
		});
		
		headLeftLayout.setOnClickListener(new View.OnClickListener() { //返回键退出城市选择页面
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		locationCityName.setOnClickListener(new View.OnClickListener() {//用户重新定位城市按钮
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cityListView.setOnItemClickListener(new CityItemClickListener());

		// The dialog opens before the request; all three callbacks send message 1, which closes
		// it.
		progressDialog = ProgressDialog.show(CityChangeActivity.this,
				null, "正在加载数据", true);
		progressDialog.setCancelable(true);

		new ApiRequestTask(null, BrandRequests.getCity("json"),
				new ResultCallback() {

					public void onSuccess(Object result) {
						uiHandler.sendEmptyMessage(1);
						GetCitysModel model = (GetCitysModel) result;

						if (model != null) {
							int size = model.getGetCitys().getData().size();

							// An empty list keeps the empty adapter from onCreate, so only the footer shows.
							if (size > 0) {
								// cityData is appended to while names and ids are cleared, so the
								// three stay aligned only on this first fill.
								cityData.addAll(model.getGetCitys().getData());
								cityNames.clear();
								cityIds.clear();
								for (int i = 0; i < size; i++) {
									cityNames.add(model.getGetCitys().getData().get(i)
											.getName());
									cityIds.add(model.getGetCitys().getData().get(i)
									.getId());
								}
								
								// A new adapter over the same cityNames list replaces the empty
								// one from onCreate; the footer stays attached.
								CityListAdapter cityAdapter = new CityListAdapter(
										CityChangeActivity.this, cityNames);
								cityListView.setAdapter(cityAdapter);
								cityAdapter.notifyDataSetChanged();
							}
						}
					}

					public void onError(int errorCode, String msg) {
						uiHandler.sendEmptyMessage(1);
					}

					public void onFailure() {
						uiHandler.sendEmptyMessage(1);
					}
				}, GetCitysModel.class).load();
	}

	/**
	 * Writes the tapped city into the shared preferences and returns data=true, so the caller
	 * reads the stored id.
	 */
	final class CityItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 不是footview的点击时才响应
			if (position != cityNames.size()) {
				new EventLogTask("2",
						"select_city",
						"city",
						System.currentTimeMillis() + "", cityIds.get(position))
						.start();
				String city_after_change = cityNames.get(position);
				// If the tapped city is the one already stored, the preferences stay as they are
				// and the result is still data=true, so the caller uses the existing stored id.
				String original_city = sharedPrefs.getString("city_after_change", "");
				Intent intent = new Intent();
				intent.putExtra("data", true);
				if (!city_after_change.equals(original_city)) { // 如果原来的城市和要更改的城市不同，则将intent中other_city写true
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("city_after_change", cityNames.get(position));
					editor.putString("city_id_after_change", cityData.get(position).getId());
					editor.putString("city_lat_after_change", cityData.get(position).getLat());
					editor.putString("city_lng_after_change", cityData.get(position).getLng());
					editor.commit();
					intent.putExtra("other_city", true);
				} else {
					intent.putExtra("other_city", false);
				}

				setResult(RESULT_OK, intent);

				finish();
			}
		}
	}

	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * Plain name list whose rows reuse a tagged holder, so recycled rows only rebind the text.
	 */
	final class CityListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> items;

		public CityListAdapter(Context context, List<String> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();

				holder.nameText = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameText.setText(items.get(position));

			return convertView;
		}

		private final class ViewHolder {
			TextView nameText;
		}
	}

	/**
	 * Handles only message 1; any other code is ignored.
	 */
	final class DismissHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Handles the map screen's pick of a city name with coordinates. The new name is stored with
	 * an empty id, then the name is resolved to an id. Only a successful lookup stores that id and
	 * returns data=true; an error or failure closes the dialog and leaves this screen open, with
	 * the new name and an empty id in the preferences.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				double lat = data.getDoubleExtra("lat", 0), lng = data
						.getDoubleExtra("lng", 0);
				String city = data.getStringExtra("city");
				
				// An empty or missing city, or the same city as stored, returns nothing and keeps
				// this screen open.
				if (city != null && !city.equals("")) {
					if (!city.equals(sharedPrefs.getString(
							"city_after_change", ""))) { // 切换到新的城市
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("city_after_change", city);
						// Clearing the id keeps the previous city's id from being paired with the
						// new name before the lookup returns.
						editor.putString("city_id_after_change", "");
						// Coordinates are stored as strings by concatenation; for example, 39.9
						// becomes "39.9".
						editor.putString("city_lat_after_change", lat + "");
						editor.putString("city_lng_after_change", lng + "");
						editor.commit();
						
						progressDialog = ProgressDialog.show(
								CityChangeActivity.this, null, "正在加载数据", true);
						progressDialog.setCancelable(true);

						new ApiRequestTask(
								null,
								UserRequests.getCityName(city),
								new ResultCallback() {

									public void onSuccess(Object result) {
										uiHandler.sendEmptyMessage(1);
										GetCityIDBean model = (GetCityIDBean) result;
										if (model != null) {
											String cityid = model.getGetCityName().getData().getId();
											SharedPreferences.Editor editor = sharedPrefs.edit();
											editor.putString("city_id_after_change", cityid);
											editor.commit();
											Intent intent = new Intent();
											intent.putExtra("data", true);
											setResult(RESULT_OK, intent);
											finish();
										}
									}

									public void onError(int errorCode, String msg) {
										uiHandler.sendEmptyMessage(1);
									}

									public void onFailure() {
										uiHandler.sendEmptyMessage(1);
									}
								}, GetCityIDBean.class).load();
					}
				}
			}
		}
	}
}
