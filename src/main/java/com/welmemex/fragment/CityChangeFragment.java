/*
 * Lets the user pick a city, either from a server list, from the stored located city, or from a
 * map screen. Each choice ends in a "CITY_CHANGE_BROADCAST" broadcast carrying city_id and
 * city_name. onCreateView builds the list with a map-entry footer and wires the click handlers.
 * onResume fetches the city list once and shows a progress dialog, and every outcome of that
 * request dismisses the dialog through CityHandler message 1. A city picked on the map is turned
 * into an id by a second request, made from onActivityResult.
 */
package com.welmemex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.BaiduMapActivity;
import com.welmemex.R;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.GetCityIDBean;
import com.welmemex.loopj.http.dao.GetCitysModel;

import java.util.ArrayList;
import java.util.List;

public class CityChangeFragment extends BaseFragment {
	public static final String TAG = CityChangeFragment.class.getSimpleName();
	public static final Uri CITY_URI = new Uri.Builder().scheme("settings")
			.authority("citys").build();
	ListView cityList;
	TextView mapButton;
	private SharedPreferences preferences;
	/**
	 * Source of the located city's id and name. It also records whether the city list has been
	 * fetched.
	 */
	AppPreferences cityStore;
	/** 显示定位当前城市 */
	private TextView locationText;
	/**
	 * cityNames and cityIds are parallel lists: the entry at one index names the city whose id is
	 * at the same index in the other.
	 */
	List<String> cityNames = new ArrayList<String>();
	List<String> cityIds = new ArrayList<String>();
	String currentCityId = "";
	String currentCityName = "";
	List<GetCitysModel.getCity.data> cityModels = new ArrayList<GetCitysModel.getCity.data>();
	/**
	 * True until the first onResume starts the request; it is then set to false, so later resumes
	 * do not fetch again.
	 */
	private boolean needsLoad = true;
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreateView on the UI thread. Request callbacks post message 1 to it to close
	 * the progress dialog.
	 */
	CityHandler handler;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.city_change_fragment,
				null);
		handler = new CityHandler();
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getActivity());
		cityStore = new AppPreferences(getActivity());
		new EventLogTask("1", "select_city", "enter", System.currentTimeMillis() + "", "").start();
		cityList = (ListView) view.findViewById(R.id.city_list);
		// 显示定位当前城市
		locationText = (TextView) view.findViewById(R.id.locationCityName);
		// Shows the stored located city name; clicking this text broadcasts that stored city.
		locationText.setText(cityStore.getMyCityName());

		// 地图选城的入口是列表的footview，在设置适配器之前加上
		View footView = LayoutInflater
				.from(getActivity().getApplicationContext())
				.inflate(R.layout.baidumap_footview, null, false);
		cityList.addFooterView(footView);
		// A list shows its footer only through an adapter, so an empty one is set until the cities
		// come.
		cityList.setAdapter(new CityAdapter(getActivity(), cityNames));
		mapButton = (TextView) footView.findViewById(R.id.into_baiduMap);
		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						BaiduMapActivity.class);
				// Request code 0 is the one onActivityResult checks for the map result.
				startActivityForResult(intent, 0);
			}
		});
		// 点击定位时所在监听
		locationText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!"".equals(cityStore.getMyCityId())) {
					Intent intent = new Intent();
					intent.setAction("CITY_CHANGE_BROADCAST");
					intent.putExtra("city_id", cityStore.getMyCityId());
					intent.putExtra("city_name", cityStore.getMyCityName());
					getActivity().sendBroadcast(intent);
				}
			}
		});
		cityList.setOnItemClickListener(new CityItemClickListener());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needsLoad) {
			// The fetched flag is cleared before the request and set only after a successful fill,
			// so a reader sees true only once the adapter holds the cities.
			cityStore.setCityListFetched(false);
			progressDialog = ProgressDialog.show(getActivity(), null, "正在加载数据",
					true);
			progressDialog.setCancelable(true);
			RequestParams params = BrandRequests.getCity("json");
			ApiRequestTask task = new ApiRequestTask(null, params,
					new ResultCallback() {

						@Override
						public void onSuccess(Object data) {
							// The dismiss message is sent first, so the dialog also closes when
							// the model is null or holds no cities and the method returns early.
							handler.sendEmptyMessage(1);
							//判断城市数据是否为空
							GetCitysModel model = (GetCitysModel) data;
							if(model == null){
								return;
							}
							int citysCount=model.getGetCitys().getData().size();
							if(citysCount <=0 ){
								return;
							}
							
							cityModels.addAll(model.getGetCitys().getData());
							// The lists are cleared and refilled in server order, which keeps
							// names and ids at matching indices. For example, server entries A and
							// B give names [A, B] and ids [idA, idB].
							cityNames.clear();
							cityIds.clear();
							for (int i = 0; i < citysCount; i++) {
								cityNames.add(model
										.getGetCitys().getData().get(i)
										.getName());
								cityIds.add(model.getGetCitys().getData()
												.get(i).getId());
							}
							// list适配器
							CityAdapter adapter = new CityAdapter(
									getActivity(), cityNames);
							cityList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							cityStore.setCityListFetched(true);
						}

						@Override
						public void onError(int code, String message) {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure() {
							handler.sendEmptyMessage(1);
						}

					}, GetCitysModel.class);
			task.load();
			// Cleared right after starting the request, whatever its outcome, so a failed fetch is
			// not retried on a later resume.
			needsLoad = false;
		}
	}

	final class CityItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer sits right after the city rows, so its position equals the number of
			// cities. With three cities, positions 0 to 2 are cities and position 3 is the map
			// footer, which broadcasts nothing.
			if (position != cityNames.size()) {
				new EventLogTask("2", "select_city", "city", System.currentTimeMillis() + "",
						cityIds.get(position)).start();

				Intent intent = new Intent();
				intent.setAction("CITY_CHANGE_BROADCAST");
				intent.putExtra("city_id", cityIds.get(position));
				intent.putExtra("city_name", cityNames.get(position));
				getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * 地图上选的城市：按城市名查到id后，和列表里选城市一样发出广播
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// The map screen returns the chosen city's name in the "city" extra. A null or empty
			// name stops here and nothing is sent.
			final String city = data.getStringExtra("city");
			if (city != null && !city.equals("")) {
				new ApiRequestTask(null, UserRequests.getCityName(city),
						new ResultCallback() {

							@Override
							public void onSuccess(Object result) {
								GetCityIDBean model = (GetCityIDBean) result;
								Intent intent = new Intent();
								intent.setAction("CITY_CHANGE_BROADCAST");
								// The id comes from the name lookup, while the broadcast name is
								// the string returned by the map screen.
								intent.putExtra("city_id", model.getGetCityName().getData().getId());
								intent.putExtra("city_name", city);
								getActivity().sendBroadcast(intent);
							}

							@Override
							public void onError(int code, String message) {
							}

							@Override
							public void onFailure() {
							}
						}, GetCityIDBean.class).load();
			}
		}
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	final class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> cityNames;

		public CityAdapter(Context context, List<String> cityNames) {
			inflater = LayoutInflater.from(context);
			this.cityNames = cityNames;
		}

		@Override
		public int getCount() {
			return cityNames.size();
		}

		@Override
		public Object getItem(int position) {
			return cityNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder cityHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				cityHolder = new CityViewHolder();
				cityHolder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(cityHolder);
			} else {
				cityHolder = (CityViewHolder) convertView.getTag();
			}
			cityHolder.nameView.setText(cityNames.get(position));
			return convertView;
		}

		private final class CityViewHolder {
			TextView nameView;
		}
	}

	/**
	 * Message 1 closes the progress dialog if it is still showing; every other message is ignored.
	 */
	final class CityHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

}
