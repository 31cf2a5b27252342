/*
 * Shows the comments on one fashion article, whose id comes from the launching intent, and lets
 * the user post either typed text or one of five canned replies picked from a drop-down popup.
 * Loading and posting both enqueue GET operations on HttpOperationManager, and both deliver to one
 * shared callback that tells them apart by sequence number: 1024 for the comment list, parsed by
 * CommentParser, and 1025 for a post, parsed by ResultParser. When a post is accepted, the list is
 * fetched again. The activity registers itself in the application's activity stack while it is
 * alive and owns an image loader for avatars.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.httpoperation.GetOperation;
import com.welmemex.httpoperation.HttpOperationManager;
import com.welmemex.httpoperation.OperationCallback;
import com.welmemex.httpoperation.OperationResult;
import com.welmemex.httpoperation.UrlBuilder;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.model.ArticleDetail;
import com.welmemex.model.ArticleListResponse;
import com.welmemex.model.StatusInfo;
import com.welmemex.parser.CommentParser;
import com.welmemex.parser.ResultParser;
import com.welmemex.util.AppUtils;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;

import java.util.ArrayList;

public class FashionItemCommonActivity extends Activity {
	
	/**
	 * Kept so onDestroy can remove this activity from the same activityStack it joined in
	 * onCreate.
	 */
	YiMShowApplication app;
	
	//相关控件
	private RelativeLayout headLeftLayout;
	ListView fashionListView;
	Button sayButton;
	EditText sayBox;
	private FashionCommentAdapter commentAdapter;
	
	//参数
	String fashionId;
	PopupWindow commentPopup;//快速回复弹出框
	ListView commentListView;//快速回复列表
	/**
	 * Toggle state for the say button when the box is empty: false means the next tap builds and
	 * shows the popup, true means it closes it.
	 */
	boolean commentPopupShown = false;
	/**
	 * List positions in CommentTextAdapter and in the popup's click handler index straight into
	 * this array, so the order here is the order shown and posted.
	 */
	String[] defaultComments = {
			"漂亮，喜欢这种感觉~",
			"衣服是什么牌子的 有得买吗？",
			"配搭很好,穿起来一定很舒服！",
			"难驾驭...唉，要有身材才行啊!",
			"感慨，气质真好！精致女人，女人极致!"
	};
	/**
	 * Screen density, used to turn the 60-unit avatar size into pixels; for example, 2.0 gives
	 * 120.
	 */
	float density = 0;
	int popupWidth = 0;
	ImageLoader3 imageLoader;
	
	/**
	 * Stays true until the first successful list response creates the adapter.
	 */
	private boolean firstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fashioncommon);
		
		app = (YiMShowApplication) getApplication();
		app.activityStack.add(this);
		
		density = AppUtils.getDensity(this);
		popupWidth = (int) AppUtils.getScreenWidth(this);
		imageLoader = new ImageLoader3(this);
		headLeftLayout = (RelativeLayout) super.findViewById(R.id.head_left);
		fashionListView = (ListView) findViewById(R.id.activity_fashioncom_list);
		sayButton = (Button) findViewById(R.id.m_impression_detail_say_btn);
		sayBox = (EditText) findViewById(R.id.m_impression_detail_say_box);
		sayBox.setText("");
		
		headLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Non-empty text is posted as a comment; an empty box instead opens or closes the
				// canned-reply popup.
				if(!sayBox.getText().toString().equals("") && sayBox.getText().toString()!=null){//回复框有内容，则提交服务器,传入详细内容作为参数							
				    try {
						UrlBuilder urlBuilder = new UrlBuilder(UrlConfig.apiUrl);
						urlBuilder.addParam("isv1", "1");
						urlBuilder.addParam("action", "AndrFashion.article_commentPost");
						// The server takes the article id and the comment text in one parameter
						// joined by "|", for example "42|nice".
						String pv = fashionId + "|" + sayBox.getText().toString();
						urlBuilder.addParam("pv", pv);
						urlBuilder.addParam("token", YiMShowApplication.getToken());
						// Sequence 1025 sends the reply to the post branch of responseCallback.
						GetOperation operation = new GetOperation(1025, urlBuilder.toString(), ResultParser.class, responseCallback);
						// init is called before getInstance on every enqueue in this activity.
						HttpOperationManager.init(getApplication());
						HttpOperationManager.getInstance().enqueue(operation);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//收键盘
					try{
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// If hiding the keyboard throws, for example with no focused view, the
						// exception is printed and the box is still cleared below.
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);		
					}catch(Exception e){
						e.printStackTrace();
					}
					
					
					// Clearing the box means the next tap with nothing typed opens the popup.
					sayBox.setText("");
				}
				else{//回复框无内容，则弹出或关闭快速回复框
					
					if(!commentPopupShown){
						final LayoutInflater inflater = LayoutInflater.from(getApplicationContext()); 					   
					    // The popup's content view is built again each time it opens.
					    final View imgEntryView = inflater.inflate(R.layout.my_comment_dialog, null); // 加载自定义的布局文件 

					   commentListView = (ListView) imgEntryView.findViewById(R.id.comments);
					   commentListView.setAdapter(new CommentTextAdapter());
					   
					   commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						   @Override
						   public void onItemClick(AdapterView<?> parent,
								   View view, int position, long id) {
							  
							   try {
									UrlBuilder urlBuilder = new UrlBuilder(UrlConfig.apiUrl);
									urlBuilder.addParam("isv1", "1");
									urlBuilder.addParam("action", "AndrFashion.article_commentPost");
									// The clicked row's position picks the matching canned text.
									String pv = fashionId + "|" + defaultComments[position];
									urlBuilder.addParam("pv", pv);
									urlBuilder.addParam("token", YiMShowApplication.getToken());
									GetOperation operation = new GetOperation(1025, urlBuilder.toString(), ResultParser.class, responseCallback);
									HttpOperationManager.init(getApplication());
									HttpOperationManager.getInstance().enqueue(operation);
								} catch (Exception e) {
									e.printStackTrace();
								}
							   
							   commentPopup.dismiss();
							   // Picking a reply closes the popup and resets the toggle, so the
							   // next empty tap opens it again.
							   commentPopupShown = false;
						   }
					
					   });
						
					   // Full screen width and content height, anchored below the say button.
					   commentPopup = new PopupWindow(imgEntryView.findViewById(R.id.commentlist),popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
					   commentPopup.setContentView(imgEntryView);
					   commentPopup.setFocusable(true); //其他控件不可操作
					   commentPopup.setBackgroundDrawable(new BitmapDrawable());
					   commentPopup.showAsDropDown(sayButton); //设置pop的位置
					   commentPopupShown = true;
					}else{
						// Dismisses only if still visible, but always resets the toggle.
						if(commentPopup.isShowing())
							commentPopup.dismiss();
						commentPopupShown = false;
					}
					
					
				}
				
			}
		});
		
		try {
			// getStringExtra returns null when the extra is absent; loadComments runs either way.
			fashionId = getIntent().getStringExtra("fashionid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadComments(fashionId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.activityStack.remove(this);
		// The loader is recycled and dropped together with the activity.
		imageLoader.recycle();
		imageLoader = null;
	}

	/**
	 * Asks for the article's comments; the answer arrives in responseCallback under sequence 1024.
	 */
	private void loadComments(String fashionId){
		UrlBuilder urlBuilder = new UrlBuilder(UrlConfig.apiUrl);
		urlBuilder.addParam("isv1", "1");
		urlBuilder.addParam("action", "AndrFashion.article_comment");
		urlBuilder.addParam("pv", fashionId);
		urlBuilder.addParam("token", YiMShowApplication.getToken());
		GetOperation operation = new GetOperation(1024, urlBuilder.toString(), CommentParser.class, responseCallback);
		HttpOperationManager.init(getApplication());
		HttpOperationManager.getInstance().enqueue(operation);
	}
	
	OperationCallback responseCallback = new OperationCallback() {// 设置回调函数
		public void onResult(long callbackSeq, OperationResult result) {
			// Both operations are created with small sequence numbers, so narrowing to int keeps
			// them distinct.
			switch ((int) callbackSeq) {
			case 1024: {
				ArticleListResponse listResult = (ArticleListResponse) result.payload;
				// A null payload is ignored without any message.
				if (listResult != null) {
					// Code 1 marks a successful list response; any other code shows the no-data
					// toast.
					if (1 == listResult.getCode()) {
						ToastUtils.showToast(getApplicationContext(), "获取数据成功");
						// The first successful load creates the adapter, and so does a later one
						// while the adapter holds no list (a first answer without items). Later
						// loads, which follow a successful post, refill the same list in place so
						// the ListView keeps its adapter.
						if(firstLoad || commentAdapter.items == null){
							commentAdapter = new FashionCommentAdapter(listResult.getArticles());
							fashionListView.setAdapter(commentAdapter);
							firstLoad = false;
						}
						else{
							commentAdapter.items.clear();
							commentAdapter.items.addAll(listResult.getArticles());
							commentAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast(getApplicationContext(), "没有数据");
					}
				}
				break;
			}
			case 1025: {
				StatusInfo stInfo = (StatusInfo) result.payload;
				if (stInfo != null) {
					// Status 1 marks an accepted post, which records an analytics event and
					// reloads the list; any other status shows the failure toast.
					if (1 == stInfo.getStatus()) {
						com.umeng.analytics.MobclickAgent.onEvent(FashionItemCommonActivity.this, "FashionCom");
						ToastUtils.showToast(getApplicationContext(), "评论成功");							
						try {
							loadComments(fashionId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}	
					else{
						ToastUtils.showToast(getApplicationContext(), "评论失败");	
					}
				}
				break;
			}
			
			}
		}
	};

	/**
	 * Binds ArticleDetail entries to comment rows: title is the text, time is the timestamp,
	 * summary is the user name and link is the avatar path.
	 */
	final class FashionCommentAdapter extends BaseAdapter{
		
		/**
		 * The constructor replaces this initial list with the one passed in, which may be null.
		 */
		private ArrayList<ArticleDetail> items = new ArrayList<ArticleDetail>();
		private ArticleDetail currentItem;
		
		public FashionCommentAdapter(ArrayList<ArticleDetail> items) {
			this.items = items;
		}
		
		/**
		 * Returns 0 when no list is held, so an adapter built from a null list shows nothing.
		 */
		public final int getCount() {
			int count = 0;
			if(items != null)
				count =  items.size();
			return count;
		}

		public final Object getItem(int position) {
			return items.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows carry their holder as a tag, so this new holder is only filled when a
			// row is inflated.
			CommentViewHolder holder = new CommentViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(FashionItemCommonActivity.this).inflate(R.layout.activity_fashionitemconmmon_list_item, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.m_impression_detail_list_item_time);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.m_impression_detail_list_item_img);
				holder.contentText = (TextView) convertView.findViewById(R.id.m_impression_detail_list_item_text);
				holder.userNameText = (TextView) convertView.findViewById(R.id.fashioncom_username);
				convertView.setTag(holder);
			}else{
				holder = (CommentViewHolder) convertView.getTag();
			}
			// Avatar edge in pixels, requested from the server as both width and height.
			int resolution = Math.round(density * 60);
			currentItem = items.get(position);
			if(currentItem != null){
				holder.contentText.setText(currentItem.getTitle());
				holder.timeText.setText(currentItem.getTime());
				String userName = currentItem.getSummary();
				// An empty summary is shown as the guest name "游客".
				if(userName.equals(""))
					userName = "游客";
				holder.userNameText.setText(userName);
				String url = "";
				//有头像地址时使用该头像,否则使用默认头像
				if(currentItem.getLink() != null && currentItem.getLink().length() >  0){
					// Avatar URL built from the link with the pixel size and c=1; an empty or null
					// link falls back to a default avatar image fetched through the thumbnail
					// proxy.
					url = UrlConfig.avatarUrl + currentItem.getLink()+"&w="+resolution+"&h="+resolution+"&c=1";
				}else{
					url = HttpUtil.thumbProxyUrl + "upload/upload/head/avatar_1.png&w="+resolution+"&h="+resolution+"&c=1";
				}
				
				
				// The image loader fetches the URL and places it in the row's avatar view.
				imageLoader.display(url, holder.avatarImage, 1);
			}
			return convertView;
		}
		
		
	}

	/**
	 * Caches the four views of one comment row so recycled rows skip findViewById.
	 */
	public static final class CommentViewHolder {
        TextView contentText;
        ImageView avatarImage;
        TextView timeText;
        TextView userNameText;
    }
	
	/**
	 * Feeds the canned replies to the popup list; each call to getView inflates a fresh row, and
	 * getItem returns null because click handling reads defaultComments directly.
	 */
	public final class CommentTextAdapter extends BaseAdapter{

		public final int getCount() {
			return defaultComments.length;
		}


		public final Object getItem(int position) {
			return null;
		}


		public final long getItemId(int position) {
			return position;
		}


		public final View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(getApplicationContext()); 					   
		    final View view = inflater.inflate(R.layout.fashioncomment_item, null); // 加载自定义的布局文件 
		    TextView commentText = (TextView) view.findViewById(R.id.tv);
		    commentText.setText(defaultComments[position]);
			return view;
		}
		
	}
}
