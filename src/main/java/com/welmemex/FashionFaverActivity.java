/*
 * Shows the logged-in user's fashion favourites as a paged list with pull-down reload, pull-up
 * paging and long-press delete. LoadFavorTask and LoadMoreTask fetch a page into favorResponse on
 * a background thread. The first path sends a message to the handler, which copies the items into
 * parallel lists; the second copies them directly. FavorAdapter then reads those lists. The busy
 * flag and the static page counter are shared by all three tasks and the refresh callbacks. The
 * app-wide login type decides whether anything loads, both at creation and when UpdateReceiver
 * hears of a user change.
 */
package com.welmemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.model.FashionItem;
import com.welmemex.model.FavorListResponse;
import com.welmemex.model.StatusInfo;
import com.welmemex.parser.FashionListParser;
import com.welmemex.parser.ResultParser;
import com.welmemex.result.ResultCode;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ToastUtils;
import com.welmemex.widget.PullToRefreshView;
import com.welmemex.widget.PullToRefreshView.OnFooterRefreshListener;
import com.welmemex.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * 时尚收藏界面
 *
 */
public class FashionFaverActivity extends FashionBasePagerActivity implements OnHeaderRefreshListener, OnFooterRefreshListener {
	
    /**
     * Public and static, so every instance shares it; only loadFavorList and onHeaderRefresh write
     * it here, setting it to 0, and LoadFavorTask.onCancelled hides the loading layer only when it
     * is 1.
     */
    public static int refreshFlag = 0;//判断是否刷新标志
    private AsyncTask<String, Void, ResultCode> currentTask; 
    /**
     * Static, so the value outlives one activity instance; both load tasks send it as the "page"
     * query parameter, and a full reload resets it to 1.
     */
    private static int page = 1;//当前页中的页码数
    /**
     * Sent as the "top" parameter, so each request asks for 20 items.
     */
    private static int pageSize = 20;//页码大小
    private PullToRefreshView pullToRefreshView;//提前下拉刷新类对象
    ListView listView;//收藏列表
    Handler handler;//用于向主线程传递消息（消息队列）的有用功能
    FavorListResponse favorResponse;//栏目json解析后的栏目对象
    FavorAdapter adapter;//适配器成员变量
    int itemCount = 0;//收藏数量
    UpdateReceiver updateReceiver;//广播更新成员变量
    YiMShowApplication app;//对应于AndroidMainfest的application
    /**
     * Set from the long-pressed row just before DeleteFavorTask starts, and read by that task's
     * background request.
     */
    private String favorId;//表示栏目的ID 
    RelativeLayout loadingLayout;//表示加载动画界面的相对布局
    ImageView loadingImage;//进度加载动画
    AnimationDrawable loadingAnimation;//动画容器
    private RelativeLayout emptyLayout;//空数据的相对布局
    RelativeLayout headLeftLayout; //顶端栏目左边区域的相对布局
	private RelativeLayout contentLayout;//内容的相对布局
    /**
     * 0 means idle, 1 means a pull-driven load is running; the refresh callbacks set it, and the
     * load tasks clear it in onPostExecute and onCancelled.
     */
    private int busy = 0;
    /**
     * This list and the four after it are kept in step, so index i in each refers to the same
     * favourite; the list row position is used directly as that index.
     */
    ArrayList<FashionItem> favorItems = new ArrayList<FashionItem>();//时尚栏目数组
    ArrayList<String> articleIds = new ArrayList<String>();//栏目的ID
    ArrayList<String> articleNames = new ArrayList<String>();//栏目的名称
    ArrayList<String> articleFavors = new ArrayList<String>();//栏目收藏标志
    ArrayList<String> picUrls = new ArrayList<String>();//栏目图片的路径
	
    
    /**
     * The adapter is an inner class, so it needs this instance and is built here, before onCreate.
     */
    public FashionFaverActivity(){
	adapter = new FavorAdapter();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
	setContentView(R.layout.fashionfaver);//时尚收藏类对应的XML布局文件
	app = (YiMShowApplication) getApplication();
	// Registered in the application's activity stack here and removed again in onDestroy.
	app.activityStack.add(this);
	emptyLayout = (RelativeLayout) findViewById(R.id.nothing);
	loadingLayout = (RelativeLayout) findViewById(R.id.fashionfaver_loading_bg);
	updateReceiver = new UpdateReceiver();
	IntentFilter intentFilter=new IntentFilter();
	intentFilter.addAction("com.welmemex.service.userstate");
	// The receiver is unregistered in onDestroy, and it reacts only to this one action.
	registerReceiver(updateReceiver, intentFilter);
	com.umeng.analytics.MobclickAgent.onEvent(this, "Fashionlist"); // 用于友盟定义的统计页面
	headLeftLayout = (RelativeLayout) findViewById(R.id.head_left);
	contentLayout = (RelativeLayout) findViewById(R.id.fashion_faverlayout);
	loadingImage = (ImageView) findViewById(R.id.load_iv);
	loadingImage.setBackgroundResource(R.anim.load_anim);
	 
	//设置动画
	loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
	//判断是不是是否登陆，以及展示的界面
	if(YiMShowApplication.getType().equals("")||YiMShowApplication.getType().equals("0")){
		// A type of "" or "0" is treated as logged out everywhere in this class, and contentLayout
		// is visible only in that state.
		contentLayout.setVisibility(View.VISIBLE);
	}else{
		contentLayout.setVisibility(View.GONE);
	}
	pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_down_view);//定义提前刷新
	pullToRefreshView.setOnFooterRefreshListener(this);
	pullToRefreshView.setOnHeaderRefreshListener(this);
	headLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				finish();
			}
		});
		//进入登陆按钮的执行动作（启动登陆按钮界面顺序执行）
		((Button) findViewById(R.id.fashion_toplay_toplay_login)).setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(FashionFaverActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
	//Fashion收藏候选列表
	listView = (ListView) findViewById(R.id.list);
	// Lets onCreateContextMenu run on a long press of a row.
	registerForContextMenu(listView);//长按弹出删除菜单
	// 点击list内容项进入内容信息界面
	listView.setOnItemClickListener(new OnItemClickListener(){
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,int position, long id){
			//把收藏列表信息传递到下一个界面
		Intent intent = new Intent(FashionFaverActivity.this,FashionListInfoActivity.class);
		// The row position is passed rather than an article id, so the receiving screen must index
		// the four lists below with it.
		intent.putExtra("fashionid", position);
		intent.putExtra("comefrom", "FashionFaverActivity");
		intent.putStringArrayListExtra("articlefavor",articleFavors);
		intent.putStringArrayListExtra("artcileIdList",articleIds);
		intent.putStringArrayListExtra("artcileNameList",articleNames);
		intent.putStringArrayListExtra("picurl", picUrls);
		intent.putExtra("Type","1");
		startActivity(intent);
		  }
		});
	//定义消息处理句柄
	handler = new Handler()
	{
	    // Runs on the main thread after LoadFavorTask.onPostExecute sends either OK or
	    // NO_NEED_FRESH. The message content is not read. It appends whatever favorResponse holds
	    // to the lists, which onPostExecute has just replaced with empty ones, so each full load
	    // rebuilds the rows from scratch.
	    @Override
	    public final void handleMessage(Message message)
	    {
		try{
		ToastUtils.showToast(getApplicationContext(), "加载成功！");
		
	//获取fashionlists列表	
		 if(favorResponse.getItems() != null){
		     itemCount  = favorResponse.getItems().size();  //栏目数量
		 try{
			 for(int i = 0;i<itemCount;i++){
			     favorItems.add(favorResponse.getItems().get(i));
			     articleIds.add(favorResponse.getItems().get(i).getId());
			     articleNames.add(favorResponse.getItems().get(i).getTitle());
			     
			     // The picture URL falls back to the image path, so an item with picUrl null or ""
			     // and imagePath "a.jpg" adds "a.jpg" to picUrls.
			     if(favorResponse.getItems().get(i).getPicUrl()!=null&&!(favorResponse.getItems().get(i).getPicUrl()).equals("")){
				 picUrls.add(favorResponse.getItems().get(i).getPicUrl());
					}else{
					picUrls.add(favorResponse.getItems().get(i).getImagePath());
					}
					articleFavors.add("1");
			   }
		      }catch(Exception e){
			 e.printStackTrace();
			}
		    }
		     // The adapter is reattached on every load, and the following notify clears its view
		     // cache before the list redraws.
		     listView.setAdapter(adapter);//listView在界面界里，adaper在外面，xml布局文件（里面有布局，和布局之间的联系）
		     adapter.notifyDataSetChanged();
		}catch(Exception e){
		    e.printStackTrace();
		}
	    }
	};
	enabled = true;
	if (!enabled)//是登陆，或是登陆失败（返回执行到登陆界面）
		return;
	// When logged out, this only shows a toast. Otherwise it shows the header spinner, starts the
	// first-page load and hides contentLayout.
	if ((YiMShowApplication.getType().equals(""))||(YiMShowApplication.getType().equals("0"))) {//未登陆状态
		ToastUtils.showToast(getApplicationContext(), "您还没有登录");
		enabled = true;
	} else{
		pullToRefreshView.startHeaderRefresh();
		//页面开始加载数据
	    loadFavorList();
	    contentLayout.setVisibility(View.GONE);
	}
	}
    //定义一个异步任务加载收藏列表
    private void loadFavorList() {
	// Forces a reload to start from the first page and keeps the task in currentTask so onDestroy
	// can cancel it; busy is not touched here.
	refreshFlag = 0;
	page = 1;
	currentTask = new LoadFavorTask(this).execute(new String[0]);
		
    }
    
    //长按列表项时的菜单：1 删除，2 取消
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, view, menuInfo);
	// Item ids 1 and 2 are the values that onContextItemSelected switches on.
	menu.add(0, 1, 0, "删除收藏");
	menu.add(0, 2, 0, "取消");
    }

     //定义一个长按事件和删除正在收藏的方法
    @Override
    public boolean onContextItemSelected (MenuItem item) {
	boolean result = false;
	switch(item.getItemId()) {
	case 1:
	    //开始删除收藏
	    favorId = articleIds.get(((AdapterContextMenuInfo) item.getMenuInfo()).position);
	    new DeleteFavorTask(this).execute(new String[0]);
	// Case 1 falls through into case 2, so deleting and cancelling both return true to mark the
	// item as handled; any other id returns false.
	case 2:
	     result = true;
	     break;
	default:
	    break;
	}
	return result;
    }
    
    //退出时取消任务并注销广播
    @Override
    protected void onDestroy()
    {
	super.onDestroy();
	// Cancels only a task that is still live; the receiver is unregistered because onCreate always
	// registered it.
	if (currentTask != null && !currentTask.isCancelled())
	    currentTask.cancel(true);
	if(updateReceiver != null){
	    unregisterReceiver(updateReceiver);
	}
	app.activityStack.remove(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance()
    {
	// On a configuration change, any running load is cancelled, and the cancelled task object is
	// what gets handed back.
	if (currentTask != null && !currentTask.isCancelled())
	    currentTask.cancel(true);
	return currentTask;
    }




    @Override
    public void onWindowFocusChanged(boolean flag)
    {
	super.onWindowFocusChanged(flag);
    }

    @Override
    public void onResume()
    {
	super.onResume();
	com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
	super.onPause();
	com.umeng.analytics.MobclickAgent.onPause(this);
    }

  
    
    //上拉加载更多
    @Override
    public final void onFooterRefresh() {
	// Ignores a pull-up while another load runs and just closes the footer. Otherwise it moves to
	// the next page, so page 1 becomes 2, and LoadMoreTask requests that page.
	if(busy==0){
	    page = page + 1;
	    busy = 1;
	    new LoadMoreTask(this).execute(new String[0]);
	    }else{
		pullToRefreshView.stopFooterRefresh();
	    }
	
    }

    //下拉刷新调用方法
    @Override
    public final void onHeaderRefresh() {
	// Same busy guard as the footer. When idle, it resets refreshFlag and page to 1 and starts a
	// full reload stored in currentTask.
	if(busy==0){
	    adapter.notifyDataSetChanged();
	    busy = 1;
	    refreshFlag = 0;
	    page = 1;
	    currentTask = new LoadFavorTask(this).execute(new String[0]);
	       }else{
		pullToRefreshView.stopHeaderRefresh();
	    }
	
    }


/**
 * Deletes the favourite named by favorId on the server, then triggers a full reload on success;
 * the background result is a ResultCode or null.
 */
private final class DeleteFavorTask extends AsyncTask
{

    /**
     * Creates the task for the given activity.
     * 
     * @param activity
     *            the owning activity.
     */
    public DeleteFavorTask(FashionFaverActivity activity)
    {
	this.owner = activity;
    }

    private FashionFaverActivity owner;
    private Exception error;

    @Override
    protected final void onPreExecute()
    {
	// The loading overlay covers the list while the delete is in flight and is hidden again in
	// onPostExecute or onCancelled.
	owner.loadingAnimation.start();
	owner.loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
	return requestDelete();
    }

    /**
     * Requests the server to delete the favorite.
     * 
     * @return the result code, or null if an error occurred or the
     *         server returned an unexpected status.
     */
    private ResultCode requestDelete()
    {
	try
	{
	    @SuppressWarnings("hiding")
		List<NameValuePair> params  = new ArrayList<NameValuePair>();

		// query params
		params.add(new BasicNameValuePair("action","AndrFashion.del_favor"));
		params.add(new BasicNameValuePair("isv1", "1"));
		// "pv" carries the id of the favourite chosen from the context menu.
		params.add(new BasicNameValuePair("pv", favorId));
		params.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
		//定义用于网络请求的链接
		HttpGet statusrequest;
		InputStream instream = null;
	    statusrequest = HttpUtil.createGetRequest(params);
		// A null stream from the retrying request is reported as a connection timeout.
		instream = HttpUtil.executeWithRetry(statusrequest);
		if (instream == null){
		    return ResultCode.CON_TIMEOUT;
		}else{
		    ResultParser parser = new ResultParser();
		    StatusInfo info = parser.parseResult(instream);
		    if (info != null){
			// Status 1 maps to OK and 0 to AUTH_ERROR. Any other status leaves this block and
			// reaches the null return below.
			if (1 == info.getStatus())
				return ResultCode.OK;
			else if (info.getStatus() == 0 )
			    return ResultCode.AUTH_ERROR;
		    }else{
			// A reply that parses to no StatusInfo is reported as UNKNOWN_ERROR.
			return ResultCode.UNKNOWN_ERROR;
		    }
		    
		}
	}
	catch (Exception e)
	{
	    error = e;
	}
	// Reached on an unexpected status or an exception; the exception is kept in error, and the
	// caller receives null.
	return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
	ResultCode resultInfo = (ResultCode) result;
	super.onPostExecute(resultInfo);
	// On success, the whole list is fetched again rather than the row being removed locally, so
	// the parallel lists stay aligned with the server.
	if (resultInfo == ResultCode.OK){
	    ToastUtils.showToast(getApplicationContext(), "删除成功");
	    currentTask = new LoadFavorTask(FashionFaverActivity.this).execute(new String[0]);
        }
	else if (resultInfo == ResultCode.FAILED
		|| resultInfo == ResultCode.AUTH_ERROR){

	}else if (resultInfo == ResultCode.UNKNOWN_ERROR){
	    
	    ToastUtils.showToast(getApplicationContext(),"no network...");
	}else{
	    // Null results and CON_TIMEOUT both end here; FAILED and AUTH_ERROR show nothing.
	    ToastUtils.showToast(getApplicationContext(), "联网超时");
	}
	loadingLayout.setVisibility(View.GONE);
	
    }
    
    @Override
    protected final void onCancelled()
    {
	loadingLayout.setVisibility(View.GONE);
    }

}

/**
 * Fetches the current page of favourites and, on OK or NO_NEED_FRESH, passes control to the
 * handler to rebuild the lists.
 */
private final class LoadFavorTask extends AsyncTask
{

    private FashionFaverActivity owner;
   //加载时尚收藏列表
    public LoadFavorTask(FashionFaverActivity activity)
    {
	this.owner = activity;
    }

    @Override
    protected final void onPreExecute()
    {
	loadingAnimation.start();
	loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
	return requestFavorList();// 通过ResultCode来设置一些相应的预定义的提示信息
    }

    /**
     * Requests the favorite list from the server.
     * 
     * @return the result code, or null if an error occurred or the
     *         server returned an unexpected status.
     */
    
    private ResultCode requestFavorList()
    {
    	// Without a connection it returns NETWORK_ERROR and makes no request.
    	if(!AppUtils.isNetworkConnected(getApplicationContext())){//检查网络连接情况
    		return ResultCode.NETWORK_ERROR;
    	}else{
    	try
    	{
    		List<NameValuePair> params  = new ArrayList<NameValuePair>();
    		// query params
    		params.add(new BasicNameValuePair("action","AndrFashion.favor_list"));
    		params.add(new BasicNameValuePair("isv1", "1"));
    		params.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
    		// With the defaults, the query carries top=20 and page=1 for a reload.
    		params.add(new BasicNameValuePair("top", pageSize + ""));
    		params.add(new BasicNameValuePair("page", page + ""));
    		InputStream instream = null;
    		//时尚收藏网络链接
    		HttpGet statusrequest = HttpUtil.createGetRequest(params);
    		instream = HttpUtil.executeWithRetry(statusrequest);
    		if (instream == null)//分析网络连接情况
    			return ResultCode.CON_TIMEOUT;
    		else{//有效的网络连接
    			try
    			{
    				// If parsing throws, favorResponse keeps whatever the previous parse left
    				// there, and the code check below reads that value.
    				favorResponse = new FashionListParser().parse(instream);//把数据解析为收藏列表
    			}
    			catch (Exception e)
    			{
    				
    			}
    			//解析结果不为空时判断返回码
    			if (favorResponse != null){ 
    				// Code 1 maps to OK, 0 to NO_NEED_FRESH and -1 to NOT_LOGGED_IN; any other
    				// code falls through to the null return.
    				if (1 == favorResponse.getCode())
    					return ResultCode.OK;
    				else if (favorResponse.getCode() == 0 ){
    					return ResultCode.NO_NEED_FRESH;
    				}
    				else if (-1 == favorResponse.getCode()){
    					return ResultCode.NOT_LOGGED_IN;
    				}
    			}
    		}

    	}
    	catch (Exception e){  }
    	return null;
    	}
    }

    @Override
    protected final void onPostExecute(Object result)
    {
	ResultCode resultInfo = (ResultCode) result;
	super.onPostExecute(resultInfo);
	// The lists are replaced before the handler appends, so a reload does not duplicate rows
	// already shown.
	if (resultInfo == ResultCode.OK){
	    articleIds = new ArrayList<String>();
	    articleNames = new ArrayList<String>();
	    articleFavors = new ArrayList<String>();
	    picUrls = new ArrayList<String>();
	    favorItems = new ArrayList<FashionItem>();
	    Message msg = new Message();
	    msg.obj = resultInfo;
	    handler.sendMessage(msg);
	    
	  }else if (resultInfo == ResultCode.NO_NEED_FRESH){
		// NO_NEED_FRESH still goes through the handler, then shows the empty-data layout and a
		// toast.
		articleIds = new ArrayList<String>();
		articleNames = new ArrayList<String>();
		articleFavors = new ArrayList<String>();
		favorItems = new ArrayList<FashionItem>();
		Message msg = new Message();
		msg.obj = resultInfo;
		handler.sendMessage(msg);
		ToastUtils.showToast(getApplicationContext(), "没有获取到收藏的杂志信息！");
	    emptyLayout.setVisibility(View.VISIBLE);
		
	}else if (resultInfo == ResultCode.NETWORK_ERROR){
	    ToastUtils.showToast(getApplicationContext(), "没有网络连接");
	}else{
	    // NOT_LOGGED_IN, CON_TIMEOUT and null all produce the timeout toast.
	    ToastUtils.showToast(getApplicationContext(), "联网超时");
	}
	// Runs for every result, so the overlay, the busy flag and the header spinner are always
	// released.
	loadingLayout.setVisibility(View.GONE);
	busy = 0;
	pullToRefreshView.stopHeaderRefresh();
	
    }
    
    @Override
    protected final void onCancelled()
    {
	// The overlay is hidden only when refreshFlag is 1, while busy and the header spinner are
	// always reset.
	if(refreshFlag ==1){
	    loadingLayout.setVisibility(View.GONE);
	}
	busy = 0;
	pullToRefreshView.stopHeaderRefresh();
    }

}



/**
 * Builds each row from favorItems; the count is the size of that list, so the row count follows
 * the last load.
 */
final class FavorAdapter extends BaseAdapter{
    
    // 缓存生成的View
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    FashionItem currentItem;
    @Override
    public final int getCount() {
		return favorItems.size();
	}
	
	@Override
	public final Object getItem(int index) {
		// Returns the position itself; callers get list data through the parallel lists, not
		// through this method.
		return index;
	}
	
	@Override
	public final long getItemId(int index) {
		return index;
	}
	/**
     * view holder.
     */
    private final class ViewHolder
    {
	ImageView image;
	TextView title;
        TextView summary;
        TextView time;
    }
    
	@Override
	public final View getView(final int index, View convertView, ViewGroup parent) {
	    //如果还没有缓存，则创建View
	    View view = viewCache.get(index);
	    if(view == null){
		LayoutInflater inflater = LayoutInflater.from(FashionFaverActivity.this);
	    // currentItem is a field, so it holds the item of whichever row was built most recently.
	    currentItem = favorItems.get(index);
		view = inflater.inflate(R.layout.fashionlist_item, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.fashionlist_title);
		holder.summary = (TextView) view.findViewById(R.id.fashionlist_summary);
		holder.time = (TextView) view.findViewById(R.id.fashionlist_time);
		holder.image = (ImageView) view.findViewById(R.id.fashionlist_image);
		// A null image path hides the thumbnail. Otherwise the URL is HttpUtil.thumbProxyUrl
		// followed by the path, and the final argument 1 is passed through to the loader.
		if(currentItem.getImagePath() == null){
		    holder.image.setVisibility(View.GONE);
		}else{
		    ImageLoader3.getInstance().display(HttpUtil.thumbProxyUrl + currentItem.getImagePath(), holder.image, 1);
		}
		holder.title.setText( currentItem.getTitle());
		holder.summary.setText( currentItem.getSummary());
		holder.time.setText(currentItem.getTime());
 
	    }
	    return view;
	}
	//更新视图
	@Override
	public final void notifyDataSetChanged(){
	    // Empties viewCache before the base notify, so getView finds no cached row and inflates
	    // each one again.
	    for (Iterator<Integer> iterator = viewCache.keySet().iterator(); iterator.hasNext();)
		{
		    iterator.next();
		    iterator.remove();
		}
	    super.notifyDataSetChanged();
	}
}

/**
 * Fetches the next page and appends it to the existing lists on success; on failure it rolls back
 * the page number that onFooterRefresh raised.
 */
private final class LoadMoreTask extends AsyncTask
{

    private FashionFaverActivity owner;
   //加载更多时尚收藏
    public LoadMoreTask(FashionFaverActivity activity)
    {
	this.owner = activity;
    }

    @Override
    protected final void onPreExecute()
    {
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
    	return requestMoreFavorList();// 通过ResultCode来设置一些相应的预定义的提示信息
    }

    /**
     * Requests the next page of the favorite list from the server.
     * 
     * @return the result code, or null if an error occurred or the
     *         server returned an unexpected status.
     */
    
    private ResultCode requestMoreFavorList()
    {
    	if(!AppUtils.isNetworkConnected(getApplicationContext())){//检查网络连接情况
    		return ResultCode.NETWORK_ERROR;
    	}else{
    	try
    	{
    		List<NameValuePair> params  = new ArrayList<NameValuePair>();
    	
    		// query params
    		params.add(new BasicNameValuePair("action","AndrFashion.favor_list"));
    		params.add(new BasicNameValuePair("isv1", "1"));
    		params.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
    		params.add(new BasicNameValuePair("top", pageSize + ""));
    		// Here page has already been raised by onFooterRefresh, so the second pull-up asks for
    		// page 2.
    		params.add(new BasicNameValuePair("page", page + ""));
    		InputStream instream = null;
    		//时尚收藏网络链接
    		HttpGet statusrequest = HttpUtil.createGetRequest(params);
    		instream = HttpUtil.executeWithRetry(statusrequest);
    		if (instream == null)//分析网络连接情况
    			return ResultCode.CON_TIMEOUT;
    		else{//有效的网络连接
    			try
    			{
    				favorResponse = new FashionListParser().parse(instream);//把数据解析为收藏列表
    			}
    			catch (Exception e)
    			{
    				
    			}
    			//解析结果不为空时判断返回码
    			if (favorResponse != null){ 
    				if (1 == favorResponse.getCode())
    					return ResultCode.OK;
    				else if (favorResponse.getCode() == 0 ){
    					return ResultCode.NO_NEED_FRESH;
    				}
    				else if (-1 == favorResponse.getCode()){
    					return ResultCode.NOT_LOGGED_IN;
    				}
    			}
    		}

    	}
    	catch (Exception e){  }
    	return null;
    	}
    }

    @Override
    protected final void onPostExecute(Object result)
    {
	ResultCode resultInfo = (ResultCode) result;
	super.onPostExecute(resultInfo);
	// Unlike a full load, nothing is reset here; the items are added after the existing ones, and
	// the parallel lists stay aligned.
	if (resultInfo == ResultCode.OK){
	    
	    ToastUtils.showToast(getApplicationContext(), "加载成功！");
	    if(favorResponse.getItems() != null){
	     itemCount  = favorResponse.getItems().size();  //栏目数量
	     for(int i = 0;i<itemCount;i++){        //将栏目放到栏目数组中
		 favorItems.add(favorResponse.getItems().get(i));
		 articleIds.add(favorResponse.getItems().get(i).getId());  //栏目id
		 articleNames.add(favorResponse.getItems().get(i).getTitle());  //栏目名称
		 // Uses the same picture fallback as the handler: a non-empty picUrl is taken, otherwise
		 // the image path.
		 if(favorResponse.getItems().get(i).getPicUrl()!=null&&!(favorResponse.getItems().get(i).getPicUrl()).equals("")){
		 picUrls.add(favorResponse.getItems().get(i).getPicUrl());
		 }else{
		 picUrls.add(favorResponse.getItems().get(i).getImagePath());
		 }
		 articleFavors.add("1");//收藏标志
		  }
	      }
	     adapter.notifyDataSetChanged();  //更新View
	  
	  }else if (resultInfo == ResultCode.NETWORK_ERROR){
	    // The page raised by onFooterRefresh is lowered again, so the next pull-up asks for it once
	    // more.
	    page = page - 1;
	    ToastUtils.showToast(getApplicationContext(), "没有获网络连接！");
	}else{
	    // Every other failure, including a timeout and NO_NEED_FRESH, also lowers page, so a
	    // failed page 3 leaves page at 2.
	    page = page - 1;
	    ToastUtils.showToast(getApplicationContext(),"没有获取到杂志收藏信息！");
	}
	
	// Always closes the footer and clears busy, so the next pull-up can run.
	pullToRefreshView.stopFooterRefresh();
	busy =0;
    }

    
    @Override
    protected final void onCancelled()
    {
	// A cancelled page load releases the footer and the busy flag but keeps page raised.
	pullToRefreshView.stopFooterRefresh();
	busy = 0;
    }

}

/**
 * Reacts to the "userchange" broadcast by rechecking the login type, repeating onCreate's branch:
 * a toast when logged out, or a fresh first-page load.
 */
public class UpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Calling equals on the literal means a missing "userstate" extra gives false instead
			// of throwing.
			if("userchange".equals(intent.getStringExtra("userstate"))){
				
				if(YiMShowApplication.getType().equals("")||YiMShowApplication.getType().equals("0")){
					ToastUtils.showToast(getApplicationContext(), "您还没有登录");
					enabled = true;
				}else{
					pullToRefreshView.startHeaderRefresh();
				    // Because loadFavorList resets page to 1, a user switch always shows the new
				    // user's list from the start.
				    loadFavorList();
				    contentLayout.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}

}
