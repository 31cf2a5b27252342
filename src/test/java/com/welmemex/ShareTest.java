/*
 * Checks sharing from the goods, magazine and trend screens to Weibo, QQ zone and WeChat. Each
 * target's SDK class records what was sent, in the static lists StatusesAPI.posted,
 * Tencent.requests and WXAPIFactory.sent. shareTwice taps a target once to sign in, waits, then
 * taps it again and sends from the share screen that the second tap started. Those lists are
 * static and kept between tests, so tests read the last entry or clear the list first. The @Before
 * starts each test as a guest pointed at the StandIn server.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.api.StatusesAPI;
import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.HttpUtil;
import com.welmemex.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a goods item, a magazine article and a trend article from their screens to each
 * target's stand-in, and WeChat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	Application app;

	@Before
	public void guest() {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("type", "0").putString("token_new", "guest-token").commit();
	}

	/**
	 * Sets the share screen's class on the given intent, which changes the caller's intent, builds
	 * the screen, and taps send. The screen is answered so callers can check whether it finished.
	 */
	static ShareToWeiboActivity send(Intent extras) {
		extras.setClass(RuntimeEnvironment.getApplication(), ShareToWeiboActivity.class);
		ShareToWeiboActivity share = Robolectric.buildActivity(ShareToWeiboActivity.class, extras).setup().get();
		share.findViewById(R.id.share_send_btn).performClick();
		return share;
	}

	static boolean weiboUser() {
		// After the Weibo sign-in the app's type is "2", as goodsItemToWeiboAndQqZone asserts.
		return "2".equals(YiMShowApplication.getType());
	}

	boolean qqSession() {
		// A QQ session counts as present once a non-empty openid is stored.
		return !new AppPreferences(app).getTencentOpenid().equals("");
	}

	static Map<String, String> lastWeiboPost() {
		// The last post; this throws if nothing has been posted yet.
		return StatusesAPI.posted.get(StatusesAPI.posted.size() - 1);
	}

	/** Taps a share target: the first tap signs in (until signedIn), the next opens the share screen. */
	static void shareTwice(android.app.Activity screen, android.view.View target, BooleanSupplier signedIn) {
		target.performClick();
		// A sign-in that is not done within 15 s fails here, before the second tap.
		assertTrue(StandIn.runUntil(signedIn, 15000));
		target.performClick();
		// The share screen is built from the next recorded started activity of that screen, which
		// is the one the second tap started.
		send(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void goodsItemToWeiboAndQqZone() {
		BrandShopActivity goods = BrandShopActivityTest.open("101");
		shareTwice(goods, goods.findViewById(R.id.share_weibo), ShareTest::weiboUser);
		assertEquals("2", YiMShowApplication.getType());
		// The status starts with the goods name and a space; the rest of it is not checked.
		assertTrue(lastWeiboPost().get("status").startsWith("耐克跑鞋 "));
		assertEquals(UrlConfig.thumbPicUrl + "/upload/goods/101.png", lastWeiboPost().get("url"));

		shareTwice(goods, goods.findViewById(R.id.share_qqzone), this::qqSession);
		// The QQ zone post goes out after the send returns, so the test waits for a request to be
		// recorded.
		assertTrue(StandIn.runUntil(() -> Tencent.requests.size() > 0, 15000));
		Bundle post = Tencent.requests.get(Tencent.requests.size() - 1);
		assertTrue(post.getString("con").startsWith("耐克跑鞋 "));
		// richval must start with the goods image URL followed by "&"; what comes after is not
		// checked.
		assertTrue(post.getString("richval").startsWith("url=" + UrlConfig.thumbPicUrl + "/upload/goods/101.png&"));
	}

	/** A share tap while the goods info has not come (here its request fails) does nothing. */
	@Test
	public void goodsShareBeforeItsInfoDoesNothing() {
		// Port 9 on the local host gets no answer, so the goods request fails; the next test's
		// @Before points the app back at the server.
		StandIn.pointAt("http://127.0.0.1:9");
		BrandShopActivity goods = Robolectric.buildActivity(BrandShopActivity.class,
				new Intent().putExtra("brandgoodid", "101")).setup().get();
		goods.findViewById(R.id.share_weibo).performClick();
		goods.findViewById(R.id.share_friend).performClick();
		// null: neither tap started any screen.
		assertNull(shadowOf(goods).getNextStartedActivity());
	}

	@Test
	public void goodsItemToWeChatChatAndTimeline() {
		BrandShopActivity goods = BrandShopActivityTest.open("101");
		// Cleared because the list is static and holds requests from earlier tests.
		WXAPIFactory.sent.clear();
		goods.findViewById(R.id.share_weixin).performClick();
		goods.findViewById(R.id.share_friend).performClick();
		assertTrue(StandIn.runUntil(() -> WXAPIFactory.sent.size() == 2, 15000));
		for (Object sent : WXAPIFactory.sent) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) sent;
			assertTrue(req.message.thumbData.length > 0);
			// The request with scene 0 carries the goods page; the other must have scene 1 and
			// carry the goods image.
			if (req.scene == 0) {
				assertEquals("http://a.shop.example/goods/101.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				assertTrue(req.message.description.startsWith("耐克跑鞋 "));
			} else {
				assertEquals(1, req.scene);
				// The image URL has a 480 × 480 size appended to the thumb URL.
				assertEquals(UrlConfig.thumbPicUrl + "/upload/goods/101.png&w=480&h=480", ((WXImageObject) req.message.mediaObject).imageUrl);
			}
		}
	}

	@Test
	public void magazineArticleToEachTarget() {
		MagazineItemActivity magazine = Robolectric.buildActivity(MagazineItemActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		// The share button is looked up only once it exists.
		assertTrue(StandIn.runUntil(() -> magazine.findViewById(R.id.btn_share) != null, 15000));
		magazine.findViewById(R.id.btn_share).performClick();
		// The targets sit in the popup window that the share button opens, not in the activity's
		// own layout.
		android.view.View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		shareTwice(magazine, popup.findViewById(R.id.share_weibo), ShareTest::weiboUser);
		assertEquals("羽绒服怎么选", lastWeiboPost().get("status"));
		// The magazine image goes through HttpUtil.thumbProxyUrl with a leading slash on the path.
		assertEquals(HttpUtil.thumbProxyUrl + "/upload/mag/1.png", lastWeiboPost().get("url"));

		shareTwice(magazine, popup.findViewById(R.id.share_qqzone), this::qqSession);
		// The QQ zone request is made asynchronously, so the test polls until its "con" is the
		// title.
		assertTrue(StandIn.runUntil(() -> "羽绒服怎么选".equals(Tencent.requests.get(Tencent.requests.size() - 1).getString("con")), 15000));

		WXAPIFactory.sent.clear();
		popup.findViewById(R.id.share_weixin).performClick();
		assertTrue(StandIn.runUntil(() -> WXAPIFactory.sent.size() == 1, 15000));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals("羽绒服怎么选", req.message.description);
		assertEquals("http://share.example/fashion/1-11.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void trendArticleToWeiboCarriesItsPage() {
		// Signing in to Weibo first lets the share tap open the share screen at once, without a
		// sign-in round.
		LoginTest.loginThrough(R.id.sina_relayout);
		// opened from the favourites list with its parallel lists
		Intent open = new Intent(app, FashionListInfoActivity.class).putExtra("fashionid", 0).putExtra("Type", "1")
				.putStringArrayListExtra("articlefavor", list("1")).putStringArrayListExtra("artcileIdList", list("11"))
				.putStringArrayListExtra("artcileNameList", list("春装")).putStringArrayListExtra("picurl", list("upload/mag/1.png"));
		FashionListInfoActivity article = Robolectric.buildActivity(FashionListInfoActivity.class, open).setup().get();
		article.findViewById(R.id.fashionshare).performClick();
		send(shadowOf(article).getNextStartedActivity());
		assertEquals("春装 http://www.trendpage.example/fashionPage?id=11", lastWeiboPost().get("status"));
		// Here the picture path has no leading slash, so none appears after the proxy URL.
		assertEquals(HttpUtil.thumbProxyUrl + "upload/mag/1.png", lastWeiboPost().get("url"));
	}

	static ArrayList<String> list(String item) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(item);
		return list;
	}

	@Test
	public void qqZoneRefusesAnUnknownToken() {
		LoginTest.loginThrough(R.id.qq_relayout);
		// A token the server does not know, so the QQ zone request is refused.
		new AppPreferences(app).setTencentAccessToken("stale");
		ShareToWeiboActivity share = send(new Intent().putExtra("title", "春装").putExtra("shareTo", 2)
				.putExtra("picurl", "upload/mag/1.png").putExtra("comefrom", "FashionMagazine"));
		assertTrue(StandIn.runUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// After the failure toast the share screen stays open.
		assertFalse(share.isFinishing());
	}

	@Test
	public void weChatAnswersToTheCallbackScreen() {
		IWXAPI api = WXAPIFactory.createWXAPI(app, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = "http://a.shop.example/goods/101.html";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "brandshop1";
		req.message = new WXMediaMessage(page);
		api.sendReq(req);
		// The answer is recorded as an activity the application started, and the callback screen
		// is built from it.
		Intent answer = shadowOf(app).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The callback screen shows its toast and finishes on its own.
		assertTrue(entry.isFinishing());
	}
}
