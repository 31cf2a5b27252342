/*
 * Feeds a ListView with one row per entry of a feedback conversation, taken from the feedback
 * object's list f. Rows are inflated only when no recycled view is offered, and their child views
 * are cached in a ViewHolder stored as the row's tag so later binds skip the lookups. Each bind
 * sets the entry's text and a status label or send time. It places the bubble on the right for
 * developer replies and on the left otherwise. setFeedback swaps the data, and the caller must
 * then call notifyDataSetChanged, as FeedbackSendListener does.
 */
package com.umeng.fb.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

 public final class FeedbackAdapter extends BaseAdapter
{

    String tag = "FeedbackAdapter";
    Context context;
    com.umeng.fb.e feedback;
    /**
     * Created once in the constructor from the same context and reused for every row inflation.
     */
    LayoutInflater inflater;

    /**
     * @param context 
     * @param feedback Feedback对象
     */
    public FeedbackAdapter(Context context, com.umeng.fb.e feedback)
    {
        this.context = context;
        this.feedback = feedback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount()
    {
        // With no feedback bound the list is empty. Otherwise each entry in f is one row.
        return feedback != null ? feedback.f.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        // The item is only the boxed position, not the entry. Data is read through
        // feedback.a(position), as getView does.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return (long)position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        com.umeng.fb.d entry;

        view = null;
        if (convertView == null)
        {
            // Inflated with a null parent, so the parent's layout parameters are not applied to
            // the row root. The holder is built once here and tagged onto the view so recycled
            // rows reuse it.
            view = inflater.inflate(com.umeng.common.c.a(context).c("umeng_fb_conversation_item"), null);
            ViewHolder viewholder = new ViewHolder();

            viewholder.atomLayout = (LinearLayout)view.findViewById(com.umeng.common.c.a(context).a("umeng_fb_atomLinearLayout"));

            // Bubble, text and status views are found inside atomLayout, while the two margin
            // views are found from the whole row.
            viewholder.bubble = (RelativeLayout)viewholder.atomLayout.findViewById(com.umeng.common.c.a(context).a("umeng_fb_bubble"));

            viewholder.atomText = (TextView)viewholder.atomLayout.findViewById(com.umeng.common.c.a(context).a("umeng_fb_atomtxt"));

            viewholder.stateOrTime = (TextView)viewholder.atomLayout.findViewById(com.umeng.common.c.a(context).a("umeng_fb_stateOrTime"));

            viewholder.leftMargin = view.findViewById(com.umeng.common.c.a(context).a("umeng_fb_atom_left_margin"));

            viewholder.rightMargin = view.findViewById(com.umeng.common.c.a(context).a("umeng_fb_atom_right_margin"));

            view.setTag(viewholder);
        } else
        {
            view = convertView;
        }
        entry = feedback.a(position);
        // The holder always comes from the tag, which holds for both fresh and recycled rows
        // because the tag is set before this point.
        TextView stateOrTime = ((ViewHolder)view.getTag()).stateOrTime;
        // show the sending state, or the reply time once it is sent
        switch (entry.f)
        {
            // Sending is shown in gray, while Fail and Resending are shown in red.
            case Sending:
                stateOrTime.setText(context.getString(com.umeng.common.c.a(context).d("UMFb_Atom_State_Sending")));
                stateOrTime.setTextColor(Color.GRAY);
                break;
            case Fail:
                stateOrTime.setText(context.getString(com.umeng.common.c.a(context).d("UMFb_Atom_State_Fail")));
                stateOrTime.setTextColor(Color.RED);
                break;
            case Resending:
                stateOrTime.setText(context.getString(com.umeng.common.c.a(context).d("UMFb_Atom_State_Resending")));
                stateOrTime.setTextColor(Color.RED);
                break;
            // Any other state shows the entry's date in the device locale with the pattern
            // yyyy-M-d HH:mm, so month and day have no leading zero and the hour uses the 24-hour
            // clock.
            default:
            {
                Date date = entry.d_3;
                String time;
                if (date == null)
                {
                    time = "";
                } else
                {
                    Locale locale = context.getResources().getConfiguration().locale;
                    time = new SimpleDateFormat("yyyy-M-d HH:mm", locale).format(date);
                }
                // The time is empty only when the date is null. The text is then cleared and the
                // color is left as the recycled row had it, which is invisible with no text.
                if ("".equals(time))
                {
                    stateOrTime.setText("");
                    break;
                }
                stateOrTime.setText(time);
                stateOrTime.setTextColor(Color.GRAY);
                break;
            }
        }
        ((ViewHolder)view.getTag()).atomText.setText(entry.a());
        // Developer replies sit on the right, and the user's own entries sit on the left.
        if (entry.e == com.umeng.fb.d.b_2.DevReply)
        {
            ((ViewHolder)view.getTag()).atomLayout.setGravity(Gravity.RIGHT);
            ((ViewHolder)view.getTag()).bubble.setBackgroundResource(com.umeng.common.c.a(context).b("umeng_fb_dev_bubble"));
            ((ViewHolder)view.getTag()).rightMargin.setVisibility(View.GONE);
            ((ViewHolder)view.getTag()).leftMargin.setVisibility(View.VISIBLE);
        } else
        {
            ((ViewHolder)view.getTag()).atomLayout.setGravity(Gravity.LEFT);
            ((ViewHolder)view.getTag()).bubble.setBackgroundResource(com.umeng.common.c.a(context).b("umeng_fb_user_bubble"));
            ((ViewHolder)view.getTag()).rightMargin.setVisibility(View.VISIBLE);
            ((ViewHolder)view.getTag()).leftMargin.setVisibility(View.GONE);
        }
        // Every holder field is rewritten on each call, so a recycled row carries nothing over
        // from its previous position.
        return view;
    }

    /**
     * 绑定数据
     * 
     * @param feedback
     */
    public final void setFeedback(com.umeng.fb.e feedback)
    {
        // Only the reference is replaced. The list does not redraw until notifyDataSetChanged is
        // called.
        this.feedback = feedback;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById calls.
     */
    final class ViewHolder
    {
        LinearLayout atomLayout = null;
        RelativeLayout bubble;
        TextView atomText;
        TextView stateOrTime = null;
        View leftMargin = null;
        View rightMargin = null;
    }
}
