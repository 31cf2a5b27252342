/*
 * Click handler that passes its FeedbackConversations activity, stored once in the constructor, to
 * com.umeng.fb.c.a_2.a.
 */
package com.umeng.fb.ui;

import android.view.View;

final class FeedbackConversationsListener implements View.OnClickListener {

    final FeedbackConversations conversations;

    /**
     * @param feedbackConversations
     *            FeedbackConversations对象
     */
    FeedbackConversationsListener(FeedbackConversations feedbackConversations)
    {
        conversations = feedbackConversations;
    }

    @Override
    public final void onClick(View v) {
        com.umeng.fb.c.a_2.a(conversations);
    }

}
