/*
 * Lets the SOAP envelope map xsd "float" values to java.lang.Float. register adds the mapping,
 * readInstance parses the element text, and writeInstance writes value.toString() as text.
 */
package com.welravia.wifiapp.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Marshal;
import unnamed.SoapEnvelope;

public final class FloatAdapter implements Marshal {

	@Override
	public final Object readInstance(XmlPullParser reader, String name)
			throws IOException, XmlPullParserException {
		// Text that is not a number throws NumberFormatException.
		return Float.parseFloat(reader.nextText());
	}

	@Override
	public final void register(SoapEnvelope provider) {
		provider.addMapping(provider.xsd, "float", Float.class, this);
	}

	@Override
	public final void writeInstance(XmlSerializer writer, Object value) throws IOException {
		writer.text(value.toString());
	}

}
