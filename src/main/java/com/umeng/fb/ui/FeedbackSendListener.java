/*
 * Handles a send click on a conversation screen. It reads the input field i and drops blank text.
 * It rejects text over 140 characters with a toast and keeps the input. Otherwise it builds a JSON
 * entry for the conversation's c value, clears the field and hides the keyboard. It then passes
 * the entry to com.umeng.fb.c.e.c, reloads f for the same c, rebinds and refreshes adapter g and
 * scrolls to the last row. Only after that is a background task f for the entry submitted to
 * executor e_3.
 */
package com.umeng.fb.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.umeng.fb.a.f;

import org.json.JSONObject;

 final class FeedbackSendListener implements View.OnClickListener
{

    final FeedbackConversation conversation;

    /**
     * @param feedbackconversation conversation whose input text is sent
     */
    FeedbackSendListener(FeedbackConversation feedbackconversation)
    {
        conversation = feedbackconversation;
    }

    @Override
    public final void onClick(View view)
    {
        String content;
        JSONObject entry;

        content = conversation.i.getText().toString();
        // Whitespace-only input returns without clearing the field or showing any message.
        if (content == null || content.trim().length() == 0)
        {
            return;
        }
        // The length counts UTF-16 chars, so 141 chars shows the toast while exactly 140 is sent.
        if (content.length() > 140)
        {
            Toast.makeText(conversation, conversation.getString(com.umeng.common.c.a(conversation).d("UMContentTooLong")), Toast.LENGTH_SHORT).show();
            return;
        }
        try
        {
            entry = com.umeng.fb.c.d.a(conversation, content, conversation.f.c);
        }
        catch (Exception ex)
        {
            Toast.makeText(conversation, ex.getMessage(), Toast.LENGTH_SHORT).show();
            com.umeng.fb.c.e.d(conversation, null);
            // After a failure entry stays null, and every step below still runs with it.
            entry = null;
            com.umeng.common.a_2.c();
        }
        conversation.i.setText("");
        ((InputMethodManager)conversation.getSystemService("input_method")).hideSoftInputFromWindow(conversation.i.getWindowToken(), 0);
        com.umeng.fb.c.e.c(conversation, entry);
        // The reference is replaced before being handed to the adapter, so both the activity and
        // the adapter hold the reloaded object.
        conversation.f = com.umeng.fb.c.e.b(conversation, conversation.f.c);
        conversation.g.setFeedback(conversation.f);
        conversation.g.notifyDataSetChanged();
        // Selects the last row. With an empty list this passes -1.
        conversation.setSelection(conversation.g.getCount() - 1);
        // the reply is sent in the background
        FeedbackConversation.e_3.submit(new f(entry, conversation));
    }
}
