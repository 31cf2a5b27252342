/*
 * Feeds hand-built answers to the magazine parsers and pins down how each one maps fields and how
 * it fails. xml() encodes every body to UTF-8 and wraps it in an in-memory stream. The comment
 * cases go through comments(), which unwraps the payload of the parse result. Cut-off or foreign
 * input must give null rather than a partly filled object, except that a cut comment list keeps
 * the ret it had already read.
 */
package com.welmemex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmemex.model.ArticleDetail;
import com.welmemex.model.ArticleListResponse;
import com.welmemex.model.FashionItem;
import com.welmemex.model.FavorListResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The <yms> parsers of the magazine screens on good and broken answers. */
@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

	/**
	 * The charset is named explicitly so the Chinese text reaches the parser the same way whatever
	 * the platform's default charset is.
	 */
	private static InputStream xml(String body) throws Exception {
		return new ByteArrayInputStream(body.getBytes("UTF-8"));
	}

	/**
	 * A null payload, as for the HTML page below, casts to null, so the caller gets null instead
	 * of an exception.
	 */
	private static ArticleListResponse comments(String body) throws Exception {
		return (ArticleListResponse) new CommentParser().parse(xml(body)).payload;
	}

	@Test
	public void commentsMapEachItem() throws Exception {
		// creatime is written in epoch seconds, so the milliseconds are divided down; the first
		// item is dated now - 7200 and must read as "2小时前".
		long now = System.currentTimeMillis() / 1000;
		ArticleListResponse r = comments("<?xml version=\"1.0\" encoding=\"utf-8\"?><yms><ret>1</ret><des/><items>"
				+ "<item><id>2</id><uid>7</uid><fid>11</fid><content>好看</content><creatime>" + (now - 7200) + "</creatime>"
				+ "<uname>小美</uname><head_pic>7.png</head_pic></item>"
				+ "<item><id>1</id><content>不错</content><creatime>" + now + "</creatime><uname></uname></item></items></yms>");
		assertEquals(1, r.getCode());
		assertEquals(2, r.getArticles().size());
		ArticleDetail first = r.getArticles().get(0);
		// The comment fields reuse the article fields: content lands in title, uname in summary
		// and head_pic in link.
		assertEquals("好看", first.getTitle());
		assertEquals("小美", first.getSummary());
		assertEquals("7.png", first.getLink());
		assertEquals("2小时前", first.getTime());
		assertEquals("不错", r.getArticles().get(1).getTitle());
		// A ret of 0 with an empty <items> gives an empty list, not null.
		assertEquals(0, comments("<yms><ret>0</ret><items></items></yms>").getArticles().size());
	}

	@Test
	public void brokenCommentsKeepWhatWasRead() throws Exception {
		// The answer is cut off inside an item, so the ret read before the break is kept but no
		// partial list is handed back.
		ArticleListResponse cut = comments("<yms><ret>1</ret><items><item><content>半");
		assertEquals(1, cut.getCode());
		assertNull(cut.getArticles());
		// An error page without <yms> gives no payload at all.
		assertNull(comments("<html><body>502</body></html>"));
	}

	@Test
	public void favouritesListDropsTheLeadingSlash() throws Exception {
		FavorListResponse r = new FashionListParser().parse(xml("<yms><ret>1</ret><fashions><fashion><id>11</id>"
				+ "<title>羽绒服怎么选</title><content>羽绒服选购</content><addtime>2026-12-05</addtime>"
				+ "<pic_home>/upload/mag/1.png</pic_home><first_pic>/upload/goods/201.png</first_pic></fashion></fashions></yms>"));
		assertEquals(1, r.getCode());
		FashionItem item = r.getItems().get(0);
		assertEquals("11", item.getId());
		assertEquals("羽绒服怎么选", item.getTitle());
		assertEquals("羽绒服选购", item.getSummary());
		assertEquals("2026-12-05", item.getTime());
		// pic_home loses its leading slash in the image path, while first_pic keeps it in the pic
		// URL.
		assertEquals("upload/mag/1.png", item.getImagePath());
		assertEquals("/upload/goods/201.png", item.getPicUrl());
		// A ret of -1 with only <des> still parses, and the code comes through without any items.
		assertEquals(-1, new FashionListParser().parse(xml("<yms><ret>-1</ret><des>请先登录</des></yms>")).getCode());
	}

	/** A list that breaks off is no answer: the screens must not read it as an empty page. */
	@Test
	public void brokenFavouritesList() throws Exception {
		assertNull(new FashionListParser().parse(xml("<yms><ret>1</ret><fashions><fashion><id>11</id>")));
		// Empty input is treated as broken too, not as an empty list.
		assertNull(new FashionListParser().parse(xml("")));
	}

	@Test
	public void statusAnswers() throws Exception {
		// ResultParser hands ret back as the status, so 2 comes through unchanged.
		assertEquals(2, new ResultParser().parseResult(xml("<yms><ret>2</ret><des>已经投过票了</des></yms>")).getStatus());
		assertEquals(-1, new AvatarParser().parse(xml("<yms><ret>-1</ret><des>请先登录</des><head_pic/></yms>")).getCode());
		// An unterminated opening tag is a parse failure and gives null.
		assertNull(new ResultParser().parseResult(xml("<yms")));
	}
}
