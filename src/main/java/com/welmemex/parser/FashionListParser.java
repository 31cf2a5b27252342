/*
 * Declares a tree of android.sax elements for a yms reply and hands its content handler to
 * Xml.parse. Start and end listeners build a FavorListResponse, a list of FashionItem and the item
 * in progress, and text listeners copy each fashion child's text into that item. Nothing is
 * returned until the whole stream has been read.
 */
package com.welmemex.parser;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.welmemex.model.FashionItem;
import com.welmemex.model.FavorListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a FavorListResponse from yms/ret and the fashion entries under yms/fashions. Parse
 * state lives in fields, so one instance must not parse two streams at once.
 */
public final class FashionListParser extends BaseParser<FavorListResponse>
{
	private FavorListResponse result;

	private ArrayList<FashionItem> fashions;

	/**
	 * Package-private; replaced at each fashion start and added to the list at that fashion's end.
	 */
	FashionItem currentFashion;

	private String rootTag;
	private String retTag;
	private String fashionsTag;
	private String fashionTag;

	private String contentTag;
	private String idTag;
	private String titleTag;
	private String addtimeTag;
	private String picHomeTag;
	private String firstPicTag;

	/**
	 * Errors are printed and null is returned, so a stream that breaks off is not read as an
	 * answer. If no yms root opens, the previous result, or null, comes back.
	 */
	public final FavorListResponse parse(final InputStream stream)
	{
		RootElement root = new RootElement(rootTag);

		root.setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
				// A new response is made at each yms start, so text seen later lands in the
				// current call's object.
				result = new FavorListResponse();
			}

			public final void end() {
			}

		});
		root.getChild(retTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						// ret must be a decimal integer: "<ret>1</ret>" sets code 1, while text
						// such as "ok" throws NumberFormatException, which parse does not catch.
						result.setCode(Integer.valueOf(body).intValue());
					}
				});

		root.getChild(fashionsTag).setElementListener(new ElementListener() {
			public final void start(final Attributes attributes) {
				fashions = new ArrayList<FashionItem>();
			}

			// Items are attached only when fashions closes; a second fashions block replaces the
			// first list, and without one setItems is never called.
			public final void end() {
				result.setItems(fashions);
			}
		});
		root.getChild(fashionsTag).getChild(fashionTag).setElementListener(
				new ElementListener() {
					public final void start(final Attributes attributes) {
						currentFashion = new FashionItem();
					}

					public final void end() {
						fashions.add(currentFashion);
					}

				});
		// Example: <fashion><id>7</id><title>A</title></fashion> yields a FashionItem with id "7"
		// and title "A", appended when </fashion> is read; missing children leave the matching
		// setters uncalled.
		root.getChild(fashionsTag).getChild(fashionTag).getChild(idTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setId(body);
					}
				});
		root.getChild(fashionsTag).getChild(fashionTag).getChild(addtimeTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setTime(body);
					}
				});
		// pic_home goes to imagePath and content to summary, so the names in the XML and the model
		// differ.
		root.getChild(fashionsTag).getChild(fashionTag).getChild(picHomeTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setImagePath(body);
					}
				});
		root.getChild(fashionsTag).getChild(fashionTag).getChild(titleTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setTitle(body);
					}
				});
		root.getChild(fashionsTag).getChild(fashionTag).getChild(contentTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setSummary(body);
					}
				});
		
		
		// first_pic fills picUrl; pic_home and first_pic are separate fields on the item.
		root.getChild(fashionsTag).getChild(fashionTag).getChild(firstPicTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						currentFashion.setPicUrl(body);
					}
				});
		
		
		
		try {
			Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public FashionListParser() {
		rootTag = "yms";
		retTag = "ret";
		fashionsTag = "fashions";
		fashionTag = "fashion";
		contentTag = "content";
		idTag = "id";
		titleTag = "title";
		addtimeTag = "addtime";
		picHomeTag = "pic_home";
		firstPicTag = "first_pic";

	}
}
