package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.api.StatusesAPI;
import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.HttpUtil;
import com.welmemex.wxapi.WXEntryActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing from the share screen with the extras its callers send, and WeChat's answer.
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

	static ShareToWeiboActivity send(Intent extras) {
		extras.setClass(RuntimeEnvironment.getApplication(), ShareToWeiboActivity.class);
		ShareToWeiboActivity share = Robolectric.buildActivity(ShareToWeiboActivity.class, extras).setup().get();
		share.findViewById(R.id.share_send_btn).performClick();
		return share;
	}

	static Map<String, String> lastWeiboPost() {
		return StatusesAPI.posted.get(StatusesAPI.posted.size() - 1);
	}

	@Test
	public void goodsItemToWeibo() {
		LoginTest.loginThrough(R.id.sina_relayout);
		ShareToWeiboActivity share = send(new Intent().putExtra("title", "红裙 新款").putExtra("shareTo", 1)
				.putExtra("picurl", "upload/goods/101.png").putExtra("comefrom", "BrandShopActivity"));
		assertTrue(share.isFinishing());
		assertEquals("红裙 新款", lastWeiboPost().get("status"));
		assertEquals(UrlConfig.thumbPicUrl + "upload/goods/101.png", lastWeiboPost().get("url"));
	}

	@Test
	public void trendArticleToWeiboCarriesItsPage() {
		LoginTest.loginThrough(R.id.sina_relayout);
		String pic = HttpUtil.thumbProxyUrl + "upload/mag/1.png";
		send(new Intent().putExtra("url", "http://www.trendpage.example/fashionPage?id=7").putExtra("title", "春装")
				.putExtra("picurl", pic).putExtra("comefrom", "FashionListInfoActivity"));
		assertEquals("春装 http://www.trendpage.example/fashionPage?id=7", lastWeiboPost().get("status"));
		assertEquals(pic, lastWeiboPost().get("url"));
	}

	@Test
	public void articleToQqZone() {
		LoginTest.loginThrough(R.id.qq_relayout);
		ShareToWeiboActivity share = send(new Intent().putExtra("title", "春装").putExtra("shareTo", 2)
				.putExtra("picurl", "upload/mag/1.png").putExtra("comefrom", "FashionMagazine"));
		assertTrue(StandIn.runUntil(share::isFinishing, 5000));
		Bundle post = Tencent.requests.get(Tencent.requests.size() - 1);
		assertEquals("春装", post.getString("con"));
		assertTrue(post.getString("richval").startsWith("url=" + HttpUtil.thumbProxyUrl + "upload/mag/1.png&"));
	}

	@Test
	public void qqZoneRefusesAnUnknownToken() {
		LoginTest.loginThrough(R.id.qq_relayout);
		new AppPreferences(app).setTencentAccessToken("stale");
		ShareToWeiboActivity share = send(new Intent().putExtra("title", "春装").putExtra("shareTo", 2)
				.putExtra("picurl", "upload/mag/1.png").putExtra("comefrom", "FashionMagazine"));
		assertTrue(StandIn.runUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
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
		Intent answer = shadowOf(app).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
