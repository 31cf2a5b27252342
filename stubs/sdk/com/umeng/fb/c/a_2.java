package com.umeng.fb.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.ui.FeedbackConversation;
import com.umeng.fb.ui.FeedbackConversations;
import com.umeng.fb.ui.SendFeedback;

/**
 * Stand-in for the Umeng feedback SDK's screen starter, under the name the feedback screens call.
 */
public class a_2 {

	/** the send-feedback screen */
	public static void a(Context context) {
		start(context, new Intent(context, SendFeedback.class));
	}

	/** the threads */
	public static void b(Context context) {
		start(context, new Intent(context, FeedbackConversations.class));
	}

	/** the thread of that id */
	public static void c(Context context, String threadId) {
		start(context, new Intent(context, FeedbackConversation.class).putExtra(FeedbackConversation.THREAD, threadId));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
