package com.welmemex;

import static com.welmemex.Magazine.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmemex.loopj.http.api.UrlConfig;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FashionItemCommonActivityTest {

	private static FashionItemCommonActivity open(String articleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FashionItemCommonActivity.class);
		intent.putExtra("fashionid", articleId);
		return Robolectric.buildActivity(FashionItemCommonActivity.class, intent).setup().get();
	}

	/**
	 * Builds a new row view through the adapter, so the text reflects the current data.
	 */
	private static String row(FashionItemCommonActivity a, int position, int id) {
		ListAdapter adapter = a.fashionListView.getAdapter();
		return ((TextView) adapter.getView(position, null, a.fashionListView).findViewById(id)).getText().toString();
	}

	/** A typed comment and then a canned reply are posted; each time the list reloads with it, newest first. */
	@Test
	public void postedCommentsComeBackInTheList() {
		StandIn.start();
		signIn("comment-reader", "3");
		FashionItemCommonActivity a = open("21");
		a.sayBox.setText("层次感很好");
		a.sayButton.performClick();
		assertTrue(StandIn.runUntil(() -> a.fashionListView.getAdapter() != null && a.fashionListView.getAdapter().getCount() == 1, 15000));
		assertEquals("层次感很好", row(a, 0, R.id.m_impression_detail_list_item_text));
		// A just-posted comment shows the name 游客 and the time 刚刚.
		assertEquals("游客", row(a, 0, R.id.fashioncom_username));
		assertEquals("刚刚", row(a, 0, R.id.m_impression_detail_list_item_time));

		// With the say box now empty, the button opens the canned-comment popup rather than
		// posting.
		a.sayButton.performClick();
		assertTrue(a.commentPopup.isShowing());
		a.commentListView.performItemClick(null, 2, 2);
		assertTrue(StandIn.runUntil(() -> a.fashionListView.getAdapter().getCount() == 2, 15000));
		// Canned comment 2 is posted and comes back at row 0, newest first.
		assertEquals(a.defaultComments[2], row(a, 0, R.id.m_impression_detail_list_item_text));
	}

	/** The list request names each parameter once, with the client header. */
	@Test
	public void listRequestCarriesEachParameterOnce() throws Exception {
		// Records each request's raw query and its holvooPhoneClient header, and answers every
		// request with ret 0.
		List<String> seen = new CopyOnWriteArrayList<String>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("holvooPhoneClient"));
			byte[] body = "<yms><ret>0</ret></yms>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		recorder.start();
		try {
			// apiUrl is static, so every later request in this JVM goes to the recorder's address.
			UrlConfig.apiUrl = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/index.php?";
			signIn("tok1", "3");
			open("11");
			assertTrue(StandIn.runUntil(() -> !seen.isEmpty(), 15000));
			// The first request is the list request: isv1=1, the comment action, pv=11 and the
			// token, sent with the header value "1".
			assertEquals("isv1=1&action=AndrFashion.article_comment&pv=11&token=tok1 1", seen.get(0));
		} finally {
			recorder.stop(0);
		}
	}

	/** A first list answer without items, then a posted comment: the reload shows the comment. */
	@Test
	public void aFirstAnswerWithoutItemsThenAPostShowsTheComment() throws Exception {
		List<String> lists = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// List requests are counted. The first gets ret 1 without items, later ones get one item;
		// every other request gets a bare ret 1.
		server.createContext("/", ex -> {
			String body = "<yms><ret>1</ret></yms>";
			// The trailing & makes this match the action name exactly, not longer names that begin
			// with it.
			if (ex.getRequestURI().getRawQuery().contains("action=AndrFashion.article_comment&")) {
				lists.add(body);
				if (lists.size() > 1) {
					// creatime is the current time in seconds, so the item is as new as the post.
					body = "<yms><ret>1</ret><items><item><id>1</id><uid>u</uid><fid>11</fid><content>好看</content>"
							+ "<creatime>" + System.currentTimeMillis() / 1000 + "</creatime><uname></uname><head_pic></head_pic></item></items></yms>";
				}
			}
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		try {
			UrlConfig.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?";
			signIn("tok2", "3");
			FashionItemCommonActivity a = open("11");
			assertTrue(StandIn.runUntil(() -> a.fashionListView.getAdapter() != null, 15000));
			// An answer without items still gives the list an adapter, with zero rows.
			assertEquals(0, a.fashionListView.getAdapter().getCount());
			a.sayBox.setText("好看");
			a.sayButton.performClick();
			// The reload after the post brings the single item the server now returns.
			assertTrue(StandIn.runUntil(() -> a.fashionListView.getAdapter().getCount() == 1, 15000));
			assertEquals("好看", row(a, 0, R.id.m_impression_detail_list_item_text));
		} finally {
			server.stop(0);
		}
	}
}
