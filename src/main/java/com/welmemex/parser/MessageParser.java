/*
 * Reads a yms message reply into a ShareInfo. ret and msgId under the root, and Id, FUN and con
 * under the msg child, are copied into type, title, url, imageUrl and content. The ShareInfo is
 * made at the root start and kept in a field, so errors print and return what was filled so far,
 * and a stream with no yms root returns the last call's object or null.
 */
package com.welmemex.parser;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.welmemex.model.ShareInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class MessageParser extends BaseParser<ShareInfo>
{

	private String rootTag;
	private String retTag;
	private String msgIdTag;
	private String msgTag;
	private String funTag;
	private String idTag;
	private String conTag;
	private ShareInfo result;

	public final ShareInfo parse(final InputStream stream)
	{
		RootElement root = new RootElement(rootTag);

		root.setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
				result = new ShareInfo();
			}

			public final void end() {
			}

		});
		root.getChild(retTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						// "<ret>2</ret>" sets type 2; non-numeric text throws
						// NumberFormatException, which is not caught here.
						result.setType(Integer.valueOf(body).intValue());
					}
				});
		root.getChild(msgIdTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setTitle(body);
					}
				});
		root.getChild(msgTag).setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
			}

			public final void end() {
			}

		});
		// XML names are case-sensitive, so only "Id" and "FUN" match here; lowercase "id" or "fun"
		// inside msg are ignored.
		root.getChild(msgTag).getChild(idTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setUrl(body);
					}
				});
		root.getChild(msgTag).getChild(funTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setImageUrl(body);
					}
				});
		root.getChild(msgTag).getChild(conTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setContent(body);
					}
				});

		try {
			Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}

	public MessageParser() {
		rootTag = "yms";
		retTag = "ret";
		msgIdTag = "msgId";
		msgTag = "msg";
		funTag = "FUN";
		idTag = "Id";
		conTag = "con";

	}
}
