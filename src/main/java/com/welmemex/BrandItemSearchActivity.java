/*
 * Searches brands by keyword and lists the matches. Each text change cancels any pending message 0
 * on SearchHandler and schedules a new one 1000 ms later, so only a pause in typing triggers
 * search; the button cancels that pending message and searches at once. search shows the loading
 * overlay, clears searchResult and sends the request; the callback hides the overlay and fills one
 * of two lists, chosen by keywordSearch. Debounced searches fill brandList through
 * BrandNameAdapter, while button searches fill searchResultList through SearchResultAdapter.
 * Tapping a row in either list logs an event and opens BrandActivity with that row's brand fields.
 */
package com.welmemex;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Intent;

import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandSearchModel;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;

public class BrandItemSearchActivity extends Activity {

	private ListView brandList;
	/**
	 * Holds the latest response and is read by both item click listeners by row position; it is
	 * null from the start of each search until a success, so a tap in that window throws inside
	 * the listener's try and is only printed.
	 */
	BrandSearchModel searchResult;
	ImageLoader3 imageLoader;

	YiMShowApplication app;

	AutoCompleteTextView searchInput;
	private Button searchButton;

	private ListView searchResultList;

	private RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	SearchHandler searchHandler;
	private TextWatcher searchTextWatcher = new TextWatcher() {

		public final void onTextChanged(CharSequence s,
				int start, int before, int count) {
			// Removing the pending message restarts the delay, e.g. typing "a" then "b" within a
			// second sends only one search for "ab", 1000 ms after the "b".
			if (null != searchHandler && searchHandler.hasMessages(0)) {
				searchHandler.removeMessages(0);
			}
			String curKeyword = s.toString();
			int length = curKeyword.length();
			// Clearing the field schedules nothing, but the removal above has already cancelled
			// any pending search.
			if (length > 0) {
				Message message = new Message();
				message.what = 0;
				message.obj = curKeyword;
				// 延时1000ms发送，如果1000ms内继续有新的输入，就刷新时间
				searchHandler.sendMessageDelayed(message, 1000);
			}

		}

		public final void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		public final void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Screen density scale from AppUtils, used to size logo thumbnails in SearchResultAdapter.
	 */
	float density = 0;

	/**
	 * Text of the last button search, compared on each click to skip repeating it; the error
	 * callbacks reset it to "" after a failed button search.
	 */
	String lastQuery = "";
	/**
	 * Set by the button just before calling search so the callback fills searchResultList; every
	 * callback path sets it back to false.
	 */
	boolean keywordSearch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_item_search);

		imageLoader = new ImageLoader3(this);

		app = (YiMShowApplication) getApplication();
		// Registered in the application's activity stack here and removed again in onDestroy.
		app.activityStack.add(this);

		density = AppUtils.getDensity(this);

		searchHandler = new SearchHandler();

		brandList = (ListView) findViewById(R.id.brands);
		searchInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchResultList = (ListView) findViewById(R.id.brands_search);

		loadingLayout = (RelativeLayout) findViewById(R.id.search_loading_bg);
		loadingIcon = (ImageView) findViewById(R.id.load_iv);
		// search reads this background back and casts it to AnimationDrawable, so the icon must
		// keep this animation resource as its background.
		loadingIcon.setBackgroundResource(R.anim.load_anim);

		searchInput.addTextChangedListener(searchTextWatcher);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Drops the queued debounced search so it does not run a second request after the
				// button's immediate one.
				if (null != searchHandler && searchHandler.hasMessages(0)) {
					searchHandler.removeMessages(0);
				}
				// The button searches only when the text differs from the last button search; a
				// failed one is forgotten. Debounced searches never update lastQuery.
				if (!lastQuery.equals(searchInput.getText().toString())) {
					keywordSearch = true;
					search(searchInput.getText().toString(), false);
					lastQuery = searchInput.getText().toString();
				}
			}
		});

		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				try {
					// Logs the tapped brand's id with a millisecond timestamp before BrandActivity
					// is started; the same event is logged by the other list.
					new EventLogTask(
							"2",
							"input_search",
							"click_search_result",
							System.currentTimeMillis() + "",
							searchResult.getBrandSearch().getData()
									.get(arg2).getBrandid()).start();
					Intent intent = new Intent(BrandItemSearchActivity.this,
							BrandActivity.class);
					intent.putExtra("brandid", searchResult.getBrandSearch()
							.getData().get(arg2).getBrandid());
					intent.putExtra("brandlogo", searchResult.getBrandSearch()
							.getData().get(arg2).getBrandlogo());
					intent.putExtra("name", searchResult.getBrandSearch()
							.getData().get(arg2).getName());
					intent.putExtra("brandcolor", searchResult.getBrandSearch()
							.getData().get(arg2).getColor());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		searchResultList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						try {
							new EventLogTask(
									"2",
									"input_search",
									"click_search_result",
									System.currentTimeMillis() + "",
									searchResult.getBrandSearch()
											.getData().get(arg2)
											.getBrandid()).start();

							Intent intent = new Intent(
									BrandItemSearchActivity.this,
									BrandActivity.class);
							intent.putExtra("brandid", searchResult
									.getBrandSearch().getData().get(arg2)
									.getBrandid());
							intent.putExtra("brandlogo", searchResult
									.getBrandSearch().getData().get(arg2)
									.getBrandlogo());
							intent.putExtra("name", searchResult
									.getBrandSearch().getData().get(arg2)
									.getName());
							intent.putExtra("brandcolor", searchResult
									.getBrandSearch().getData().get(arg2)
									.getColor());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onStart() {
		// Runs on every start, including a return from BrandActivity, so an enter event is logged
		// each time.
		new EventLogTask("1", "input_search", "enter",
				System.currentTimeMillis() + "", "").start();
		super.onStart();
	}

	/**
	 * Starts one request per call; nothing cancels an earlier request, and the callback applies
	 * whichever response arrives.
	 */
	@SuppressWarnings("deprecation")
	protected final void search(String keyword, boolean isFirstSearch) {
		// 启动加载动画
		final AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon
				.getBackground();
		// The animation start is posted to the icon's message queue instead of being called
		// directly here.
		loadingIcon.post(new Runnable() {

			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
		loadingLayout.setVisibility(View.VISIBLE);

		searchResult = null;
		// isFirstSearch is true only for one-character keywords from SearchHandler; button
		// searches always pass false.
		RequestParams params = BrandRequests.brandSearch(keyword, "json", isFirstSearch);
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onSuccess(Object object) {

				BrandItemSearchActivity.this.loadingLayout
						.setVisibility(View.GONE);

				searchResult = (BrandSearchModel) object;

				// The flag is read when the response arrives, not when the request was sent, so a
				// debounced response arriving after a button click is shown in searchResultList.
				if (!keywordSearch) {
					BrandItemSearchActivity.this.brandList
							.setVisibility(View.VISIBLE);
					BrandItemSearchActivity.this.searchResultList
							.setVisibility(View.GONE);

					BrandNameAdapter brandAdapter = new BrandNameAdapter(
							searchResult);
					BrandItemSearchActivity.this.brandList
							.setAdapter(brandAdapter);
					brandAdapter.notifyDataSetChanged();
				} else {
					BrandItemSearchActivity.this.brandList
							.setVisibility(View.GONE);
					BrandItemSearchActivity.this.searchResultList
							.setVisibility(View.VISIBLE);

					SearchResultAdapter resultAdapter = new SearchResultAdapter(
							searchResult);
					BrandItemSearchActivity.this.searchResultList
							.setAdapter(resultAdapter);
					resultAdapter.notifyDataSetChanged();
				}
				// Reset on success too, so a later debounced search goes back to brandList.
				BrandItemSearchActivity.this.keywordSearch = false;
			}

			@Override
			public void onError(int errorCode, String msg) {
				ToastUtils.showToast(getApplicationContext(),"No Brands");
				BrandItemSearchActivity.this.loadingLayout
						.setVisibility(View.GONE);
				// A failed button search may be sent again with the same text.
				if (BrandItemSearchActivity.this.keywordSearch) {
					BrandItemSearchActivity.this.lastQuery = "";
				}
				BrandItemSearchActivity.this.keywordSearch = false;

			}

			@Override
			public void onFailure() {
				ToastUtils.showToast(getApplicationContext(),"onConnectionError");
				BrandItemSearchActivity.this.loadingLayout
						.setVisibility(View.GONE);
				// Same reset of lastQuery as in onError, so the button can resend the same text
				// after a connection failure.
				if (BrandItemSearchActivity.this.keywordSearch) {
					BrandItemSearchActivity.this.lastQuery = "";
				}
				BrandItemSearchActivity.this.keywordSearch = false;
			}
		};
		// onSuccess casts its object to BrandSearchModel, the class passed here.
		new ApiRequestTask(null, params, callback, BrandSearchModel.class).load();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != app) {
			app.activityStack.remove(this);
		}
		// Removes any pending debounced search so the handler does not call search after the
		// activity is destroyed.
		if (null != this.searchHandler && this.searchHandler.hasMessages(0)) {
			this.searchHandler.removeMessages(0);
		}

	}

	final class ViewHolder {
		private ImageView logo;
		private TextView name;
	}

	/**
	 * Created in onCreate, so handleMessage runs on the UI thread and search may touch views
	 * directly.
	 */
	final class SearchHandler extends Handler {
		private SearchHandler() {
		}

		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			case 0:
				// keyword search
				String keyword = (String) msg.obj;
				// A one-character keyword is sent as a first search, e.g. "a" gives true and "ab"
				// gives false.
				if (!"".equals(keyword) && keyword.length() == 1) {
					// 第一次搜索
					search(keyword, true);
				} else {
					search(keyword, false);
				}
			}
		}
	}

	/**
	 * Rows for button searches, each showing a logo thumbnail and the brand name.
	 */
	private final class SearchResultAdapter extends BaseAdapter {

		BrandSearchModel model;

		public SearchResultAdapter(BrandSearchModel model) {
			this.model = model;
		}

		@Override
		public int getCount() {
			// Falls back to 0 rows when the model or its data is missing, since the exception is
			// caught.
			int count = 0;
			try {
				count = this.model.getBrandSearch().getData().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call but replaced by the tagged one when a view is
			// recycled.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = LayoutInflater.from(BrandItemSearchActivity.this)
						.inflate(R.layout.search_list_item, null);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.search_list_logo);
				holder.name = (TextView) convertView
						.findViewById(R.id.search_list_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Thumbnail size in pixels scales with density, e.g. density 2.0 gives 176 by 88.
			int width = Math.round(88.0F * BrandItemSearchActivity.this.density);
			int height = Math.round(44.0F * BrandItemSearchActivity.this.density);

			// The logo value is appended straight after thumbPicUrl, followed by the width, height
			// and c=1 query parameters.
			String picUrl = new StringBuilder(String.valueOf(UrlConfig.thumbPicUrl))
					.append(this.model.getBrandSearch().getData()
							.get(position).getBrandlogo())
					.append("&w=").append(width).append("&h=").append(height)
					.append("&c=1").toString();

			BrandItemSearchActivity.this.imageLoader.display(picUrl,
					holder.logo, 0);
			holder.name.setText(this.model.getBrandSearch().getData()
					.get(position).getName());

			return convertView;
		}
	}

	/**
	 * Rows for debounced searches, showing only text and never a logo.
	 */
	private final class BrandNameAdapter extends BaseAdapter {

		private BrandSearchModel model;

		public BrandNameAdapter(BrandSearchModel model) {
			this.model = model;
		}

		@Override
		public int getCount() {
			// Starts at 1 so that when getData() is null the size call throws, the count stays 1,
			// and getView can show its one no-results row.
			int count = 1;
			try {
				count = this.model.getBrandSearch().getData().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BrandItemSearchActivity.this.getApplicationContext())
						.inflate(R.layout.brand_search_item, null);
			}

			TextView brandName = (TextView) convertView
					.findViewById(R.id.brand_name);
			try {
				if (null != this.model.getBrandSearch().getData()) {
					// Joins the English and Chinese names with a space; a null name or cname
					// becomes the text "null".
					brandName.setText(new StringBuilder(String.valueOf(this.model
							.getBrandSearch().getData().get(position).getName()))
							.append(" ")
							.append(this.model.getBrandSearch().getData()
									.get(position).getCname()).toString());
				} else {
					// Shown only when the data list itself is null; an empty list gives zero rows
					// and this message never appears.
					brandName.setText("对不起，没有搜到相关品牌");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
