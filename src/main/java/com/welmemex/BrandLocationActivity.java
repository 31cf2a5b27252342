/*
 * Shows a two-level picker of business areas for one city: a left list of districts and a right
 * list of the circles inside the selected district. The city comes from intent extras, from the
 * app's location city, or from CityChangeActivity's result. A city name is first turned into an id
 * by one request, and the id then loads the area model in a second request that fills both lists.
 * LoadHandler shows and dismisses a progress dialog around these requests, and the click handlers
 * read brandAreaModel and selectedArea. Picking a circle returns its id and name; any other exit
 * returns only whether the city changed.
 */
package com.welmemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UserRequests;
import com.welmemex.loopj.http.dao.BrandAreaData;
import com.welmemex.loopj.http.dao.BrandAreaDataCircle;
import com.welmemex.loopj.http.dao.BrandAreaModel;
import com.welmemex.loopj.http.dao.GetCityIDBean;

import java.util.HashMap;
import java.util.List;

/**
 * @category 品牌商圈的选择列表
 */
public class BrandLocationActivity extends Activity {

	/**
	 * Both adapters are replaced by new instances each time circles load or a district is picked,
	 * not refilled in place.
	 */
	LeftAreaAdapter leftAdapter;
	RightAreaAdapter rightAdapter;
	BrandAreaModel brandAreaModel;
	HashMap<String, BrandAreaDataCircle> circleCache = new HashMap<String, BrandAreaDataCircle>();
	/**
	 * Set only in onActivityResult, when the new city name differs from the one shown; returned as
	 * the "data" extra by both exit paths.
	 */
	boolean cityChanged = false; // 是否更改了城市
	/**
	 * A non-empty cityId from the extras takes precedence and skips the name-to-id lookup in
	 * onCreate.
	 */
	String cityName = "", areaName = "", cityId = "";
	ListView leftList, rightList;
	/**
	 * District whose circles the right list shows; right-list clicks index into its list. It is
	 * set to district 0 on each load and replaced on each left click.
	 */
	BrandAreaData selectedArea;
	Button changeCityButton;
	TextView cityNameText;
	private RelativeLayout headLeftLayout;
	/**
	 * Message codes: 0 shows the progress dialog, 1 dismisses it, and 2 dismisses it and shows the
	 * failure toast.
	 */
	LoadHandler handler;
	private SharedPreferences sharedPrefs;
	AppPreferences appData;
	private ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		new EventLogTask("1",
				"place_business",
				"enter", System.currentTimeMillis() + "",
				"").start();
		
		appData = new AppPreferences(this);
		
		if (getIntent().getExtras() != null) {
			cityName = getIntent().getStringExtra("city");
			// A missing "city_id" defaults to empty, which sends onCreate through the name lookup
			// below.
			cityId = getIntent().getExtras().getString("city_id", "");
		}
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		handler = new LoadHandler();

		leftList = (ListView) findViewById(R.id.left);
		rightList = (ListView) findViewById(R.id.right);
		changeCityButton = (Button) findViewById(R.id.changecity);
		cityNameText = (TextView) findViewById(R.id.cityname);
		headLeftLayout = (RelativeLayout)findViewById(R.id.head_left);
		// The header back area returns the same result as the back key: RESULT_OK with "data" set
		// to cityChanged.
		headLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(cityChanged){
					intent.putExtra("data", true);
				}else{
					intent.putExtra("data", false);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		changeCityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrandLocationActivity.this,
						CityChangeActivity.class);
				// onActivityResult switches only on the result code, so the request code 1 is not
				// checked there.
				startActivityForResult(intent, 1);
			}
		});

		// Before any load succeeds, brandAreaModel is null and the catch absorbs the failure, so
		// early taps do nothing.
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {// 这里需要捕捉异常
					// Selection is only a field in the adapter, so notifyDataSetChanged is needed
					// to repaint the highlight.
					leftAdapter.setSelectedPosition(position);
					leftAdapter.notifyDataSetChanged();
					selectedArea = brandAreaModel.getGetCircle().getData()
							.get(position);
					areaName = selectedArea.getName();
					rightAdapter = new RightAreaAdapter(selectedArea.getList());
					rightList.setAdapter(rightAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Reads selectedArea's list by the tapped position, so it relies on the right adapter
		// having been built from that same list.
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {  //这里需要捕捉异常
					Intent intent = new Intent();
					intent.putExtra("data", true);
					intent.putExtra("city_area_id", selectedArea.getList()
							.get(position).getId());
					// The chosen circle id also goes into YiMShowApplication.lastCircleId and the
					// event log, not only into the result.
					YiMShowApplication.lastCircleId = selectedArea.getList()
							.get(position).getId();
					new EventLogTask("2",
							"place_business",
							"business", 
							System.currentTimeMillis() + "",
							selectedArea.getList()
							.get(position).getId()).start();
					intent.putExtra("city_area_name", selectedArea.getList()
							.get(position).getName());
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// The message queues the dialog on the main looper; a successful load sends 1 and
			// every error or failure sends 2.
			handler.sendEmptyMessage(0);
			if (!"".equals(cityId)) {
				loadCircles(cityId);
			} else {
				if (cityName.equals("")) { // 没有城市时使用YiMShowApplication中的城市数据
					cityName = YiMShowApplication.getLocationCity();
				}
				// For example, a name such as 上海 is looked up as 上海市, while the shown text at the
				// end keeps the name as passed.
				if (!cityName.contains("市")) { 
					// 如果传过来的数据中不带"市"需要手动添加
					queryCityId(cityName + "市");
				} else {
					queryCityId(cityName);
				}
			}
			// onActivityResult later compares this text with the newly chosen city to decide
			// whether anything changed.
			cityNameText.setText(cityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a city name to its id through the user API, saves that id as the app's city id,
	 * then chains into loadCircles. Errors and failures send message 2, so the dialog closes and
	 * the failure toast appears.
	 */
	private void queryCityId(String city) { //获得cityID
		new ApiRequestTask(null,
				UserRequests.getCityName(city),
				new ResultCallback() {

					public void onSuccess(Object result) {
						GetCityIDBean model = (GetCityIDBean) result;
						if (model != null) {
							String cityid = model.getGetCityName().getData()
									.getId();
							appData.setMyCityId(cityid);
							loadCircles(cityid);
						}
					}

					public void onError(int errorCode, String msg) {
						handler.sendEmptyMessage(2);
					}

					public void onFailure() {
						handler.sendEmptyMessage(2);
					}
				}, GetCityIDBean.class).load();
	}

	/**
	 * Fetches the district and circle tree for a city id. On success it dismisses the dialog
	 * first, then builds the left list, marks district 0 and fills the right list with its
	 * circles, so the screen opens with the first district expanded. If the district list is
	 * empty, get(0) throws after the left adapter is already set, and the catch absorbs it.
	 */
	private void loadCircles(String cityId) { //根据cityID获取对应的商圈集合
		new ApiRequestTask(null, BrandRequests.getCircle(cityId),
				new ResultCallback() {

					public void onSuccess(Object result) {
						handler.sendEmptyMessage(1);
						try { //这里需要捕捉异常
							BrandAreaModel model = (BrandAreaModel) result;
							if (model != null) {
								leftAdapter = new LeftAreaAdapter(model);
								leftList.setAdapter(leftAdapter);
								// Stored after the adapter is set; the left click handler reads
								// the districts from this field.
								brandAreaModel = model;

								leftAdapter.setSelectedPosition(0);

								selectedArea = model.getGetCircle()
										.getData().get(0);
								rightAdapter = new RightAreaAdapter(
										selectedArea.getList());
								rightList.setAdapter(rightAdapter);
								areaName = model.getGetCircle().getData().get(0)
										.getName();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					public void onError(int errorCode, String msg) {
						handler.sendEmptyMessage(2);
					}

					public void onFailure() {
						handler.sendEmptyMessage(2);
					}
				}, BrandAreaModel.class).load();
	}

	/**
	 * Lists district names from the model and paints the row at selectedPosition with the
	 * highlighted background; the initial -1 highlights none.
	 */
	public final class LeftAreaAdapter extends BaseAdapter {

		private int selectedPosition = -1;
		LayoutInflater inflater;
		private BrandAreaModel model;

		public LeftAreaAdapter(BrandAreaModel model) {
			this.model = model;
			inflater = LayoutInflater.from(BrandLocationActivity.this);
		}

		public int getCount() {
			int count = 0;
			try {
				// Any missing part of the model chain leaves the count at 0, so an empty or
				// unloaded model shows an empty list.
				count = model.getGetCircle().getData().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		public Object getItem(int position) {
			// Returns the position rather than the district; callers read the districts from
			// brandAreaModel instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder holder = new ItemViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.left_item, null);

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.LinearLayoutButton);

				holder.textView = (TextView) convertView
						.findViewById(R.id.TextViewButton);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			// Both branches set the selected and pressed state and the background, so a recycled
			// row never keeps another row's highlight.
			if (selectedPosition == position) {
				holder.textView.setSelected(true);
				holder.textView.setPressed(true);
				holder.layout.setBackgroundResource(R.drawable.citylist02);

			} else {
				holder.textView.setSelected(false);
				holder.textView.setPressed(false);
				holder.layout.setBackgroundResource(R.drawable.citylist01);
			}

			try {
				holder.textView.setText(model.getGetCircle().getData()
						.get(position).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	static final class ItemViewHolder {
		RelativeLayout layout;
		TextView textView;
	}

	/**
	 * Shows the circle names of one district; a null list counts as zero rows through the catch in
	 * getCount.
	 */
	public final class RightAreaAdapter extends BaseAdapter {
		private List<BrandAreaData.list> areaList;

		public RightAreaAdapter(List<BrandAreaData.list> areaList) {
			this.areaList = areaList;
		}

		public int getCount() {
			int count = 0;
			try {
				count = areaList.size();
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

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { // 新建view的布局，才需要inflate一下
				convertView = LayoutInflater.from(BrandLocationActivity.this)
						.inflate(R.layout.right_item, null);

			}
			// There is no holder here, so the text view is looked up on every bind.
			TextView textView = (TextView) convertView
					.findViewById(R.id.testmsg);
			textView.setText(areaList.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Created in onCreate, so it is bound to the main thread's looper and its messages run there.
	 */
	final class LoadHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Each show replaces the field, so codes 1 and 2 only dismiss the most recently
				// opened dialog.
				progressDialog = ProgressDialog.show(BrandLocationActivity.this,
						null, "正在努力加载数据", true);
				progressDialog.setCancelable(true);
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(BrandLocationActivity.this, "获取商圈信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			// 选了别的城市（data为true）时城市页已把它的名称和id存进默认配置，否则是选了定位城市
			boolean otherCity = data.getBooleanExtra("data", false);
			String cityNameResult = otherCity ? sharedPrefs.getString("city_after_change", "")
					: YiMShowApplication.getLocationCity();
			if (!cityNameText.getText().toString().equals(cityNameResult)) {
				cityChanged = true;
				if (otherCity) {
					loadCircles(sharedPrefs.getString("city_id_after_change", ""));
				} else {
					queryCityId(cityNameResult.contains("市") ? cityNameResult : cityNameResult + "市");
				}
				cityNameText.setText(cityNameResult);
				// Storing the shown name lets CityChangeActivity compare its next pick against it.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("city_after_change", cityNameResult);
				editor.commit();
			}
		}
	}

	/**
	 * 响应退出键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the header back area; the event is still passed
		// to super after finish.
		switch (keyCode) { // 捕捉返回键
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			if(cityChanged){
				intent.putExtra("data", true);
			}else{
				intent.putExtra("data", false);
			}
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		// Starts the analytics SDK session for this screen; onPause ends it.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
