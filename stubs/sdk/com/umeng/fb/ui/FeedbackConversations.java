package com.umeng.fb.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.common.c;
import com.umeng.fb.d;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Umeng feedback SDK's threads screen (layout umeng_fb_conversations), under the
 * name the feedback screens call: the kept threads, newest first, each with its feedback, the
 * developer's latest reply and the state of the user's latest entry or the time of the latest
 * one. A thread opens on a tap; the new-feedback button (FeedbackConversationsListener) opens the
 * send screen.
 */
public class FeedbackConversations extends ListActivity {

	private List<com.umeng.fb.e> threads = new ArrayList<com.umeng.fb.e>();
	private c res;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return threads.size();
		}

		@Override
		public Object getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : getLayoutInflater().inflate(res.c("umeng_fb_conversations_item"), parent, false);
			com.umeng.fb.e thread = threads.get(position);
			String reply = "";
			d mine = null;
			for (d entry : thread.f) {
				if (entry.e == d.b_2.DevReply) {
					reply = entry.a();
				} else {
					mine = entry;
				}
			}
			((TextView) view.findViewById(res.a("umeng_fb_feedbackpreview"))).setText(thread.a(0).a());
			TextView devReply = (TextView) view.findViewById(res.a("umeng_fb_dev_reply"));
			devReply.setText(reply);
			devReply.setVisibility(reply.length() == 0 ? View.GONE : View.VISIBLE);
			TextView state = (TextView) view.findViewById(res.a("umeng_fb_state_or_date"));
			if (mine != null && mine.f == d.a_2.Sending) {
				state.setText(res.d("UMFbList_ListItem_State_Sending"));
			} else if (mine != null && mine.f == d.a_2.Fail) {
				state.setText(res.d("UMFbList_ListItem_State_Fail"));
			} else if (mine != null && mine.f == d.a_2.Resending) {
				state.setText(res.d("UMFbList_ListItem_State_Resending"));
			} else {
				java.util.Date date = thread.a(thread.f.size() - 1).d_3;
				state.setText(date == null ? "" : new SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault()).format(date));
			}
			return view;
		}
	};

	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			threads = com.umeng.fb.c.e.a(FeedbackConversations.this);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = c.a(this);
		setContentView(res.c("umeng_fb_conversations"));
		findViewById(res.a("umeng_fb_imgBtn_submitFb")).setOnClickListener(new FeedbackConversationsListener(this));
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.fb.c.e.listen(reload);
		reload.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.fb.c.e.unlisten(reload);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		com.umeng.fb.c.a_2.c(this, threads.get(position).c);
	}
}
