/*
 * Lists the notices saved in NoticesDatabase and opens a brand page or a magazine article when one
 * is tapped. The constructor creates the notices list that both the adapter and LoadNoticesTask
 * share. The task reads the database off the UI thread, then on the UI thread appends the rows to
 * that list and calls notifyDataSetChanged. onItemClick uses the tapped notice's type and custom
 * content to choose the target activity. The task is started once from onCreate, so the list fills
 * in after the screen is already shown.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.database.NoticesDatabase;
import com.welmemex.loopj.http.dao.NoticesListBean;

import java.util.ArrayList;
import java.util.List;

public class NoticesActivity extends Activity implements OnClickListener,OnItemClickListener{

	private RelativeLayout headLeft;
	private ArrayList<NoticesListBean> notices;
	private ListView noticesList;
	NoticesAdapter adapter;
	private NoticesDatabase repository;

	/**
	 * Creating the list here, before onCreate, lets the adapter hold the same instance that the
	 * task later fills.
	 */
	public NoticesActivity() {
		notices = new ArrayList<NoticesListBean>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notices);

		repository = new NoticesDatabase(NoticesActivity.this);
		headLeft = (RelativeLayout) findViewById(R.id.head_left);
	
		noticesList = (ListView) findViewById(R.id.notices_listview);
		adapter = new NoticesAdapter(notices);
		noticesList.setAdapter(adapter);

		headLeft.setOnClickListener(this);
		noticesList.setOnItemClickListener(this);
		
		new LoadNoticesTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the end are ignored: with 3 notices, position 3 gives 2 >= 3, false.
		// Types other than 1 and 2 do nothing.
		if(notices.size()-1 >=position){
			if(notices.get(position).getType()==1){
				String brandid = "";
				String tab = "";
				String content = notices.get(position).getCustom_content();
				// Type 1 content is "brandid;tab", e.g. "12;2" opens brand 12 on tab 2. Fields
				// after the second are ignored; an empty tab ("12;") stays empty.
				if(content!=null&&content.contains(";")){
					// The -1 limit keeps a trailing empty field, so "12;" yields ["12", ""] and
					// contents[1] exists; the default split would drop it and reading index 1
					// would throw.
					String[] contents = content.split(";", -1);
					brandid = contents[0];
					tab = contents[1];
				}
				// Both parts must be non-empty before the tab is parsed as an int. A tab that is
				// not a number sends no type, so the brand opens on its first tab.
				if(!"".equals(brandid)&&!"".equals(tab)){
					Intent intent = new Intent(NoticesActivity.this, BrandActivity.class);
					intent.putExtra("brandid", brandid);
					try {
						intent.putExtra("type", Integer.parseInt(tab));
					} catch (NumberFormatException e) {
					}
					startActivity(intent);
				}
				
			}else if(notices.get(position).getType()==2){
				// Type 2 content is the magazine article id, as BaiduPushReceiver stores it.
				String fashionid = notices.get(position).getCustom_content();
				if(fashionid!=null&&!"".equals(fashionid)){
					Intent intent = new Intent(NoticesActivity.this,MagazineItemActivity.class);
		        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	intent.putExtra("id", fashionid);
		        	startActivity(intent);
				}
				
			}
		}
		
	}
	final class LoadNoticesTask extends AsyncTask<Object, Void, Object> {
		// The notices read in the background; onPostExecute adds them to the adapter's list on the
		// UI thread.
		private List<NoticesListBean> loaded;
		
		@Override
		protected final Object doInBackground(Object... params) {

			// The result is 0 when the query returned at least one notice and -1 when it returned
			// null or an empty list; loaded is set only in the 0 case.
			Integer resultFlag = -1; //0有消息，-1无消息
			List<NoticesListBean> storedNotices = repository.queryNotices();
			if(storedNotices!= null&&storedNotices.size()>0){
				loaded = storedNotices;
				resultFlag = 0;
			}else{
				resultFlag = -1;
			}
			return resultFlag;
		}
		@Override
		protected final void onPostExecute(Object result) {
			Integer resultFlag = (Integer) result;
			super.onPostExecute(resultFlag);
			// The -1 case only shows a toast and leaves the list empty; the 0 case can rely on
			// loaded being non-null.
			switch (resultFlag) {
			case -1:
				Toast.makeText(NoticesActivity.this, "还未收到消息", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				
				// Appends to the list the adapter holds, then notifyDataSetChanged redraws the
				// ListView; because this runs in onPostExecute, the adapter's data changes on the
				// UI thread.
				notices.addAll(loaded);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}
	}
	final class NoticesAdapter extends BaseAdapter {
		/**
		 * The same ArrayList as the activity's notices field, assigned by reference, so rows added
		 * there appear here after a notify.
		 */
		List<NoticesListBean> notices;
		
		
		public NoticesAdapter(ArrayList<NoticesListBean> notices) {
			super();
			this.notices = notices;
		}

		@Override
		public int getCount() {
			return notices.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the notice; click handling reads the notices list
			// by position instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is built on every call, but a recycled row replaces it with its tagged
			// holder, so only freshly inflated rows look up their TextViews.
			ViewHolder holder = new ViewHolder();
			if(convertView ==null){
				convertView  = LayoutInflater.from(NoticesActivity.this).inflate(R.layout.notices_item, null);
				holder.contentView = (TextView) convertView.findViewById(R.id.notices_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.notices_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// A position beyond the list shows the literal text "null" in both fields instead of
			// throwing.
			if(notices.size()-1>=position){
				holder.contentView.setText(notices.get(position).getContent());
				holder.timeView.setText(notices.get(position).getTime());
			}else{
				holder.contentView.setText("null");
				holder.timeView.setText("null");
			}
			return convertView;
		}
	
	}
	final class ViewHolder{
		TextView contentView;
		TextView timeView;
	}
}
