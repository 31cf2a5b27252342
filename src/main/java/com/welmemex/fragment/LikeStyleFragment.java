/*
 * Shows the signed-in user's liked styles in a grid, fetched through ApiRequestTask, and lets the
 * user open a style or remove it from the list. onCreate builds the first list request and hands
 * it to setTask, and onCreateView loads it only when the user type is not "0", after the widgets
 * the callbacks touch exist. Later reloads come from two registrations made in onCreate and
 * removed in onDestroy. ListenerHub events re-check login state, and ChangeNotifier changes, fired
 * after an unlike succeeds, refetch the list through loadLikeList. The shared followList field
 * backs both the adapter and the click handlers.
 */
package com.welmemex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.BrandShopActivity;
import com.welmemex.ListenerHub;
import com.welmemex.LoginActivity;
import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.database.ChangeNotifier;
import com.welmemex.database.EventLogTask;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandGoodFollowListModel;
import com.welmemex.loopj.http.dao.BrandGoodFollowModel;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.view.CustomDialog;

public class LikeStyleFragment extends BaseFragment implements ChangeNotifier.Observer, ListenerHub.Listener {
	
	public static final String TAG = LikeStyleFragment.class.getSimpleName();
	
    GridView gridView;
    
    /**
     * Latest list response, replaced on each successful load and read by position in the click
     * handlers, so positions match the adapter built from the same object.
     */
    BrandGoodFollowListModel  followList;
    
    private String selectedGoodId;
    private String selectedBrandId;
    private String selectedFullName;
    
    RelativeLayout notLoginLayout;
    RelativeLayout loadingLayout;
    private ImageView notLoginImage;
    ImageView loginImage;
    TextView notLoginText;
    /**
     * Screen density, set at the end of onCreateView; the adapter scales its 138 thumbnail edge by
     * it.
     */
    float density=0;
	ImageView loadingView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_style, null);
        notLoginLayout = (RelativeLayout) view.findViewById(R.id.f_br_stylenotlog);
        loginImage = (ImageView) view.findViewById(R.id.f_br_follow_art);
        notLoginImage = (ImageView) view.findViewById(R.id.not_login);
        notLoginText = (TextView) view.findViewById(R.id.not_login_text);

        gridView=(GridView) view.findViewById(R.id.gridview);
        loadingView =(ImageView) view.findViewById(R.id.load_iv);
        loadingView.setBackgroundResource(R.anim.load_anim);
        // Starting the frame animation is posted so it runs after the view is attached and laid
        // out, since AnimationDrawable.start during inflation may not animate.
        loadingView.post(new Runnable() {
          @Override
          public void run() {
           ((AnimationDrawable) loadingView.getBackground()).start();
          }
         });
        gridView.setVisibility(View.VISIBLE);
        loadingLayout=(RelativeLayout) view.findViewById(R.id.style_loading_bg);
        
		// A user type of "0" is treated as not logged in: the prompt layout is shown and no
		// request is made.
		if(YiMShowApplication.getType().equals("0")){
			ToastUtils.showToast(getActivity(), "You must be login!");
			notLoginLayout.setVisibility(View.VISIBLE);
			
		} else{
			loadingLayout.setVisibility(View.VISIBLE);
			notLoginLayout.setVisibility(View.GONE);
			// The task was built in onCreate, which Android runs before onCreateView, so getTask()
			// holds the list request here unless isLoadable() blocks it.
			if (isLoadable() && getTask() != null) {
				getTask().load();
            }

		}
		density = AppUtils.getDensity(getActivity());
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Logs the screen entry with the current time in milliseconds as a string; the last field
		// is empty because no item is involved.
		new EventLogTask("1", "style_like", "enter", "" + System.currentTimeMillis(),"").start();
        // Registration failures are only printed, so the fragment still builds its request;
        // onDestroy removes both registrations.
        try {

        	ListenerHub.getInstance().addListener(this);
        	ChangeNotifier.getInstance().register(this);
		} catch (Exception e) {
			System.err.println("register errror : " + e);
			
		}
		
		RequestParams params = BrandRequests.likeitList("json");
		
		// The first-load callback also hides the loading layout; any exception while casting or
		// binding the response falls back to the empty-list message and hides the grid.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				
				try {
					gridView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					followList = (BrandGoodFollowListModel) obj;
					followList.toString();
					gridView.setAdapter(new LikeStyleAdapter(followList));
				} catch (Exception e) {
					notLoginLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未喜欢任何款式");
					gridView.setVisibility(View.GONE);
					e.printStackTrace();
				}
				
			}
	
			// A server error shows the empty-list message, with the login image hidden.
			@Override
			public void onError(int errorCode, String message) {
				loadingLayout.setVisibility(View.GONE);
				try {
					notLoginLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未喜欢任何款式");
					loginImage.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure() {
				loadingLayout.setVisibility(View.GONE);
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback, BrandGoodFollowListModel.class);
		 setTask(task);
    }
    

    
    public static final Uri STYLE_URI = new Uri.Builder().scheme("settings").authority("style").build();

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate so neither hub keeps calling into this
		// destroyed fragment.
		try {
			
        	ListenerHub.getInstance().removeListener(this);
        	ChangeNotifier.getInstance().unregister(this);
		} catch (Exception e) {
			System.err.println("unregister errror : " + e);
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping the login image opens LoginActivity.
        loginImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					try {
						// Reads the tapped item from followList by grid position; the full name
						// joins name and cname with a space, so "A" and "B" give "A B".
						selectedGoodId = followList.getLikeitList().getData().get(position).getGoodid();
						selectedFullName = followList.getLikeitList().getData().get(position).getName()+" "+followList.getLikeitList().getData().get(position).getCname();
						selectedBrandId = followList.getLikeitList().getData().get(position).getBrandid();
						// Logs the tap with the good id as the final field.
						new EventLogTask("2","style_like","style_like_list",""+System.currentTimeMillis(), selectedGoodId).start();
						
						Intent intent = new Intent(getActivity(), BrandShopActivity.class);
						intent.putExtra("brandgoodid", selectedGoodId);
						intent.putExtra("fullbrandname", selectedFullName);
						intent.putExtra("brandid", selectedBrandId);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			}
		});

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The good id is kept in a field so the confirm button below can read it when the
				// dialog is answered.
				selectedGoodId = followList.getLikeitList().getData().get(position).getGoodid();
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				builder.setTitle("提示");
				builder.setMessage("确实不喜欢了吗？");
				builder.setCancelButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setConfirmButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unliking goes through unlikeGood, whose success notifies observers and
						// so reloads this grid.
						unlikeGood(selectedGoodId);
						dialog.cancel();
					}
				});
				builder.create().show();
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
        	
        });
    }


	@Override
	public void onEvent() {
		if(YiMShowApplication.getType().equals("0")){
			notLoginLayout.setVisibility(View.VISIBLE);
			loginImage.setVisibility(View.VISIBLE);
			notLoginText.setText("您未登录");
			gridView.setVisibility(View.GONE);
		} else{
			notLoginLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			loadLikeList();
		}
	}
	/**
	 * Refetches the list without the loading overlay; unlike the first load, a binding exception
	 * is only printed and a failure changes nothing.
	 */
	private void loadLikeList() {
		notLoginLayout.setVisibility(View.GONE);
		RequestParams params = BrandRequests.likeitList("json");

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {

				try {
					gridView.setVisibility(View.VISIBLE);
					followList = (BrandGoodFollowListModel) obj;
					followList.toString();
					gridView.setAdapter(new LikeStyleAdapter(followList));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(int errorCode, String message) {
				try {
					notLoginLayout.setVisibility(View.VISIBLE);
					notLoginText.setText("暂未喜欢任何款式");
					loginImage.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback, BrandGoodFollowListModel.class);
		// The task is loaded directly rather than stored with setTask, so each call issues a fresh
		// request.
		task.load();
	}
	/**
	 * Sends the likeit request for the given good id and reports the server's answer.
	 */
	protected final void unlikeGood(String goodid) {

		RequestParams params = BrandRequests.likeit(goodid, "json");

		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				
				BrandGoodFollowModel followModel;
				followModel = (BrandGoodFollowModel) obj;
				// The toast shows whatever errdes text the server returns; notifying observers
				// then reaches onChanged here, which reloads the list.
				ToastUtils.showToast(getActivity(), followModel.getLikeit().getErrdes());
				ChangeNotifier.getInstance().notifyObservers();
			}
	
			@Override
			public void onError(int errorCode, String message) {
			}
	
			@Override
			public void onFailure() {
			}
		};
		ApiRequestTask task = new ApiRequestTask(null, params, callback, BrandGoodFollowModel.class);
		task.load();
	}

	/*
	 * 用户喜欢数据监听
	 */	
	@Override
	public void onChanged() {
		// Exceptions from building or starting the reload are printed so they do not propagate
		// into the notifyObservers call.
		try {
			loadLikeList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Binds one cell per entry of the response's data list, reusing cell views through ItemHolder
     * tags.
     */
    final class LikeStyleAdapter extends BaseAdapter{

		private BrandGoodFollowListModel followList;
		
    	
    	LikeStyleAdapter(BrandGoodFollowListModel followList) {
			super();
			this.followList = followList;
		}

		@Override
		public int getCount() {
			// A null anywhere along the model chain leaves the grid empty rather than throwing.
			try {
				return followList.getLikeitList().getData().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; getView reads the data straight from
			// followList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Inflating and looking up child views happens only for new cells; recycled cells get
			// their holder back from the tag.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.style_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.comments = (TextView) convertView.findViewById(R.id.conments);
				holder.topSpace = (ImageView) convertView.findViewById(R.id.top_space);
				holder.likes = (TextView) convertView.findViewById(R.id.likes);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Only the first two cells show the top spacer, which pads the first row when the grid
			// lays out two columns.
			if (position==0||position==1) {
				holder.topSpace.setVisibility(View.VISIBLE);
			}else {
				holder.topSpace.setVisibility(View.GONE);
			}
			// Thumbnail edge in pixels is 138 scaled by density, so density 2.0 gives 276 and the
			// URL ends with &w=276&h=276&c=1 after the item's sha.
			int w = Math.round(138*density);
			int h = Math.round(138*density);
				String url = UrlConfig.thumbPicUrl + followList.getLikeitList().getData().get(position).getSha()+"&w="+w+"&h="+h+"&c=1";
			    ImageLoader3.getInstance().display(url, holder.image, 0);
			    holder.comments.setText(followList.getLikeitList().getData().get(position).getComments());
			    holder.likes.setText(followList.getLikeitList().getData().get(position).getLikes());
			return convertView;
		}
	
    }
    /**
     * Caches a cell's child views so getView skips findViewById on recycled cells.
     */
    static final class ItemHolder{
    	public ImageView image;
    	private TextView comments,likes;
    	private ImageView topSpace;
    }

}
