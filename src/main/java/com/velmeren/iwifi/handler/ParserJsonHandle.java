/*
 * A SAX handler that echoes every lower-cased tag and text chunk into a trace string and gathers
 * the text inside return and exception elements. characters can deliver text in several pieces, so
 * each piece is appended. Both values stay null until text is seen.
 */
package com.velmeren.iwifi.handler;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserJsonHandle extends DefaultHandler{
	private StringBuffer testSb=new StringBuffer();
	private boolean isInReturn;
	private boolean isInException;
	private String returnValue = null;
	private String exception;
	
	
	
	public String getTest() {
		return testSb.toString();
	}

	public String getException() {
		return exception;
	}

	public String getReturnValue() {
		return returnValue;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is used when the parser supplies it; otherwise qName is used.
		String tagName = localName.length() != 0 ? localName : qName;
		tagName = tagName.toLowerCase(Locale.getDefault()).trim();
		testSb.append("<");
		testSb.append(tagName);
		testSb.append(">");
		if (tagName.equals("return")) {
			isInReturn = true;
		} else if (tagName.equals("exception")) {
			isInException = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String tagName = localName.length() != 0 ? localName : qName;
		tagName = tagName.toLowerCase(Locale.getDefault()).trim();
		testSb.append("</");
		testSb.append(tagName);
		testSb.append(">");
		if (tagName.equals("return")) {
			isInReturn = false;
		} else if (tagName.equals("exception")) {
			isInException = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		testSb.append(new String(ch, start, length));
		// Text inside an exception element nested in return goes to returnValue, because return is
		// checked first.
		if (isInReturn) {
			returnValue = (returnValue == null ? "" : returnValue)
					+ new String(ch, start, length);
		} else if (isInException) {
			exception = (exception == null ? "" : exception)
					+ new String(ch, start, length);
		}
	}
}
