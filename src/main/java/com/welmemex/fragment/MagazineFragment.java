/*
 * Shows a paged, pull-to-load list of magazine entries fetched from the server, and opens the
 * detail screen for a tapped entry. onCreateView builds the list over the shared items list,
 * starts a loading animation and requests page 1. The request callbacks hide the loading layer,
 * reset the list footer and, on a non-empty success, append rows and advance the page counter. A
 * footer pull (onRefresh) requests whatever page the counter holds, and the scroll listener lets
 * the footer load only while the last row is visible. Rows draw their covers through an
 * ImageLoader3 that onResume creates and onDestroy recycles.
 */
package com.welmemex.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.MagazineItemActivity;
import com.welmemex.R;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.MagazineListBean;
import com.welmemex.loopj.http.dao.MagazineListItemBean;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页-杂志图文列表显示
 * 
 */
public class MagazineFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {

	/**
	 * Next page to request. It only advances after a success with at least one entry, so a failed
	 * or empty response makes the next footer pull ask for the same page again.
	 */
	private int page = 1;
	private MagazineAdapter adapter;
	/**
	 * The adapter holds this same list object, so adding to or clearing it and then calling
	 * notifyDataSetChanged is what updates the rows.
	 */
	List<MagazineListItemBean> items = new ArrayList<MagazineListItemBean>();
	AppPreferences userAccount;
	RefreshListView listView;
	private RelativeLayout loadingBg;
	ImageView loadingIv;
	AnimationDrawable loadingAnim;
	public static final String TAG = MagazineFragment.class.getSimpleName();

	// 设备的密度和屏幕的宽度
	float density = 0;
	float screenWidth = 0;
	/**
	 * Null until onResume creates it, and set back to null in onDestroy; getView relies on it
	 * having been created.
	 */
	ImageLoader3 imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_magazine_fragment, null);
		// 获取设备的密度和屏幕的宽度
		density = AppUtils.getDensity(getActivity());
		screenWidth = AppUtils.getScreenWidth(getActivity());
		userAccount = new AppPreferences(this.getActivity());

		listView = (RefreshListView) view.findViewById(R.id.magazine_listview);
		adapter = new MagazineAdapter(items);
		listView.setAdapter(adapter);
		loadingBg = (RelativeLayout) view
				.findViewById(R.id.magazine_loading_bg);
		loadingIv = (ImageView) view.findViewById(R.id.magazine_load_iv);
		loadingIv.setBackgroundResource(R.anim.load_anim);
		// The animation is started from a runnable posted to the ImageView, so it runs later on
		// the UI thread rather than during view creation; the drawable is read from the background
		// inside that runnable.
		loadingIv.post(new Runnable() {
			@Override
			public void run() {
				loadingAnim = (AnimationDrawable) loadingIv.getBackground();
				loadingAnim.start();
			}
		});
		listView.setOnItemClickListener(this);
		listView.setRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Loading is allowed only when the last row is on screen. For example, 10 + 5 ==
				// 15 enables it, while 8 + 5 against 15 disables it; a list shorter than the
				// screen (0 + 4 == 4) also enables it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					listView.setLoadEnabled(true);
				} else {
					listView.setLoadEnabled(false);
				}

			}
		});
		// The field is still 1 here, so the first request always asks for page 1.
		loadMagazines(page);
		return view;
	}

	/**
	 * The parameter shadows the field: page 1 tells onSuccess to replace the list rather than
	 * append, while the counter that advances afterwards is the field.
	 */
	private void loadMagazines(final int page) {
		ApiRequestTask task = new ApiRequestTask(null,
				BrandRequests.magaList(page), new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						loadingBg.setVisibility(View.GONE);

						// The footer is reset on every outcome: a footer pull may ask for page 1
						// again when the first load failed. Resetting a hidden footer changes
						// nothing.
						listView.resetFooter();
						MagazineListBean listBean = (MagazineListBean) result;

						// A null bean or an empty data list leaves the items, the page counter and
						// the stored browsing time unchanged.
						if (listBean != null
								&& listBean.getMagalist3().getData().size() > 0) {
							if (page == 1) {
								items.clear();
							}
							// The browsing time is stored in whole seconds, rounded: 12,345,678 ms
							// becomes 12,346.
							long curTime = Math.round(System
									.currentTimeMillis() / 1000.0d);
							userAccount.setLastBrowsingMagazineTime(""
									+ curTime);
							items.addAll(listBean.getMagalist3().getData());
							adapter.notifyDataSetChanged();
							// Advances the outer field, not the callback's copy, so the next
							// onRefresh asks for the following page.
							MagazineFragment.this.page++;
						}
					}

					@Override
					public void onError(int status, String message) {
						// Errors only hide the loading layer and reset the footer; items and page
						// stay as they were, so a retry repeats the same page.
						loadingBg.setVisibility(View.GONE);

						listView.resetFooter();
					}

					@Override
					public void onFailure() {
						loadingBg.setVisibility(View.GONE);

						listView.resetFooter();
					}
				}, MagazineListBean.class);
		task.load();
	}

	/**
	 * 用于存储图文列表，方便显示再利用
	 * 
	 */
	final class MagazineAdapter extends BaseAdapter {

		/**
		 * Taken from the fragment's activity when the adapter is constructed in onCreateView.
		 */
		private LayoutInflater inflater = LayoutInflater
				.from(getActivity());
		List<MagazineListItemBean> items;

		public MagazineAdapter(List<MagazineListItemBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Reports 0 rows when the list is null or empty.
			return items != null && items.size() > 0 ? items.size() : 0;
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
			// A fresh holder is allocated on every call, but for a recycled row it is replaced by
			// the one stored in the row's tag.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.magazine_listview_item,
						null);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.magazine_item_layout);
				viewHolder.coverImage = (ImageView) convertView
						.findViewById(R.id.magazine_listitem_image);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.magazine_item_title);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.magazine_item_content);
				viewHolder.likeText = (TextView) convertView
						.findViewById(R.id.magazine_item_like_count);
				viewHolder.brandText = (TextView) convertView
						.findViewById(R.id.magazine_item_brandname);
				viewHolder.topSpace = (TextView) convertView
						.findViewById(R.id.topSpace);
				viewHolder.visitText = (TextView) convertView
						.findViewById(R.id.magazine_item_visit_count);

				// The card is the screen width less 28 dp, with height 0.616 of that width. For
				// example, a screenWidth of 1080 at density 3 gives 1080 − 84 = 996 wide and 996 ×
				// 0.616 = 613.5, which rounds to 614 high.
				ViewGroup.LayoutParams layLP = viewHolder.itemLayout
						.getLayoutParams();
				layLP.width = Math.round(screenWidth - density * 28);
				layLP.height = Math.round((screenWidth - density * 28)
						* (0.616f));
				viewHolder.itemLayout.setLayoutParams(layLP);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 图片复用需要清除原来持有的图片，避免随机显示的情况。
			viewHolder.coverImage.setImageDrawable(null);
			// 需要先获取容器的宽度和高度，以供缩略图的大小使用
			int imgWidth = Math.round(screenWidth - density * 28);
			int imgHeight = Math.round((screenWidth - density * 28)
					* (0.616f));

			// Positions at or beyond the list size keep the recycled view with its cover cleared
			// and their texts unchanged.
			if (items != null && items.size() > position) {

				// Only the first row shows the top spacer; every other row hides it, because a
				// recycled first-row view may carry it as visible.
				if (position == 0) {
					viewHolder.topSpace.setVisibility(View.VISIBLE);
				} else {
					viewHolder.topSpace.setVisibility(View.GONE);
				}

				// 文章标题
				String title = items.get(position).getTitle();
				// 标题也可能是这个字段
				String picTitle = items.get(position).getPic_title();
				String subject = items.get(position).getSubject();
				subject = "品牌：" + subject;
				// 简介
				String contentText = items.get(position).getPic_summary();
				String coverImageUrl = items.get(position).getPic_cover();
				String favors = items.get(position).getFavors();
				String visits = items.get(position).getVists();

				// When the title is null, the picture title is shown instead.
				if (title != null) {
					viewHolder.titleText.setText(title);
				} else {
					viewHolder.titleText.setText(picTitle);
				}

				viewHolder.contentText.setText(contentText);
				viewHolder.brandText.setText(subject);
				viewHolder.likeText.setText(favors);
				viewHolder.visitText.setText(visits);

				// 封面图片URL
				String coverThumbUrl = UrlConfig.thumbUrl + coverImageUrl
						+ "&w=" + imgWidth + "&h=" + imgHeight;
				// The thumbnail URL appends the computed size to the base and cover path. With the
				// example above, it ends in "&w=996&h=614".
				imageLoader.display(coverThumbUrl, viewHolder.coverImage, -1);
			}
			return convertView;
		}
	}

	final class ViewHolder {
		private ImageView coverImage;
		private LinearLayout itemLayout;
		private TextView titleText;
		private TextView contentText;
		private TextView likeText;
		private TextView brandText;
		private TextView visitText;
		private TextView topSpace;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the loaded item count are ignored.
		if (items.size() > position) {
			// Each valid tap logs a click event and an analytics event carrying the entry id, then
			// starts the detail activity with that id under "id".
			new EventLogTask("2", "homepage",
					"click_magazine", System.currentTimeMillis() + "",
					items.get(position).getId()).start();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("magazineID", items.get(position).getId());
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "new_magazine_item", params);
			Intent intent = new Intent(getActivity(), MagazineItemActivity.class);
			intent.putExtra("id", items.get(position).getId());
			startActivity(intent);
		}
	}

	@Override
	public final void onRefresh() {
		// Requests the counter's current page: the next unseen page after a success, or the same
		// page again after a failure or an empty result.
		loadMagazines(page);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling and then nulling lets onResume build a new loader if the fragment is resumed
		// again.
		if (imageLoader != null) {
			imageLoader.recycle();
		}
		imageLoader = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		// A loader is only created when none exists, so repeated resumes keep the same instance.
		if (imageLoader == null) {
			imageLoader = new ImageLoader3(getActivity());
		}
	}
}
