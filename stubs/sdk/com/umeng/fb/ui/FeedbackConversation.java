package com.umeng.fb.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.EditText;

import com.umeng.common.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Umeng feedback SDK's thread screen (layout umeng_fb_conversation), under the
 * name the feedback screens call: the entries of one thread as bubbles (FeedbackAdapter) and a box
 * to reply (FeedbackSendListener). It shows the store's changes while it is in front.
 */
public class FeedbackConversation extends ListActivity {

	/** the intent extra that names the thread */
	public static final String THREAD = "feedback_id";

	static String c_3 = "FeedbackConversation";
	/** sends the entries in the background */
	static final ExecutorService e_3 = Executors.newSingleThreadExecutor();

	com.umeng.fb.e f;
	FeedbackAdapter g;
	EditText i;

	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			f = com.umeng.fb.c.e.b(FeedbackConversation.this, f.c);
			g.setFeedback(f);
			g.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c res = c.a(this);
		setContentView(res.c("umeng_fb_conversation"));
		i = (EditText) findViewById(res.a("umeng_fb_editTxtFb"));
		findViewById(res.a("umeng_fb_btnSendFb")).setOnClickListener(new FeedbackSendListener(this));
		f = com.umeng.fb.c.e.b(this, getIntent().getStringExtra(THREAD));
		g = new FeedbackAdapter(this, f);
		setListAdapter(g);
		setSelection(g.getCount() - 1);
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
}
