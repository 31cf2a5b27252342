/*
 * Shows a pull-to-refresh list of favored articles, loaded page by page through the
 * "AndrFashion.favor_list" request. onCreateView wires the views and a user-state receiver, and it
 * loads page 1 only when YiMShowApplication.getType() is neither "" nor "0"; otherwise the login
 * panel stays visible. RefreshTask reloads page 1: it swaps in empty lists and lets handler refill
 * them from favorResponse. LoadMoreTask appends the next page in its own onPostExecute. Header and
 * footer pulls are ignored while loadingState is 1, and page must be set before a task starts
 * because loadData reads it on the background thread.
 */
package com.welmemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.FashionListInfoActivity;
import com.welmemex.LoginActivity;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.database.EventLogTask;
import com.welmemex.model.FashionItem;
import com.welmemex.model.FavorListResponse;
import com.welmemex.parser.FashionListParser;
import com.welmemex.result.ResultCode;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.AppUtils;
import com.welmemex.widget.PullToRefreshView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MagazineCollectionFragment extends BaseFragment implements View.OnClickListener,
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
	private PullToRefreshView pullToRefreshView;
	RelativeLayout headLeftLayout;
	ListView listView;
	private RelativeLayout emptyLayout;
	public final static String TAG = MagazineCollectionFragment.class.getSimpleName();
	RelativeLayout loadingLayout;
	ImageView loadingImage;
	AnimationDrawable loadingAnimation;
	private RelativeLayout favorLayout;
	Handler handler;
	public static final Uri COLLECTION_URI = new Uri.Builder().scheme("settings").authority("collection").build();
	/**
	 * Public and static. Both reload paths set it to 0, and RefreshTask.onCancelled hides the
	 * loading overlay only when it equals 1.
	 */
	public static int refreshState = 0;
	/**
	 * Holds the last parsed response, shared by both task types. A task's loadData writes it on
	 * the background thread, and onPostExecute or handler reads it afterwards on the main thread.
	 */
	FavorListResponse favorResponse;
	/**
	 * These five lists stay index-aligned, so entry i of each describes the same item. That is why
	 * every load appends to all five in one loop, a reload replaces all five together, and the
	 * item click can pass four of them with a single position.
	 */
	ArrayList<FashionItem> favorItems = new ArrayList<FashionItem>();
	ArrayList<String> articleIds = new ArrayList<String>();
	ArrayList<String> articleNames = new ArrayList<String>();
	ArrayList<String> favorFlags = new ArrayList<String>();
	ArrayList<String> picUrls = new ArrayList<String>();
	private boolean needRefresh = true;
	/**
	 * Static and shared across instances. It is changed before each request: set to 1 for a
	 * reload, or incremented for a footer pull (and taken back when that pull brings nothing).
	 */
	private static int page = 1;
	/**
	 * Sent as the "top" parameter, so each request asks for 20 items.
	 */
	private static int PAGE_SIZE = 20;
	UpdateReceiver updateReceiver;
	/**
	 * Only RefreshTask instances are kept here; LoadMoreTask runs without a reference.
	 */
	private AsyncTask<String, Void, ResultCode> loadTask;
	/**
	 * Number of items in the last page appended, set by handler or LoadMoreTask.
	 */
	int itemCount = 0;
	/**
	 * Set to 1 only by onHeaderRefresh and onFooterRefresh. It goes back to 0 when either task
	 * finishes or is cancelled, and loadFirstPage leaves it as it is.
	 */
	private int loadingState = 0; // 0加载完毕 1正在加载
	/**
	 * The single adapter reads favorItems through the field, so it follows whichever list the
	 * field holds after a reload.
	 */
	FavorAdapter adapter = new FavorAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs an "enter" event stamped with the current time in milliseconds, before the
		// fragment's own setup runs.
		new EventLogTask("1", "collect_magazine", "enter", "" + System.currentTimeMillis(), "").start();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fashionfaver, null);

		emptyLayout = (RelativeLayout) view.findViewById(R.id.nothing);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.fashionfaver_loading_bg);

		// Each new view registers a fresh receiver and overwrites this field. onDestroyView
		// unregisters whatever the field holds, so the two calls must stay paired one to one.
		updateReceiver = new UpdateReceiver();
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.welmemex.service.userstate");
		getActivity().registerReceiver(updateReceiver, updateFilter);
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Fashionlist");

		headLeftLayout = (RelativeLayout) view.findViewById(R.id.head_left);
		favorLayout = (RelativeLayout) view
				.findViewById(R.id.fashion_faverlayout);
		loadingImage = (ImageView) view.findViewById(R.id.load_iv);
		// The background comes from an animation resource so that getBackground can be cast to
		// AnimationDrawable; RefreshTask.onPreExecute starts it.
		loadingImage.setBackgroundResource(R.anim.load_anim);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

		// getType() must not return null here, since equals is called on it. Any value other than
		// "" and "0" hides the login panel.
		if (!YiMShowApplication.getType().equals("")
				&& !YiMShowApplication.getType().equals("0")) {
			favorLayout.setVisibility(View.GONE);
		} else {
			favorLayout.setVisibility(View.VISIBLE);
		}
		headLeftLayout.setOnClickListener(this);
		Button loginButton = (Button) view.findViewById(R.id.fashion_toplay_toplay_login);
		loginButton.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes the parallel lists, so the detail screen gets the whole lists
				// plus the tapped index. For example, tapping the third row sends fashionid 2 and
				// logs articleIds.get(2).
				Intent intent = new Intent(getActivity(),
						FashionListInfoActivity.class);
				intent.putExtra("fashionid", position);
				intent.putExtra("comefrom", "FashionFaverActivity");
				intent.putStringArrayListExtra("articlefavor", favorFlags);
				intent.putStringArrayListExtra("artcileIdList", articleIds);
				intent.putStringArrayListExtra("artcileNameList", articleNames);
				intent.putStringArrayListExtra("picurl", picUrls);
				intent.putExtra("Type", "1");
				
				new EventLogTask("2", "collect_magazine", "click_collect_list", "" + System.currentTimeMillis(), articleIds.get(position)).start();
				startActivity(intent);

			}
		});
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_down_view);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		// Created on the main thread in onCreateView, so handleMessage runs there too. RefreshTask
		// posts to it only after replacing the lists with empty ones, and msg.obj is not read.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				try {
					// With null items the lists stay empty but the adapter is still set, which
					// clears the visible rows.
					if (favorResponse.getItems() != null) {
						itemCount = favorResponse.getItems().size();
						try {
							for (int i = 0; i < itemCount; i++) {
								favorItems.add(favorResponse.getItems().get(i));
								articleIds.add(favorResponse.getItems().get(i)
										.getId());
								articleNames.add(favorResponse.getItems()
										.get(i).getTitle());
								// picUrl wins when it is non-null and non-empty. With picUrl ""
								// and imagePath stored as "b/c.jpg", picUrls gets "b/c.jpg".
								if (favorResponse.getItems().get(i)
										.getPicUrl() != null
										&& !favorResponse.getItems().get(i).getPicUrl()
												.equals("")) {
									picUrls.add(favorResponse.getItems().get(i)
											.getPicUrl());
								} else {
									picUrls.add(favorResponse.getItems()
											.get(i).getImagePath());
								}

								// Every entry loaded here is flagged "1", which keeps favorFlags
								// the same length as the other lists.
								favorFlags.add("1");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Re-setting the adapter and notifying makes the list read getCount again from
					// the new favorItems.
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		needRefresh = true;
		if (needRefresh) {
			// The first load starts, with the header spinner shown, only when the type test
			// passes. Otherwise nothing is requested and the login panel stays.
			if (!YiMShowApplication.getType().equals("")
					&& !YiMShowApplication.getType().equals("0")) {
				pullToRefreshView.startHeaderRefresh();
				loadFirstPage();
				favorLayout.setVisibility(View.GONE);
			} else {
				needRefresh = true;
			}
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in onCreateView.
		getActivity().unregisterReceiver(updateReceiver);
	}
	
	/**
	 * Does the same reset as onHeaderRefresh but neither checks nor sets loadingState, so a pull
	 * made during this load is not blocked.
	 */
	private void loadFirstPage() {
		refreshState = 0;
		page = 1;
		loadTask = new RefreshTask().execute();
	}
	
	/**
	 * Supplies one inflated fashionlist_item row per entry of favorItems. getItem and getItemId
	 * both return the position, not the FashionItem.
	 */
	final class FavorAdapter extends BaseAdapter {
		FashionItem currentItem;
		private Map<Integer, View> viewCache = new HashMap<Integer, View>();

		@Override
		public final int getCount() {
			return favorItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// Looks up viewCache by position. On a miss it ignores convertView, inflates a new row
			// and fills it from favorItems.get(position).
			View view = viewCache.get(position);
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				currentItem = favorItems.get(position);
				view = inflater.inflate(R.layout.fashionlist_item, null);
				
				ViewHolder holder = new ViewHolder();
				
				holder.title = (TextView) view.findViewById(R.id.fashionlist_title);
				holder.summary = (TextView) view.findViewById(R.id.fashionlist_summary);
				holder.time = (TextView) view.findViewById(R.id.fashionlist_time);
				holder.image = (ImageView) view.findViewById(R.id.fashionlist_image);
				
				// A null imagePath hides the thumbnail. Otherwise the stored path is appended to
				// HttpUtil.thumbProxyUrl and passed to ImageLoader3 together with the holder's
				// ImageView.
				if (currentItem.getImagePath() == null) {
					holder.image.setVisibility(View.GONE);
				} else {
					ImageLoader3.getInstance().display(HttpUtil.thumbProxyUrl + currentItem.getImagePath(), holder.image, 1);
				}
				holder.title.setText(currentItem.getTitle());
				holder.summary.setText(currentItem.getSummary());
				holder.time.setText(currentItem.getTime());
			}
			return view;
		}

		@Override
		public final void notifyDataSetChanged() {
			for (Iterator<Integer> iter = viewCache.keySet().iterator(); iter
					.hasNext();) {
				iter.next();
				iter.remove();
			}
			super.notifyDataSetChanged();
		}
		
		private final class ViewHolder {
			ImageView image;
			TextView summary;
			TextView time;
			TextView title;
		}
	}
	
	/**
	 * Fetches the page that onFooterRefresh already advanced and appends its items to the five
	 * lists on the main thread.
	 */
	private final class LoadMoreTask extends AsyncTask<String, Void, ResultCode> {
		@Override
		protected final ResultCode doInBackground(String... params) {
			return loadData();
		}

		@Override
		protected final void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// Appends to the current lists. page was already advanced in onFooterRefresh; a page
			// that brought nothing is taken back, so the next footer pull asks for it again.
			if (resultCode == ResultCode.OK) {
				// An OK response with null items appends nothing, and page stays advanced because
				// only non-OK results step it back.
				if (favorResponse.getItems() != null) {
					itemCount = favorResponse.getItems().size();
					for (int i = 0; i < itemCount; i++) {
						favorItems.add(favorResponse.getItems().get(i));
						articleIds.add(favorResponse.getItems().get(i).getId());
						articleNames.add(favorResponse.getItems().get(i).getTitle());
						if (favorResponse.getItems().get(i).getPicUrl() != null
								&& !favorResponse.getItems().get(i).getPicUrl().equals("")) {
							picUrls.add(favorResponse.getItems().get(i).getPicUrl());
						} else {
							picUrls.add(favorResponse.getItems().get(i).getImagePath());
						}

						favorFlags.add("1");
					}
				} 

				adapter.notifyDataSetChanged();

			} else if (resultCode == ResultCode.NETWORK_ERROR){
			} else {
				resultCode = ResultCode.NO_NEED_FRESH;
			}
			// Every non-OK result steps back, including NO_NEED_FRESH and a null result turned
			// into NO_NEED_FRESH above. For example, with page 2 loaded a pull asks for 3, and a
			// failure sets it back to 2.
			if (resultCode != ResultCode.OK)
				page = page - 1;

			// Clearing loadingState lets the next footer or header pull start a task.
			pullToRefreshView.stopFooterRefresh();
			loadingState = 0;  // loaded

		}

		@Override
		protected final void onPreExecute() {

		}

		/**
		 * No network gives NETWORK_ERROR and a null stream gives CON_TIMEOUT. Codes 1, 0 and -1
		 * map to OK, NO_NEED_FRESH and NOT_LOGGED_IN. Any other code or exception returns null. A
		 * stream that breaks off parses to a null favorResponse, which returns null too.
		 */
		private ResultCode loadData() {
			if (!AppUtils.isNetworkConnected(getActivity()
					.getApplicationContext())) {
				return ResultCode.NETWORK_ERROR;
			} else {
				try {
					// page is read here on the background thread, so callers must set it before
					// execute.
					List<NameValuePair> options = new ArrayList<NameValuePair>();
					options.add(new BasicNameValuePair("action", "AndrFashion.favor_list"));
					options.add(new BasicNameValuePair("isv1", "1"));
					options.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
					options.add(new BasicNameValuePair("top", PAGE_SIZE + ""));
					options.add(new BasicNameValuePair("page", page + ""));		

					InputStream is = HttpUtil.executeWithRetry(HttpUtil
							.createGetRequest(options));
					if (is != null) {
						try {
							// Written to the shared field before onPostExecute reads it on the
							// main thread.
							favorResponse = new FashionListParser().parse(is);
						} catch (Exception e) {
						}
					} else {
						return ResultCode.CON_TIMEOUT;
					}

					if (favorResponse != null) {
						int resultCode = favorResponse.getCode();
						if (1 == resultCode) {
							return ResultCode.OK;
						} else if (favorResponse.getCode() == 0) {
							return ResultCode.NO_NEED_FRESH;
						} else if (-1 == favorResponse.getCode()) {
							return ResultCode.NOT_LOGGED_IN;
						}
					}
				} catch (Exception e) {}
				return null;
			}
		}
		
		@Override
		protected final void onCancelled() {
			// Unlike onPostExecute, this does not step page back.
			pullToRefreshView.stopFooterRefresh();
			loadingState = 0;
		}
	}


	/**
	 * Reloads from page 1, which callers set before execute, and hands the refill of the lists to
	 * handler.
	 */
	private final class RefreshTask extends AsyncTask<String, Void, ResultCode> { 
		@Override
		protected final ResultCode doInBackground(String... params) {
			return loadData();
		}

		@Override
		protected final void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			if (resultCode == ResultCode.OK) {
				emptyLayout.setVisibility(View.GONE);
				// All five lists are replaced together, so the handler's appends start from empty
				// and stay index-aligned.
				articleIds = new ArrayList<String>();
				articleNames = new ArrayList<String>();
				favorFlags = new ArrayList<String>();
				picUrls = new ArrayList<String>();
				favorItems = new ArrayList<FashionItem>();
				Message msg = new Message();
				msg.obj = resultCode;
				handler.sendMessage(msg);
			} else if(resultCode == ResultCode.NO_NEED_FRESH){
				articleIds = new ArrayList<String>();
				articleNames = new ArrayList<String>();
				favorFlags = new ArrayList<String>();
				picUrls = new ArrayList<String>();
				favorItems = new ArrayList<FashionItem>();
				Message msg = new Message();
				msg.obj = resultCode;
				handler.sendMessage(msg);
				emptyLayout.setVisibility(View.VISIBLE);
			}  else {
				resultCode = ResultCode.NO_NEED_FRESH;
			}

			// Runs for every result, so the overlay, loadingState and header spinner are reset
			// even when nothing loaded.
			loadingLayout.setVisibility(View.GONE);
			loadingState = 0;  // loaded
			pullToRefreshView.stopHeaderRefresh();
		}

		@Override
		protected final void onPreExecute() {
			// Runs on the main thread before doInBackground, so the animated overlay shows for the
			// whole request.
			loadingAnimation.start();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Sends the same request and maps results the same way as LoadMoreTask.loadData. It reads
		 * page, which is 1 for every RefreshTask started here.
		 */
		private ResultCode loadData() {
			if (!AppUtils.isNetworkConnected(getActivity()
					.getApplicationContext())) {
				return ResultCode.NETWORK_ERROR;
			} else {
				try {
					List<NameValuePair> options = new ArrayList<NameValuePair>();
					options.add(new BasicNameValuePair("action", "AndrFashion.favor_list"));
					options.add(new BasicNameValuePair("isv1", "1"));
					options.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
					options.add(new BasicNameValuePair("top", PAGE_SIZE + ""));
					options.add(new BasicNameValuePair("page", page + ""));		

					InputStream is = HttpUtil.executeWithRetry(HttpUtil
							.createGetRequest(options));
					if (is != null) {
						try {
							favorResponse = new FashionListParser().parse(is);
						} catch (Exception e) {
						}
					} else {
						return ResultCode.CON_TIMEOUT;
					}

					if (favorResponse != null) {
						int resultCode = favorResponse.getCode();
						if (1 == resultCode) {
							return ResultCode.OK;
						} else if (favorResponse.getCode() == 0) {
							return ResultCode.NO_NEED_FRESH;
						} else if (-1 == favorResponse.getCode()) {
							return ResultCode.NOT_LOGGED_IN;
						}
					}
				} catch (Exception e) {}
				return null;
			}
		}
		
		@Override
		protected final void onCancelled() {
			// Hides the overlay only when refreshState is 1; loadingState and the header spinner
			// are reset in every case.
			if (refreshState == 1) {
				loadingLayout.setVisibility(View.GONE);
			}
			
			loadingState = 0;
			pullToRefreshView.stopHeaderRefresh();
		}
	}

	/**
	 * Reacts to "com.welmemex.service.userstate" broadcasts whose "userstate" extra is
	 * "userchange", reloading page 1 under the same type test as onCreateView.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String type = intent.getStringExtra("userstate");
				// Comparing from the literal side makes a missing extra simply not match.
				if ("userchange".equals(type)) {
					if (!YiMShowApplication.getType().equals("")
							&& !YiMShowApplication.getType().equals("0")) {
						pullToRefreshView.startHeaderRefresh();
						loadFirstPage();
						favorLayout.setVisibility(View.GONE);
					} else {
						needRefresh = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled. headLeftLayout is registered too, but its clicks fall
		// to default and do nothing.
		switch (v.getId()) {

		case R.id.fashion_toplay_toplay_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public final void onFooterRefresh() {
		// When idle, page advances before the task starts because loadData reads it, so page 1
		// becomes 2. While a load runs, the pull only stops its own spinner.
		if (loadingState == 0) {
			page = page + 1;
			loadingState = 1; // loading
			new LoadMoreTask().execute();
		} else {
			pullToRefreshView.stopFooterRefresh();
		}
	}

	@Override
	public final void onHeaderRefresh() {
		if (loadingState == 0) {
			// Clears the adapter's row cache first, then resets page to 1 and starts RefreshTask.
			// When busy, it only stops the header spinner.
			adapter.notifyDataSetChanged();
			loadingState = 1; // loading
			refreshState = 0;
			page = 1;
			loadTask = new RefreshTask().execute();
		} else {
			pullToRefreshView.stopHeaderRefresh();
		}
	}
}
