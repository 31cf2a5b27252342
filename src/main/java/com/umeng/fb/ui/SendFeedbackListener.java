/*
 * Click handler that passes its SendFeedback activity to com.umeng.fb.c.a_2.b, finishes it, then
 * hides the keyboard attached to field f's window.
 */
package com.umeng.fb.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

 final class SendFeedbackListener implements View.OnClickListener
{

    final SendFeedback feedback;

    /**
     * @param sendfeedback
     *            SendFeedback对象
     */
    SendFeedbackListener(SendFeedback sendfeedback)
    {
        feedback = sendfeedback;
    }

    @Override
    public final void onClick(View view)
    {
        com.umeng.fb.c.a_2.b(feedback);
        // finish() only schedules the close, so the keyboard hide below still runs.
        feedback.finish();
        ((InputMethodManager)feedback.getSystemService("input_method")).hideSoftInputFromWindow(feedback.f.getWindowToken(), 0);
    }
}
