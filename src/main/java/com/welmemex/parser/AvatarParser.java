/*
 * Reads a yms XML reply from a stream into an ApiResponse. The root start creates the response,
 * and the text of the ret, des and head_pic children fills its code, message and detail. The
 * response lives in a field, so a call that finds no yms root returns the previous call's
 * response, or null on the first call.
 */
package com.welmemex.parser;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welmemex.model.ApiResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AvatarParser extends BaseParser<ApiResponse>
{

	private String rootTag;
	private String retTag;
	private String desTag;
	private String headPicTag;

	private ApiResponse result;

	public final ApiResponse parse(final InputStream stream)
	{
		// Only direct children of the root are matched; a ret nested deeper is ignored.
		RootElement root = new RootElement(rootTag);
		root.setStartElementListener(new StartElementListener() {
			public final void start(final Attributes attributes) {
				result = new ApiResponse();
			}
		});
		root.setEndElementListener(new EndElementListener() {
			public final void end() {
			}
		});
		root.getChild(retTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						// ret must be a decimal integer, so "<ret>0</ret>" gives code 0; other
						// text throws NumberFormatException out of parse.
						result.setCode(Integer.valueOf(body).intValue());
					}
				});
		root.getChild(desTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setMessage(body);
					}
				});
		root.getChild(headPicTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						result.setDetail(body);
					}
				});
		// Parse errors are printed, and whatever the response holds so far is returned.
		try {
			Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}

	public AvatarParser() {
		rootTag = "yms";
		retTag = "ret";
		desTag = "des";
		headPicTag = "head_pic";

	}
}
