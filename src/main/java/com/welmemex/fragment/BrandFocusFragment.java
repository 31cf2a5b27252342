/*
 * Shows the brands the signed-in user follows and lets them unfollow one after a confirm dialog.
 * onCreate builds a follow-list ApiRequestTask and stores it with setTask. onCreateView registers
 * with ListenerHub and ObserverRegistry and, unless the application type is "0", starts that task.
 * Each result either installs a BrandFollowAdapter over the returned model or shows the empty
 * layout. Later refreshes all go through loadFollowList: onEvent from ListenerHub, onChanged from
 * ObserverRegistry, and onActivityResult. unfollowBrand notifies the registry after the server
 * answers, which calls back into onChanged here and reloads the list.
 */
package com.welmemex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.BrandActivity;
import com.welmemex.ListenerHub;
import com.welmemex.LoginActivity;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.ObserverRegistry;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandFollowListModel;
import com.welmemex.loopj.http.dao.BrandFollowModel;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.view.CustomDialog;
import com.welmemex.view.FixedListButton;

public class BrandFocusFragment extends BaseFragment implements
		ObserverRegistry.Observer, ListenerHub.Listener {
	public static final String TAG = BrandFocusFragment.class.getSimpleName();
	public static final Uri FOCUS_URI = new Uri.Builder().scheme("settings")
			.authority("focus").build();
	private RelativeLayout emptyLayout;
	ListView brandList;
	BrandFollowAdapter brandAdapter;
	/**
	 * Latest follow-list model. Row clicks and the delete buttons of every adapter read their
	 * brand id and name from this field, so it must describe the same rows as the adapter
	 * currently set on brandList.
	 */
	private BrandFollowListModel followList;
	ImageLoader3 imageLoader;
	private TextView notLoginText;
	private ImageView loginButton;
	/**
	 * Id of the last brand row tapped; set in the item click handler just before it starts
	 * BrandActivity.
	 */
	private String brandId;
	private ImageView notLoginIcon;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Registration failures are only printed; onDestroy undoes both registrations, so these
		// two calls must stay paired with it.
		try {
			ListenerHub.getInstance().addListener(this);
			ObserverRegistry.getInstance().register(this);
		} catch (Exception ex) {
			System.err.println("register error:" + ex);
		}

		View view = inflater.inflate(R.layout.fragment_brand_focus,
				null);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.f_br_follownotlog);
		notLoginIcon = (ImageView) view.findViewById(R.id.not_login);
		notLoginText = (TextView) view.findViewById(R.id.not_login_text);
		loginButton = (ImageView) view.findViewById(R.id.f_br_follow_art);
		// A type of "0" shows the login toast and the empty layout, and the task is not started;
		// any other value hides the empty layout and loads the list.
		if (YiMShowApplication.getType().equals("0")) {
			ToastUtils.showToast(getActivity(), "You must be login!");
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			// The task was stored by onCreate through setTask, and fragment onCreate runs before
			// onCreateView, so it is normally present here.
			if (isLoadable() && getTask() != null) {
				getTask().load();
			}
		}
		brandList = (ListView) view.findViewById(R.id.brandlist);

		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records an "enter" event for the focus_brand screen with the current time in
		// milliseconds as a string.
		new EventLogTask("1", "focus_brand", "enter", System.currentTimeMillis() + "", "").start();
		imageLoader = new ImageLoader3(getActivity());

		RequestParams params = BrandRequests.brandFollowList("json");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				try {
					
					followList = (BrandFollowListModel) data;
					followList.getBrandFollowList().getData().toString();

					brandAdapter = new BrandFollowAdapter(followList);

					brandList.setAdapter(brandAdapter);
					brandAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();

					emptyLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未关注任何品牌");
					loginButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int code, String message) {
				try {
					
					emptyLayout.setVisibility(View.VISIBLE);
					loginButton.setVisibility(View.GONE);
					notLoginText.setText("暂未关注任何品牌");

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure() {
				
				// Unlike onError, the empty-layout text is left as inflated; only the login button
				// is hidden.
				emptyLayout.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback,
				BrandFollowListModel.class);
		// Hands the task to the base fragment, so that onCreateView can start it through getTask.
		setTask(task);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			ListenerHub.getInstance().removeListener(this);
			ObserverRegistry.getInstance().unregister(this);
		} catch (Exception ex) {
			System.err.println("unregister error:" + ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached here because loginButton and brandList are only assigned in
		// onCreateView, which runs before onActivityCreated.
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		brandList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// The list has no header views, so the row position is also the index into the
					// model's data list; for example, the third row, position 2, reads
					// data.get(2).
					brandId = followList.getBrandFollowList().getData()
							.get(arg2).getBrandid();
					new EventLogTask("2", "focus_brand", "brandlist", System.currentTimeMillis() + "",
							brandId).start();
					Intent intent = new Intent(getActivity(),
							BrandActivity.class);
					intent.putExtra("brandid", brandId);
					intent.putExtra("name", followList.getBrandFollowList().getData()
							.get(arg2).getName());
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * ListenerHub callback. It re-reads the application type: "0" shows the login prompt and hides
	 * the list, and any other value shows the list and reloads it.
	 */
	@Override
	public void onEvent() {
		try {
			if (YiMShowApplication.getType().equals("0")) {
				emptyLayout.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				notLoginText.setText("您未登录");
				brandList.setVisibility(View.GONE);

			} else {
				emptyLayout.setVisibility(View.GONE);
				brandList.setVisibility(View.VISIBLE);
				loadFollowList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call builds and starts its own task instead of using setTask, so the task held by the
	 * base fragment stays the one from onCreate.
	 */
	private void loadFollowList() {
		emptyLayout.setVisibility(View.GONE);
		RequestParams params = BrandRequests.brandFollowList("json");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object data) {

				try {
					followList = (BrandFollowListModel) data;
					// Throws, as on the first load, when the data list is missing.
					followList.getBrandFollowList().getData().toString();

					brandAdapter = new BrandFollowAdapter(followList);
					brandList.setAdapter(brandAdapter);
					brandAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "No Data!");
					emptyLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未关注任何品牌");
					loginButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int code, String message) {
				try {
					
					// Clearing the model and setting an adapter over null leaves the list with
					// zero rows, because getCount catches the failure and returns 0.
					followList = null;
					brandAdapter = new BrandFollowAdapter(followList);
					brandList.setAdapter(brandAdapter);
					brandAdapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未关注任何品牌");
					loginButton.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "No Data!");
				}

			}

			@Override
			public void onFailure() {
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback,
				BrandFollowListModel.class);
		task.load();
	}

	protected final void unfollowBrand(final String bid) {

		// The brand id bid goes into a brandFollow request. The reply's data field is read as an
		// integer status.
		RequestParams params = BrandRequests.brandFollow(bid, "json");
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object data) {

				try {
					final BrandFollowModel follow = (BrandFollowModel) data;

					// A non-numeric status throws NumberFormatException, which the catch below
					// prints, and the observers are then not notified. Statuses 1 and 2 both toast
					// the server's errdes text; any other number shows no toast.
					switch (Integer.parseInt(follow.getBrandFollow().getData())) {
					case 1:
						ToastUtils.showToast(getActivity(), follow
								.getBrandFollow().getErrdes());
						break;
					case 2:
						ToastUtils.showToast(getActivity(), follow
								.getBrandFollow().getErrdes());
						break;
					}

					// Every registered observer is told, and this fragment is one of them, so its
					// onChanged reloads the follow list.
					ObserverRegistry.getInstance().notifyObservers();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onFailure() {
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback,
				BrandFollowModel.class);
		task.load();
	}

	@Override
	public final void onChanged() {
		try {
			loadFollowList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 returning RESULT_OK reloads the list; other results are ignored.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				loadFollowList();
			}

		}
	}

	/**
	 * Keeps its own reference to the model it was built with. A null model is allowed and gives an
	 * empty list.
	 */
	private final class BrandFollowAdapter extends BaseAdapter {

		private BrandFollowListModel followList;

		public BrandFollowAdapter(BrandFollowListModel followList) {
			super();
			this.followList = followList;
		}

		@Override
		public int getCount() {
			// A null model or data list makes the chain throw; the exception is caught and the
			// count stays 0.
			int count = 0;
			try {
				count = followList.getBrandFollowList().getData().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position, not the brand entry; callers that need the brand read
			// the model directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrandViewHolder holder = null;
			// Row views are inflated once and then reused. Their child views are cached in a
			// BrandViewHolder stored as the view tag.
			if (convertView == null) {
				holder = new BrandViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.brand_item, null);
				holder.brandLogo = (ImageView) convertView
						.findViewById(R.id.brand);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.brandtext);
				holder.fansCount = (TextView) convertView
						.findViewById(R.id.fans);
				holder.deleteButton = (FixedListButton) convertView
						.findViewById(R.id.delete);

				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}

			try {

				// Shows name and cname separated by a space, so "Foo" and "Bar" become "Foo Bar".
				// String.valueOf turns a null name into the text "null".
				holder.brandName.setText(new StringBuilder(String
						.valueOf(followList.getBrandFollowList().getData()
								.get(position).getName())).append(" ")
						.append(followList.getBrandFollowList().getData()
								.get(position).getCname()).toString());

				// The logo address is UrlConfig.thumbPicUrl followed directly by the entry's
				// androidlogo path, with nothing added between them.
				String logoUrl = new StringBuilder(String
						.valueOf(UrlConfig.thumbPicUrl)).append(
						followList.getBrandFollowList().getData().get(position)
								.getAndroidlogo()).toString();
				imageLoader.display(logoUrl, holder.brandLogo, 0);

				// The follower count is followed by the fans label, so a follow value of 120 shows
				// as "120粉丝".
				holder.fansCount.setText(new StringBuilder(String
						.valueOf(followList.getBrandFollowList().getData()
								.get(position).getFollow())).append("粉丝")
						.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The id is captured per binding, so the dialog below unfollows the brand of this row.
			final String itemBrandId = BrandFocusFragment.this.followList
					.getBrandFollowList().getData()
					.get(position).getBrandid();
			// The listener is replaced on every bind, so a recycled row never keeps the brand id
			// of the row it showed before.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("确实要取消关注吗?");
					builder.setCancelButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.setConfirmButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends the unfollow request and then closes the dialog; the
									// list refreshes later through the observer callback.
									unfollowBrand(itemBrandId);
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the four child views of one inflated brand_item row, so lookups by id happen only once
	 * per row view.
	 */
	static final class BrandViewHolder {

		public ImageView brandLogo;

		public TextView brandName;

		public TextView fansCount;

		public FixedListButton deleteButton;
	}

}
