/*
 * Reads a yms status reply into a StatusInfo, taking status from ret and the error message from
 * des. parseResult builds the listeners and runs the parser, and parse wraps the same StatusInfo
 * in an OperationResult for ResponseParser callers. The object sits in a field, so a call that
 * sees no yms root returns the previous one, or null.
 */
package com.welmemex.parser;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welmemex.httpoperation.OperationResult;
import com.welmemex.httpoperation.ResponseParser;
import com.welmemex.model.StatusInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultParser extends BaseParser<StatusInfo> implements
		ResponseParser
{

	private StatusInfo result;

	private String rootTag;
	private String retTag;
	private String desTag;

	public final StatusInfo parseResult(final InputStream stream)
	{
		RootElement root = new RootElement(rootTag);
		root.setStartElementListener(new StartElementListener() {
			public final void start(final Attributes attributes) {
				result = new StatusInfo();
			}
		});
		root.setEndElementListener(new EndElementListener() {
			public final void end() {}
		});
		root.getChild(retTag).setEndTextElementListener(
				new EndTextElementListener() {
					public final void end(final String body) {
						// "<ret>0</ret>" sets status 0; text that is not a decimal integer throws
						// NumberFormatException out of this method.
						result.setStatus(Integer.valueOf(body).intValue());
					}
				});
		
		root.getChild(desTag)
				.setEndTextElementListener(new EndTextElementListener() {
					public final void end(final String body) {
						result.setErrorMessage(body);
					}
				});
		// SocketException is caught ahead of IOException, its superclass, because the reverse
		// order would not compile. Each error is printed and the partial StatusInfo is returned.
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

	public ResultParser() {
		rootTag = "yms";
		retTag = "ret";
		desTag = "des";

	}

	@Override
	public final OperationResult parse(final InputStream stream)
	{
		parseResult(stream);
		return new OperationResult(result);
	}
}
