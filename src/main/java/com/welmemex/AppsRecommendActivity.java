/*
 * Shows a screen of recommended apps: a swiping gallery of featured apps with a row of indicator
 * dots under it, and a paged list of apps, each with a download button. onCreate wires up the
 * views and sends one request whose result fills both appShowList (gallery and dots) and appList
 * (list). Later pages are appended by onRefresh when the user pulls past the end of the list. Each
 * row's button state comes from the application-wide downloadingAppIds and activeList. A broadcast
 * receiver redraws the list whenever a download reports progress, success or failure.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.app.AppsLoadService;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.AppsRecommendBean;
import com.welmemex.loopj.http.dao.AppsRecommendBeanItem;
import com.welmemex.loopj.http.dao.AppsRecommendListBean;
import com.welmemex.loopj.http.dao.AppsloadRecordBean;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader2;
import com.welmemex.view.MyGallery;
import com.welmemex.view.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsRecommendActivity extends Activity implements RefreshListView.OnRefreshListener{
	
	MyGallery gallery;
	GridView recommendGrid;
	RefreshListView listView;
	
	BrandGalleryAdapter brandAdapter;
	IndicatorAdapter gridAdapter;
	AppListAdapter listAdapter;
	
	YiMShowApplication app;
	ImageLoader2 imageLoader;
	
	AnimationDrawable loadingAnimation;
	RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	private RelativeLayout listContainer;
	
	private AppsBroadcastReceiver receiver;
	private IntentFilter receiverFilter;
	
	/**
	 * Screen metrics cached in onCreate. The adapters read them to size image requests and views,
	 * so they must be set before any adapter builds a row.
	 */
	float density = 0;
	int screenWidth = 0;
	int galleryHeight = 0; 
	
	/**
	 * Two dot drawables for the indicator grid. getView shows index 1 for the selected gallery
	 * position and index 0 for every other position.
	 */
	private Integer[] nodeIcons = {R.drawable.node01,R.drawable.node02};
	int selectedPosition= 0 ;
	
	/**
	 * The adapters hold these exact list objects rather than copies. The callbacks therefore clear
	 * and refill them in place and then call notify, so the adapters never need replacing.
	 */
	ArrayList<AppsRecommendBean.appLinkShow.data> appShowList = new ArrayList<AppsRecommendBean.appLinkShow.data>();
	ArrayList<AppsRecommendBeanItem.data> appList = new ArrayList<AppsRecommendBeanItem.data>();
	/**
	 * Updated on every scroll event. The broadcast receiver uses it to restore the scroll position
	 * after a redraw.
	 */
	int firstVisibleItem = 0 ;
	
	/**
	 * Next page to ask for. The first request in onCreate raises it from 1 to 2, so the first
	 * load-more in onRefresh asks appLinkList for page 2.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_recommended);
		
		// Logs entry to this screen, with the current time in milliseconds as a string, on a
		// separate EventLogTask.
		EventLogTask task = new EventLogTask("1", "recommend_apply", "enter", System.currentTimeMillis()+"", "");
		task.setPriority(1);
		task.start();
		
		imageLoader = new ImageLoader2(this);
		app = (YiMShowApplication) this.getApplication();
		// Registers this activity in the application's activityStack. onDestroy removes it again.
		app.activityStack.add(this);
		
		density = AppUtils.getDensity(this);
		screenWidth = (int) AppUtils.getScreenWidth(this);
		// Gallery height is 5/12 of the screen width, e.g. a 1080 px wide screen gives
		// round(450.0) = 450 px. The same value sizes the gallery images requested in
		// BrandGalleryAdapter.
		galleryHeight = Math.round(screenWidth*5/12.0f);
		
		gallery = (MyGallery) findViewById(R.id.app_recommend_gallery);
		recommendGrid = (GridView) findViewById(R.id.app_recommend_gridview);
		listView = (RefreshListView) findViewById(R.id.apps_recommend_list);
		
		listContainer = (RelativeLayout) findViewById(R.id.apps_recommend_rl);
		loadingLayout = (RelativeLayout) findViewById(R.id.apps_recommend_loading_bg);
		loadingIcon = (ImageView) findViewById(R.id.load_iv);
		// The loading spinner is an AnimationDrawable set as a background. It is only started in
		// onWindowFocusChanged, once the view is attached to a window.
		loadingIcon.setBackgroundResource(R.anim.load_anim);
		loadingAnimation =(AnimationDrawable) loadingIcon.getBackground();
		loadingLayout.setVisibility(View.VISIBLE);
		
		
		
		// Gives the container the computed gallery height so the banner keeps its 12:5 ratio on
		// any screen width.
		ViewGroup.LayoutParams params = listContainer.getLayoutParams();
		params.height = galleryHeight;
		listContainer.setLayoutParams(params);
		
		listAdapter = new AppListAdapter(appList);
		listView.setAdapter(listAdapter);
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Ignores positions beyond the loaded data, so a tap that maps past appList does
				// not throw.
				if(appList.size() > arg2){
					Intent intent = new Intent(AppsRecommendActivity.this, AppsRecommendItemActivity.class);
					intent.putExtra("id", appList.get(arg2).getId());
					AppsRecommendActivity.this.startActivity(intent);
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int visibleItemCount, int totalItemCount) {
				firstVisibleItem = arg1;
				
				// loading more is only possible once the last item is visible
				if(arg1+ visibleItemCount == totalItemCount){
					listView.setLoadEnabled(true);
				}else{
					listView.setLoadEnabled(false);
				}
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(appShowList.size() > arg2){
					Intent intent = new Intent(AppsRecommendActivity.this, AppsRecommendItemActivity.class);
					intent.putExtra("id", appShowList.get(arg2).getId());
					AppsRecommendActivity.this.startActivity(intent);
				}
			}
			
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Records the centred gallery item. Invalidating the indicator adapter rebuilds
				// every dot, so exactly one dot shows the selected image.
				selectedPosition = arg2;
				
				if(gridAdapter != null){
					gridAdapter.notifyDataSetInvalidated();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		receiver = new AppsBroadcastReceiver();
		receiverFilter = new IntentFilter();
		// These three actions are what the download service broadcasts. All three lead to the same
		// list refresh in AppsBroadcastReceiver.
		receiverFilter.addAction("APP_LOAD_SUCESESS");
		receiverFilter.addAction("APP_LOADING_NOW");
		receiverFilter.addAction("APP_LOAD_ERROR");
		registerReceiver(receiver, receiverFilter);
		
		// Initial load of both the featured items and the first page of the list. On error or
		// failure the loading overlay is hidden and both lists stay empty.
		new ApiRequestTask(null, BrandRequests.appLinkShow(),
				new ResultCallback() {

					@Override
					public void onError(int errcode, String errdesc) {
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onFailure() {
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Object data) {
						loadingAnimation.stop();
						loadingLayout.setVisibility(View.GONE);
						AppsRecommendBean appBean = (AppsRecommendBean) data;
						// Clears before refilling so a repeated success does not duplicate entries
						// in the lists the adapters share.
						if(appBean != null ){
							
							if(appShowList.size() >0){
								appShowList.clear();
							}
							
							if(appList.size() >0){
								appList.clear();
							}
							appShowList.addAll(appBean.getAppLinkShow().getData());
							appList.addAll(appBean.getAppLinkList().getData());
							int pointSize = appShowList.size();
							// One grid column per gallery item, so each dot sits in its own cell.
							recommendGrid.setNumColumns(pointSize);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recommendGrid.getLayoutParams();
							// one indicator dot per gallery item, with gaps between them
							int padding = Math.round(density*8*pointSize);
							int leftMargin = Math.round(density*8*(pointSize-1));
							params.width = padding+leftMargin;
							params.bottomMargin = Math.round(10*density);
							recommendGrid.setLayoutParams(params);
							
							// The indicator and gallery adapters are only created here, after the
							// data arrives. Until then gridAdapter is null, which is why the
							// selection listener checks it.
							gridAdapter = new IndicatorAdapter(AppsRecommendActivity.this);
							recommendGrid.setAdapter(gridAdapter);
							brandAdapter = new BrandGalleryAdapter(appShowList);
							gallery.setAdapter(brandAdapter);
							
							listAdapter.notifyDataSetChanged();
							
							// Moves past the page this response already delivered, so onRefresh
							// continues with the next one.
							pageIndex++ ;
							
						}
						
					}
				}, AppsRecommendBean.class).load();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, gaining or losing, and restarts the loading animation each
		// time.
		loadingAnimation.start();
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each cleanup step runs inside one try, so an exception from an earlier step is printed
		// and skips the steps after it.
		try {
			
			unregisterReceiver(receiver);
			app.activityStack.remove(this);
			imageLoader.recycleBitmaps();
			imageLoader = null;
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the gallery image view so a recycled gallery cell can be rebound without calling
	 * findViewById again.
	 */
	public static final class BrandViewHolder{
		
		public ImageView iconView;
		
	}
	
	final class BrandGalleryAdapter extends BaseAdapter{
		
		
		List<AppsRecommendBean.appLinkShow.data> items;
		
		public BrandGalleryAdapter(
				ArrayList<AppsRecommendBean.appLinkShow.data> arrayList) {
			items = arrayList;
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
			
			// On a recycled view, the new holder is replaced by the one stored in the view's tag.
			BrandViewHolder holder = new BrandViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_brand_item, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.brandimage);
				convertView.setTag(holder);
			}else{
				holder = (BrandViewHolder) convertView.getTag();
			}
			// Asks the thumbnail service for an image sized to the full screen width by
			// galleryHeight, the same size the container was given in onCreate.
			String imgUrl = UrlConfig.thumbPicUrl+items.get(position).getPic()+"&w="+screenWidth+"&h="+galleryHeight+"&c=1";
			imageLoader.displayImage(imgUrl, holder.iconView);
			return convertView;
		}
		
	}
	
   final class IndicatorAdapter extends BaseAdapter {
		private Context context;
		
		public IndicatorAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Counts dots from appShowList, so there is always one dot per gallery item.
		 */
		public int getCount() {
			int count = 0; 
			try {
				count = appShowList.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}

		public Object getItem(int position) {
			int index = position == selectedPosition?0:1;
			return nodeIcons[index];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView on every call instead of reusing convertView. The dot image
			// therefore always follows the current selectedPosition.
			ImageView imageView = new ImageView(context);
			imageView
					.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		
			if (position == selectedPosition) {
				imageView.setImageResource(nodeIcons[1]);
			} else {
				imageView.setImageResource(nodeIcons[0]);
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return imageView;
		}
	}  
   
   /**
    * Caches the four child views of one list row.
    */
   final class AppListViewHolder{
	   private TextView downloadButton;
	   private TextView infoView;
	   private TextView nameView;
	   private ImageView iconView;
   }
   
   final class AppListAdapter extends BaseAdapter{
	   
	   ArrayList<AppsRecommendBeanItem.data> items;
	   
	   public AppListAdapter(ArrayList<AppsRecommendBeanItem.data> items) {
		   this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppListViewHolder holder = new AppListViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(AppsRecommendActivity.this).inflate(R.layout.apps_lists_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.apps_list_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.apps_list_item_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.apps_list_item_info);
			holder.downloadButton = (TextView) convertView.findViewById(R.id.apps_list_item_load);
			
			convertView.setTag(holder);
		}else{
			holder = (AppListViewHolder) convertView.getTag();
		}
		
		// Icon request size is 50 dp in pixels, e.g. density 3 gives 150 × 150.
		int imageWidth = Math.round(50*density);
		
	 	if(items.size() > 0){
	 		String icon = UrlConfig.thumbPicUrl+items.get(position).getIcon()+"&w="+imageWidth+"&h="+imageWidth+"&c=1";
	 		final String name = items.get(position).getName();
	 		String title = items.get(position).getTitle();
	 		final String downUrl = items.get(position).getDownurl();
	 		
	 		final String pId = items.get(position).getId();
	 		
	 		imageLoader.displayImage(icon, holder.iconView);
	 		
	 		holder.nameView.setText(name);
	 		holder.infoView.setText(title);
	 		
	 		// Button state follows a fixed priority: an id in downloadingAppIds shows the
	 		// in-progress state, otherwise an id in activeList shows the open-installer state,
	 		// otherwise the download state. Every branch replaces the click listener, so a
	 		// recycled row never keeps the previous row's action.
	 		boolean isLoading = false;
	 		boolean isInstalled = false;
	 		
	 		if (YiMShowApplication.downloadingAppIds.size() > 0) {
				for (int i = 0; i < YiMShowApplication.downloadingAppIds.size(); i++) {
					if (pId.equals(YiMShowApplication.downloadingAppIds.get(i))) {
						isLoading = true;
						break;
					}
				}
			}
	 		
	 		if (YiMShowApplication.activeList.size() > 0) {
	 			for (int i = 0; i < YiMShowApplication.activeList.size(); i++) {
	 				if (pId.equals(YiMShowApplication.activeList.get(i))) {
	 					isInstalled = true;
	 				} 
	 			}
	 		} else {
	 			isInstalled = false;
	 		}
	 		
	 		if(isLoading){
	 			holder.downloadButton.setText("下载中");
		 		holder.downloadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
		 		holder.downloadButton.setTextColor(Color.parseColor("#7d7d7d"));
		 		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(AppsRecommendActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
					}
		 		});
	 		}else if(isInstalled){
		 		holder.downloadButton.setText("安装");
		 		holder.downloadButton.setTextColor(Color.parseColor("#ffffff"));
		 		holder.downloadButton.setBackgroundResource(R.drawable.apps_recommend_open_bg);
		 		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
		 			
					@Override
					public void onClick(View v) {
						try {
							// open the downloaded apk with the package installer
							String root = Environment.getExternalStorageDirectory()+"/YImeishow/apkload/";
							String apkPath = root + pId+".apk";
								File apkFile = new File(apkPath);
								// Compares canonical paths and returns without launching if the
								// resolved file lies outside the download folder, for example when
								// the id contains "../".
								String rootPath = new File(root).getCanonicalPath() + File.separator;
								if(!apkFile.getCanonicalPath().startsWith(rootPath)){
									return;
								}
								
								Intent intent;
								intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// The package-archive MIME type on a file URI makes ACTION_VIEW
								// open the system package installer. FLAG_ACTIVITY_NEW_TASK starts
								// it as its own task.
								intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
								startActivity(intent);
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	 		}else{
		 		holder.downloadButton.setText("下载");
		 		holder.downloadButton.setTextColor(Color.parseColor("#7d7d7d"));
		 		holder.downloadButton.setBackgroundResource(R.drawable.apps_recommend_load_bg);
		 		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a connection, only a toast is shown and no download is started.
						if(AppUtils.isNetworkConnected(AppsRecommendActivity.this)){
							// Sends a count request for this id before starting the download. The
							// service is started right away and does not wait for this response.
							ApiRequestTask recordRequest = new ApiRequestTask(null, BrandRequests.appLinkCount(pId), new ResultCallback() {
								
								@Override
								public void onError(int errcode, String errdesc) {
									
								}
								
								@Override
								public void onFailure() {
									
								}
								
								@Override
								public void onSuccess(Object data) {
									AppsloadRecordBean record = (AppsloadRecordBean) data;
									if(record != null){
										String errcode = record.getAppLinkCount().getErrcode();
										if(errcode.equals("0")){
											
										}
									}
								}
							}, AppsloadRecordBean.class);
							recordRequest.load();
							
							// Hands id, url and name to AppsLoadService, which runs the actual
							// download.
							Intent intent = new Intent(AppsRecommendActivity.this, AppsLoadService.class);
							intent.putExtra("id", pId);
							intent.putExtra("url", downUrl);
							intent.putExtra("name", name);
							AppsRecommendActivity.this.startService(intent);
						}else{
							Toast.makeText(AppsRecommendActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
						}
					}
				});
	   		}
	 	}
		return convertView;
	}
	   
   }

	@Override
	public void onRefresh() {
		new ApiRequestTask(null, BrandRequests.appLinkList(pageIndex),
				new ResultCallback() {

					@Override
					public void onError(int errcode, String errdesc) {
						listView.resetFooter();
						// An error code of -1 is treated as the end of the data and shown to the
						// user as a toast.
						if(errcode == -1){
							Toast.makeText(AppsRecommendActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure() {
						listView.resetFooter();
					}

					@Override
					public void onSuccess(Object data) {
						listView.resetFooter();
						AppsRecommendListBean appBean = (AppsRecommendListBean) data;
						if (appBean != null) {
							if (appBean.getAppLinkList().getData().size() > 0) {
								// Keeps the old size so the list can scroll to the first newly
								// appended row. pageIndex only advances when the page is
								// non-empty, so an empty page is asked for again on the next pull.
								int index = appList.size();
								appList.addAll(appBean.getAppLinkList()
										.getData());
								listView.setSelection(index);
								listAdapter.notifyDataSetChanged();
								pageIndex++;
							}
						}
					}
				}, AppsRecommendListBean.class).load();
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy. Each broadcast re-runs getView for the
	 * visible rows, which re-reads the download and active id lists and updates the buttons.
	 */
	private final class  AppsBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if("APP_LOAD_SUCESESS".equals(arg1.getAction())){
				if(listAdapter != null){
					// Re-selects the row tracked by onScroll before notifying, so the refresh
					// keeps the user's place in the list.
					listView.setSelection(firstVisibleItem);
					listAdapter.notifyDataSetChanged();
				}
			}else if("APP_LOADING_NOW".equals(arg1.getAction())){
				
				if(listAdapter != null){
					listView.setSelection(firstVisibleItem);
					listAdapter.notifyDataSetChanged();
				}
			}else if("APP_LOAD_ERROR".equals(arg1.getAction())){
				if(listAdapter != null){
					listView.setSelection(firstVisibleItem);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	
}
