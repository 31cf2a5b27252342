/*
 * Turns a yms XML comment list into an ArticleListResponse wrapped in an OperationResult, for
 * callers that use the ResponseParser interface. parse runs parseComments, which registers
 * listeners on the yms, ret, items and item elements and then drives the Android SAX parser. The
 * listeners share the result, comments and currentComment fields, so one instance must parse one
 * stream at a time. Each item's children are copied into ArticleDetail fields under other names,
 * such as uname into summary and head_pic into link.
 */
package com.welmemex.parser;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.welmemex.httpoperation.OperationResult;
import com.welmemex.httpoperation.ResponseParser;
import com.welmemex.model.ArticleDetail;
import com.welmemex.model.ArticleListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentParser extends BaseParser<ArticleListResponse> implements
		ResponseParser
{

	private ArticleListResponse result;

	private ArrayList<ArticleDetail> comments;

	/**
	 * The item being filled; it is replaced at each item start and added to the list at that
	 * item's end.
	 */
	ArticleDetail currentComment;

	private String rootTag;
	private String retTag;
	private String itemsTag;
	private String itemTag;
	private String idTag;
	private String uidTag;
	private String cidTag;
	private String contentTag;
	private String creatimeTag;
	private String fidTag;
	private String unameTag;
	private String headPicTag;
	private String isMeTag;

	private ArticleListResponse parseComments(final InputStream stream)
	{
		RootElement root = new RootElement(rootTag);
		root.setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
				result = new ArticleListResponse();
			}

			public final void end() {
			}

		});
		root.getChild(retTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setCode(Integer.valueOf(body).intValue());
					}
				});

		// A new list is created at each items start and set on the response at its end, so with
		// two items blocks the last one wins; with none, setArticles is never called.
		root.getChild(itemsTag).setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
				comments = new ArrayList<ArticleDetail>();
			}

			public final void end() {
				result.setArticles(comments);
			}
		});
		root.getChild(itemsTag).getChild(itemTag).setElementListener(
				new ElementListener() {
					public final void start(final Attributes attributes) {
						currentComment = new ArticleDetail();
					}

					public final void end() {
						comments.add(currentComment);
					}

				});
		// Field mapping: id goes to author, uid to cover, fid to source, content to title,
		// creatime to time.
		root.getChild(itemsTag).getChild(itemTag).getChild(idTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setAuthor(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(uidTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setCover(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(fidTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setSource(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(contentTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setTitle(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(creatimeTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setTime(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(headPicTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setLink(body);
					}
				});
		root.getChild(itemsTag).getChild(itemTag).getChild(unameTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentComment.setSummary(body);
					}
				});

		// SocketException must be caught before IOException, its superclass, or the later catch
		// would be unreachable and not compile. Errors are printed and whatever the response holds
		// so far is returned.
		try {
			Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public final OperationResult parse(final InputStream stream)
	{
		// The return value is not used; the result field set by parseComments is what gets
		// wrapped, and it is the same object.
		parseComments(stream);
		return new OperationResult(result);
	}

	public CommentParser() {
		rootTag = "yms";
		retTag = "ret";
		itemsTag = "items";
		itemTag = "item";
		idTag = "id";
		uidTag = "uid";
		cidTag = "cid";
		contentTag = "content";
		creatimeTag = "creatime";
		fidTag = "fid";
		unameTag = "uname";
		headPicTag = "head_pic";
		isMeTag = "isme";

	}
}
