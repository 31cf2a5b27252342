/*
 * Drives the feedback screens end to end against the server from StandIn.start, starting from
 * HomeFragmentActivity as the app does. sendFeedback clicks the home's feedback row and builds
 * SendFeedback from the intent that click started. It fills the text, age and gender, submits, and
 * builds the FeedbackConversation from the next intent SendFeedback starts. stateOf and onRight
 * render one row of a conversation and read its state text and its side; onService reads what is
 * kept for this device. Tests poll with StandIn.runUntil until a send finishes before reading kept
 * data. A developer reply reaches the user through the alert shown after the home pauses and
 * resumes.
 */
package com.umeng.fb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.fb.a.f;
import com.umeng.fb.d;
import com.welmemex.HomeFragmentActivity;
import com.welmemex.R;
import com.welmemex.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The feedback jobs as the app starts them: from the home menu's feedback row, and the alert on the home's resume. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	ActivityController<HomeFragmentActivity> controller;
	HomeFragmentActivity home;

	@Before
	public void setUp() {
		StandIn.start();
		controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		home = controller.get();
	}

	/** The next screen the activity started of that class. */
	static Intent started(android.app.Activity from, Class<?> screen) {
		// Started intents are consumed while searching, so intents of other classes started before
		// the match are dropped, and a later call will not see them.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(screen.getName() + " not started");
	}

	/** Opens the send screen from the home menu, writes a feedback and submits it: gives its thread screen. */
	FeedbackConversation sendFeedback(String text) {
		home.findViewById(R.id.feedback_layout).performClick();
		Intent open = started(home, SendFeedback.class);
		SendFeedback send = Robolectric.buildActivity(SendFeedback.class, open).setup().get();
		// The spinner selections 2 and 1 are what the first test later finds kept as age "2" and
		// gender "1".
		send.f.setText(text);
		((Spinner) send.findViewById(R.id.umeng_fb_age_spinner)).setSelection(2);
		((Spinner) send.findViewById(R.id.umeng_fb_gender_spinner)).setSelection(1);
		send.findViewById(R.id.umeng_fb_submit).performClick();
		// Submitting both starts the thread screen and finishes SendFeedback. The test builds that
		// screen itself from the captured intent.
		Intent thread = shadowOf(send).getNextStartedActivity();
		assertTrue(send.isFinishing());
		return Robolectric.buildActivity(FeedbackConversation.class, thread).setup().get();
	}

	static String stateOf(FeedbackConversation c, int row) {
		// Each call renders a fresh row view with no convertView, so it reflects the current data
		// rather than a reused older view.
		View view = c.g.getView(row, null, c.getListView());
		return ((TextView) view.findViewById(R.id.umeng_fb_stateOrTime)).getText().toString();
	}

	static boolean onRight(FeedbackConversation c, int row) {
		View view = c.g.getView(row, null, c.getListView());
		// A row counts as on the right only when all three hold: the layout is right-aligned, the
		// left margin is visible and the right margin is gone. Any other mix counts as not on the
		// right.
		return (((LinearLayout) view.findViewById(R.id.umeng_fb_atomLinearLayout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
				&& view.findViewById(R.id.umeng_fb_atom_left_margin).getVisibility() == View.VISIBLE
				&& view.findViewById(R.id.umeng_fb_atom_right_margin).getVisibility() == View.GONE;
	}

	/** What the feedback service keeps for this device. */
	JSONArray onService() throws Exception {
		// The key is what device(home) returns, the same value sent as the device in the reply
		// request of developerReplyRaisesTheAlertAndShowsOnTheRight.
		return f.a("threads", "").getJSONObject("data").getJSONArray(com.umeng.fb.c.e.device(home));
	}

	/** The new-reply alert, once one is shown. */
	static Dialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog holding the new-reply box counts, so any other latest dialog yields null
		// and runUntil keeps waiting.
		return d != null && d.findViewById(R.id.umeng_fb_new_dev_reply_box) != null ? d : null;
	}

	@Test
	public void feedbackFromTheMenuIsSentAndShownInItsThread() throws Exception {
		final FeedbackConversation c = sendFeedback("首页加载太慢");
		assertEquals(1, c.g.getCount());
		// While a send is in progress the state text starts with "正在". Once it no longer does, the
		// row shows the entry's time in the pattern yyyy-M-d HH:mm.
		assertTrue(StandIn.runUntil(() -> !stateOf(c, 0).startsWith("正在"), 15000));
		assertEquals(new SimpleDateFormat("yyyy-M-d HH:mm").format(c.f.a(0).d_3), stateOf(c, 0));
		JSONObject kept = onService().getJSONObject(0);
		assertEquals("首页加载太慢", kept.getString("content"));
		// The kept entry's thread equals c.f.c, the same value later passed as the THREAD extra
		// when this conversation is opened.
		assertEquals(c.f.c, kept.getString("thread"));
		assertEquals("2", kept.getString("age"));
		assertEquals("1", kept.getString("gender"));
	}

	@Test
	public void threadsListTheFeedbackAndLeadToNewFeedbackAndToTheThread() {
		FeedbackConversation c = sendFeedback("希望增加更多品牌");
		// This second SendFeedback is built without an intent only to reach its list button. The
		// feedback sent before must already appear as the one row in the thread list.
		SendFeedback send = Robolectric.buildActivity(SendFeedback.class).setup().get();
		send.findViewById(R.id.umeng_fb_see_list_btn).performClick();
		assertTrue(send.isFinishing());
		Intent list = shadowOf(send).getNextStartedActivity();
		FeedbackConversations threads = Robolectric.buildActivity(FeedbackConversations.class, list).setup().get();
		ListView rows = threads.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("希望增加更多品牌", ((TextView) row.findViewById(R.id.umeng_fb_feedbackpreview)).getText().toString());
		// Clicking the row opens that conversation, passing the same thread value as the THREAD
		// extra.
		rows.performItemClick(row, 0, 0);
		assertEquals(c.f.c, shadowOf(threads).getNextStartedActivity().getStringExtra(FeedbackConversation.THREAD));
		threads.findViewById(R.id.umeng_fb_imgBtn_submitFb).performClick();
		assertEquals(SendFeedback.class.getName(), shadowOf(threads).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyInTheThreadIsKeptAsSendingThenSent() throws Exception {
		final FeedbackConversation c = sendFeedback("收藏的杂志打不开");
		c.i.setText("重启以后还是一样");
		c.findViewById(R.id.umeng_fb_btnSendFb).performClick();
		// The input box is emptied as soon as the reply is added as a second row, and that row
		// shows "正在发送…" before the send finishes.
		assertEquals("", c.i.getText().toString());
		assertEquals(2, c.g.getCount());
		assertEquals("正在发送…", stateOf(c, 1));
		assertTrue(StandIn.runUntil(() -> !stateOf(c, 1).startsWith("正在"), 15000));
		// Once the wait ends the second entry's state is d.a_2.Sent, and the service keeps it with
		// kind "UserReply".
		assertEquals(d.a_2.Sent, c.f.a(1).f);
		assertEquals("重启以后还是一样", onService().getJSONObject(1).getString("content"));
		assertEquals("UserReply", onService().getJSONObject(1).getString("kind"));
	}

	@Test
	public void developerReplyRaisesTheAlertAndShowsOnTheRight() throws Exception {
		final FeedbackConversation c = sendFeedback("能否支持夜间模式");
		// The first entry must reach Sent before the reply is posted, so the thread already exists
		// on the server side.
		assertTrue(StandIn.runUntil(() -> c.f.a(0).f == d.a_2.Sent, 15000));
		assertEquals("0", f.a("reply", "device=" + com.umeng.fb.c.e.device(home) + "&thread=" + c.f.c + "&content=" + "下个版本会支持").getString("errcode"));
		// Pausing and resuming the home is what triggers the check that raises the new-reply
		// alert.
		controller.pause().resume();
		assertTrue(StandIn.runUntil(() -> alert() != null, 15000));
		Dialog alert = alert();
		assertEquals("下个版本会支持", ((TextView) alert.findViewById(R.id.umeng_fb_new_dev_reply_box)).getText().toString());
		alert.findViewById(R.id.umeng_fb_see_detail_btn).performClick();
		// The alert's detail button starts this thread's conversation from the home. The
		// conversation built earlier now also holds the reply as its second row.
		assertEquals(c.f.c, started(home, FeedbackConversation.class).getStringExtra(FeedbackConversation.THREAD));
		assertEquals(2, c.g.getCount());
		assertTrue(onRight(c, 1));
		// The developer reply sits on the right and the user's own feedback does not.
		assertTrue(!onRight(c, 0));
	}

	@Test
	public void sendRules() {
		FeedbackConversation c = sendFeedback("第一条");
		// Whitespace-only input is ignored silently: no row is added and no toast is shown.
		c.i.setText("   ");
		c.findViewById(R.id.umeng_fb_btnSendFb).performClick();
		assertEquals(1, c.g.getCount());
		assertNull(ShadowToast.getLatestToast());
		// 141 characters is one over the limit. The text stays in the box so it can be shortened,
		// and the 140-character tooLong.substring(1) is then accepted.
		String tooLong = new String(new char[141]).replace('\0', '长');
		c.i.setText(tooLong);
		c.findViewById(R.id.umeng_fb_btnSendFb).performClick();
		assertEquals("内容不能超过140个字", ShadowToast.getTextOfLatestToast());
		assertEquals(tooLong, c.i.getText().toString());
		assertEquals(1, c.g.getCount());
		c.i.setText(tooLong.substring(1));
		c.findViewById(R.id.umeng_fb_btnSendFb).performClick();
		assertEquals(2, c.g.getCount());
	}

	@Test
	public void stateTextsAndSidesOfEachEntry() throws Exception {
		String thread = "t1";
		JSONArray entries = new JSONArray();
		// There is one entry per kind and state pair, all in one thread with the same time, so
		// each row's state text depends only on its state.
		for (String[] e : new String[][] { { "Starting", "Sent" }, { "DevReply", "Sent" }, { "UserReply", "Sending" }, { "UserReply", "Fail" }, { "UserReply", "Resending" } }) {
			entries.put(new JSONObject().put("thread", thread).put("entry", e[0] + e[1]).put("kind", e[0]).put("state", e[1]).put("content", "x").put("datetime", 1700000000000L));
		}
		for (int i = 0; i < entries.length(); i++) {
			// Each entry goes through c.e.a with the home as context before the conversation
			// screen is built from the thread id alone.
			com.umeng.fb.c.e.a(home, entries.getJSONObject(i));
		}
		FeedbackConversation c = Robolectric.buildActivity(FeedbackConversation.class, new Intent().putExtra(FeedbackConversation.THREAD, thread)).setup().get();
		// A sent entry shows its time, while Sending, Fail and Resending each show their own text.
		assertEquals(new SimpleDateFormat("yyyy-M-d HH:mm").format(new Date(1700000000000L)), stateOf(c, 0));
		assertEquals("正在发送…", stateOf(c, 2));
		assertEquals("发送失败", stateOf(c, 3));
		assertEquals("正在重新发送…", stateOf(c, 4));
		TextView fail = (TextView) c.g.getView(3, null, c.getListView()).findViewById(R.id.umeng_fb_stateOrTime);
		// The failed state's text is drawn in opaque red.
		assertEquals(0xFFFF0000, fail.getCurrentTextColor());
		// Only the DevReply row sits on the right. The Starting and UserReply rows stay on the
		// left whatever their state.
		assertTrue(onRight(c, 1));
		for (int row : new int[] { 0, 2, 3, 4 }) {
			assertTrue(!onRight(c, row));
		}
	}
}
