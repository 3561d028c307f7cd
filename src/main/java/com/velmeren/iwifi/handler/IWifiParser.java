/*
 * Lazily created shared wrapper around one SAXParser that feeds an XML stream to a caller's
 * DefaultHandler. getIWifiParser builds the instance on first use and returns that same instance
 * afterwards. parse reports whether the document was read to the end without a SAX or I/O error.
 */
package com.velmeren.iwifi.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class IWifiParser {
	private static IWifiParser parser = null;
	private SAXParser saxParser = null;

	/**
	 * If no parser can be configured, saxParser stays null and every later parse returns false.
	 */
	private IWifiParser() {

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			saxParser = saxParserFactory.newSAXParser();
		} catch (ParserConfigurationException e) {
			saxParser = null;
		} catch (SAXException e) {
			saxParser = null;
		}

	}

	public static IWifiParser getIWifiParser() {
		if (parser == null) {
			parser = new IWifiParser();
		}
		return parser;
	}

	/**
	 * Returns false without parsing when the parser, stream or handler is null; the results are
	 * kept in the handler's own state.
	 */
	public boolean parse(InputStream is, DefaultHandler handler) {
		boolean ret = false;
		InputSource wrapis = null;
		XMLReader reader = null;
		if (saxParser != null && is != null && handler != null) {
			try {
				wrapis = new InputSource(is);
				reader = saxParser.getXMLReader();
				reader.setContentHandler(handler);
				// external entities resolve to empty content
				reader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				reader.parse(wrapis);
				ret = true;
			} catch (SAXException e) {
			} catch (IOException e) {
			}
		}
		return ret;
	}
}
