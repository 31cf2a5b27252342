/*
 * Android's three SAX entry points (stream with encoding, Reader, String) each wrap the input in
 * an InputSource and pass it to one private parse, which builds a JDK parser and reports the
 * events to the caller's ContentHandler.
 */
package com.welmemex;

import android.util.Xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * android.util.Xml's SAX parsing runs on the platform's native Expat, which Robolectric lacks: under
 * test it runs on the JDK's SAX parser (namespace-aware, as Expat is there).
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		InputSource source = new InputSource(in);
		// Xml.Encoding names use underscores where the standard names use hyphens, so UTF_8
		// becomes "UTF-8" and ISO_8859_1 "ISO-8859-1".
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws Exception {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws Exception {
		parse(new InputSource(new StringReader(xml)), contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws Exception {
		// A new factory and parser for each call, so no parser state is shared between calls or
		// threads.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		// Exceptions from the parser or from the handler go straight to the caller.
		reader.parse(source);
	}
}
