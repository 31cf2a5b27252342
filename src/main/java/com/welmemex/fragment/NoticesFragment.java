/*
 * Shows the notices stored in the local database as a list and opens a brand or article screen
 * when one is tapped. onCreateView builds the list and an adapter over the fragment's shared
 * notices list, then starts LoadNoticesTask. That task queries NoticesDatabase off the main
 * thread, then fills the shared list or shows the empty view. onItemClick reads the same list to
 * decide which screen to open from the notice type.
 */
package com.welmemex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.BrandActivity;
import com.welmemex.MagazineItemActivity;
import com.welmemex.R;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.NoticesDatabase;
import com.welmemex.loopj.http.dao.NoticesListBean;

import java.util.ArrayList;
import java.util.List;

public class NoticesFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = NoticesFragment.class.getSimpleName();
	public static final Uri NOTICES_URI = new Uri.Builder().scheme("settings").authority("notices").build();
    private RelativeLayout headLeft;
    private ListView listView;
    private LinearLayout emptyView;
    NoticesAdapter adapter;
    /**
     * The adapter holds this same instance, so the list is changed in place and never replaced.
     */
    private ArrayList<NoticesListBean> notices = new ArrayList<NoticesListBean>();
    private NoticesDatabase noticesDao;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs an "enter" event stamped with the current time in milliseconds each time the
		// fragment is created.
		new EventLogTask("1", "notice",
				"enter", System.currentTimeMillis() + "", "").start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notices, null);
        // This must be set before the task starts, because doInBackground reads it.
        noticesDao = new NoticesDatabase(getActivity());
		headLeft = (RelativeLayout) v.findViewById(R.id.head_left);
        listView = (ListView) v.findViewById(R.id.notices_listview);
        emptyView = (LinearLayout) v.findViewById(R.id.have_no_notice);
		adapter = new NoticesAdapter(notices);
        listView.setAdapter(adapter);
        headLeft.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // A load runs each time the view is created.
        new LoadNoticesTask().execute();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			// A click on head_left is matched but does nothing.
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		// A position past the last index is ignored. With 3 notices, position 3 fails 2 >= 3.
		if ((notices.size() - 1) >= position){
			int type = notices.get(position).getType();
			if (type == 1){
				String brandid = "";
				String tab = "";
				String custom_content = notices.get(position).getCustom_content();
				// For type 1, custom_content holds "brandid;tab". For example, "12;3" opens brand
				// "12" on tab 3. Without a ';' both values stay empty and nothing is started; a tab
				// that is not a number sends no type, so the brand opens on its first tab.
				if (custom_content != null && custom_content.contains(";")){
					// The -1 limit keeps trailing empty parts, so "12;" gives tab "" and nothing
					// opens. "12;3;x" uses only the first two parts.
					String[] value = custom_content.split(";", -1);
					brandid = value[0];
					tab = value[1];
				}
				if ("".equals(brandid) || "".equals(tab)){

				}else{
					Intent intent = new Intent(getActivity(), BrandActivity.class);
					intent.putExtra("brandid",brandid);
					try {
						intent.putExtra("type",Integer.parseInt(tab));
					} catch (NumberFormatException e) {
					}
					startActivity(intent);
				}
			}else if (type == 2){
				// For type 2 the whole custom_content is sent as the article id. Other types do
				// nothing.
				String articleid = notices.get(position).getCustom_content();
				Intent intent = new Intent(getActivity(), MagazineItemActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id",articleid);
				getActivity().startActivity(intent);
			}
		}
	}

    /**
     * Reads the fragment's notices list by reference, so notifyDataSetChanged is enough after it
     * is refilled.
     */
    final class NoticesAdapter extends BaseAdapter {

        List<NoticesListBean> notices;

        public NoticesAdapter(ArrayList<NoticesListBean> notices) {
            this.notices = notices;
        }

        public final int getCount() {
            return notices.size();
        }

        public final Object getItem(int position) {
            // Returns the position itself, not the notice.
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {

            // This fresh holder is used only for a newly inflated row. A recycled row takes its
            // holder from the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.notices_item,
                        null);
                holder.contentView = (TextView) convertView.findViewById(R.id.notices_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.notices_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position outside the list shows the literal text "null" in both fields.
            if ((notices.size() - 1) >= position) {
                holder.contentView.setText(notices.get(position).getContent());
                holder.timeView.setText(notices.get(position).getTime());
            } else {
                holder.contentView.setText("null");
                holder.timeView.setText("null");
            }

            return convertView;
        }
    }

    final class ViewHolder {
        TextView contentView;
        TextView timeView;
    }

    /**
     * Reads the stored notices off the main thread. It returns 0 when at least one row was read
     * and -1 when the query gave null or nothing. onPostExecute shows the empty view for -1.
     */
    final class LoadNoticesTask extends AsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask orders these two steps.
         */
        List<NoticesListBean> list;

        protected final Object doInBackground(Object... params) {

            int rc = (-1);
            list = noticesDao.queryNotices();
            if (list != null && list.size() > 0){
                rc = 0;
            }

            return rc;
        }

        protected final void onCancelled() {
            super.onCancelled();
        }

        protected final void onPostExecute(Object rc) {
            super.onPostExecute(rc);
            // doInBackground returns a boxed int, so this cast holds.
            switch ((Integer) rc) {
                case 0:
                    // The list the adapter shares changes only here, on the main thread, and is
                    // filled anew when a view created again loads it once more.
                    notices.clear();
                    notices.addAll(list);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    emptyView.setVisibility(View.VISIBLE);
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

}
