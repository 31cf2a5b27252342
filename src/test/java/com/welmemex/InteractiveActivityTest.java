/*
 * Plays the guessing-game screen against the question the server sends. The helpers read a
 * NeatTextView's text, test whether a text is one of a string-array resource's messages, and read
 * a view's visibility. One test makes a wrong and then a right guess; the other serves a question
 * with only four answers and makes six guesses.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InteractiveActivityTest {

	/**
	 * String.valueOf turns a null text into "null" rather than throwing.
	 */
	private static String text(Activity a, int id) {
		return String.valueOf(((com.welmemex.view.NeatTextView) a.findViewById(id)).getText());
	}

	/**
	 * Messages are picked from string arrays, so the tests check membership instead of one exact
	 * string.
	 */
	private static boolean in(Activity a, int array, String s) {
		return Arrays.asList(a.getResources().getStringArray(array)).contains(s);
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The server's question; a wrong guess slides in a panel, the right one shows the answer with four stars; close goes home. */
	@Test
	public void wrongThenRightGuessThenHome() {
		StandIn.start();
		InteractiveActivity a = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
		// The first button gets its label only once the question has loaded.
		assertTrue(StandIn.runUntil(() -> "耐克".contentEquals(a.btn1.getText()), 15000));
		assertEquals("哪个品牌的标志是一个对勾？", text(a, R.id.interactive_content));

		// btn2 is a wrong answer, so the error panel slides in with one of the first-error
		// messages.
		a.btn2.performClick();
		assertEquals(View.VISIBLE, shown(a, R.id.interactive_content_rl_2));
		assertTrue(in(a, R.array.first_error, text(a, R.id.interactive_content_2)));

		a.findViewById(R.id.interactive_peep_btn).performClick();
		assertEquals(View.VISIBLE, shown(a, R.id.interactive_bottom_space));
		// The condition is never true, so this only lets 2100 ms pass for the bottom panel to hide
		// itself.
		StandIn.runUntil(() -> false, 2100);
		assertEquals(View.GONE, shown(a, R.id.interactive_bottom_space));

		// The right answer after one miss earns four stars, not five.
		a.btn1.performClick();
		assertEquals(View.VISIBLE, shown(a, R.id.anser_scroll));
		assertEquals(View.GONE, shown(a, R.id.stars_five));
		assertEquals(View.VISIBLE, shown(a, R.id.stars_four));
		assertTrue(in(a, R.array.interactive_four_star, text(a, R.id.interactive_anser_content)));

		a.findViewById(R.id.closeBtn).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A question with fewer than six answers: six guesses are all wrong and the last keeps the fifth message. */
	@Test
	public void fewerThanSixAnswersSurvivesSixGuesses() throws Exception {
		JSONObject data = StandIn.data();
		// Keeps only the first four answers, so two of the six buttons have no answer behind them.
		data.getJSONObject("game").put("answer", data.getJSONObject("game").getJSONArray("answer").subList(0, 4));
		StandInServer server = StandIn.serve(data);
		try {
			InteractiveActivity a = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
			assertTrue(StandIn.runUntil(() -> "哪个品牌的标志是一个对勾？".equals(text(a, R.id.interactive_content)), 15000));
			a.findViewById(R.id.interactive_peep_btn).performClick();
			// Peeking before any guess only shows a reminder message.
			assertEquals("一次都不猜，我们小编可要伤心啦，要先猜一次才可以偷瞄呀", text(a, R.id.interactive_content_2));
			for (View b : new View[] { a.btn1, a.btn2, a.btn3, a.btn4, a.btn5, a.btn6 }) {
				b.performClick();
			}
			// With no right answer the answer view stays invisible and the last message comes from
			// the fifth-error set.
			assertEquals(View.INVISIBLE, shown(a, R.id.anser_scroll));
			assertTrue(in(a, R.array.fifth_error, text(a, R.id.interactive_content_2)));
		} finally {
			// Stops the custom server and starts the default one again, even after a failure, so
			// later tests see the normal data.
			server.stop();
			StandIn.start();
		}
	}
}
