/*
 * Writes SOAP 1.1 request bodies and parses replies with the platform XmlPull serializer and
 * parser. Callers register type mappings and Marshal objects, set request, and pass the envelope
 * to HttpTransport.call. That call uses write for the request body and read for the reply, and
 * getResponse then returns the parsed value or throws the stored fault.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * SOAP 1.1 序列化信封：登记类型映射和编组器，写出 request，解析应答。
 */
public class SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** xsd 命名空间 */
	public String xsd = "http://www.w3.org/2001/XMLSchema";
	/** true 时参数元素带方法的命名空间（.Net 服务） */
	public boolean dotNet;
	/** 请求方法及参数 */
	public SoapMethod request;
	/** 请求的编码 */
	public String encoding = "UTF-8";

	/**
	 * Marshals are looked up by type key when reading and by exact value class when writing;
	 * classesByType is consulted only when reading.
	 */
	private final Map<String, Marshal> marshalsByType = new HashMap<String, Marshal>();
	private final Map<Class, Marshal> marshalsByClass = new HashMap<Class, Marshal>();
	private final Map<String, Class> classesByType = new HashMap<String, Class>();

	/**
	 * Both are cleared at the start of every read, and at most one of them is set afterwards.
	 */
	private Object response;
	private SoapFault fault;

	/** 登记复合类型 {namespace}name 对应的类 */
	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	/**
	 * 登记类型 {namespace}name 对应的类；marshal 不为 null 时该类型的值由它读写。
	 */
	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		// Keys look like {namespace}name; registering the same key again replaces the earlier
		// entry.
		String key = key(namespace, name);
		if (marshal != null) {
			marshalsByType.put(key, marshal);
			marshalsByClass.put(clazz, marshal);
		} else {
			classesByType.put(key, clazz);
		}
	}

	private static String key(String namespace, String name) {
		return "{" + namespace + "}" + name;
	}

	/** 应答 Body 中第一个元素的第一个子元素的值；应答为 Fault 时抛出 SoapFault */
	public Object getResponse() throws SoapFault {
		if (fault != null) {
			throw fault;
		}
		return response;
	}

	/** 请求报文 */
	byte[] write() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(out, encoding);
		// Prefixes bound before the root tag are declared on the Envelope element.
		writer.setPrefix("v", ENV);
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", xsd);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		// Parameters share the method's namespace only when dotNet is set; otherwise, like all
		// nested values, they are unqualified.
		writer.setPrefix("n0", request.namespace);
		writer.startTag(request.namespace, request.name);
		for (PropertyInfo property : request.properties) {
			writeElement(writer, dotNet ? request.namespace : "", property.name, property.value);
		}
		writer.endTag(request.namespace, request.name);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
		return out.toByteArray();
	}

	/** 写一个元素：null 写成 i:nil，复合值写子元素，其余写文本 */
	private void writeElement(XmlSerializer writer, String namespace, String tag, Object value) throws IOException {
		writer.startTag(namespace, tag);
		if (value == null) {
			writer.attribute(XSI, "nil", "true");
		} else if (value instanceof SoapMethod) {
			for (PropertyInfo property : ((SoapMethod) value).properties) {
				writeElement(writer, "", property.name, property.value);
			}
		} else if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			int count = object.getPropertyCount();
			for (int k = 0; k < count; k++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(k, info);
				writeElement(writer, "", info.name, object.getProperty(k));
			}
		} else {
			// The lookup is by exact class, so a subclass of a registered class falls through to
			// toString.
			Marshal marshal = marshalsByClass.get(value.getClass());
			if (marshal != null) {
				marshal.writeInstance(writer, value);
			} else {
				writer.text(value.toString());
			}
		}
		writer.endTag(namespace, tag);
	}

	/** 解析应答报文 */
	void read(byte[] reply) throws IOException, XmlPullParserException {
		response = null;
		fault = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(reply), null);
		boolean body = false;
		// The root must be Envelope, and its children before Body, such as Header, are skipped
		// whole; anything else ends in the exception below.
		if (parser.nextTag() == XmlPullParser.START_TAG && "Envelope".equals(parser.getName())) {
			while (!body && parser.nextTag() == XmlPullParser.START_TAG) {
				body = "Body".equals(parser.getName());
				if (!body) {
					skip(parser);
				}
			}
		}
		if (!body) {
			throw new XmlPullParserException("no SOAP Envelope/Body in reply");
		}
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		// Only faultstring is kept; a Fault lacking it still yields a SoapFault, built from null.
		if ("Fault".equals(parser.getName())) {
			String faultstring = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("faultstring".equals(parser.getName())) {
					faultstring = parser.nextText();
				} else {
					skip(parser);
				}
			}
			fault = new SoapFault(faultstring);
			return;
		}
		// The first Body child wraps the result, and only its first child element is read as the
		// response value.
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			response = readValue(parser);
		}
	}

	/**
	 * 读一个应答元素（停在它的结束标记上）：i:nil 为 null；登记了编组器的 xsi:type 交给编组器；
	 * 有子元素的是 SoapMethod（登记了类的 xsi:type 则是该类的实例），子元素按顺序成为属性；
	 * 其余为文本（空文本为 null）。
	 */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String nil = parser.getAttributeValue(XSI, "nil");
		if ("true".equals(nil) || "1".equals(nil)) {
			skip(parser);
			return null;
		}
		String typeKey = null;
		String typeName = null;
		String type = parser.getAttributeValue(XSI, "type");
		if (type != null && type.length() > 0) {
			// E.g. xsi:type d:string gives typeName string and the namespace bound to prefix d;
			// without a prefix the default namespace is used.
			int colon = type.indexOf(':');
			typeName = type.substring(colon + 1);
			typeKey = key(parser.getNamespace(colon < 0 ? null : type.substring(0, colon)), typeName);
		}
		Marshal marshal = typeKey == null ? null : marshalsByType.get(typeKey);
		if (marshal != null) {
			// Callers continue from the parser's position, so the marshal must leave the parser on
			// this element's end tag.
			return marshal.readInstance(parser, typeName);
		}
		String namespace = parser.getNamespace();
		String name = parser.getName();
		List<SoapProperty> children = new ArrayList<SoapProperty>();
		StringBuilder text = new StringBuilder();
		int event;
		// Nested elements are consumed by the recursive call, so the first END_TAG seen here
		// closes this element.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				SoapProperty property = new SoapProperty();
				property.setName(parser.getName());
				property.setNamespace(parser.getNamespace());
				property.setValue(readValue(parser));
				children.add(property);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (children.isEmpty()) {
			// Whitespace-only text is returned as it is, and only an element with no text gives
			// null; text is dropped when there are children.
			return text.length() == 0 ? null : text.toString();
		}
		Class mapped = typeKey == null ? null : classesByType.get(typeKey);
		// Children are assigned by position, not by name: for GpsData the third child becomes
		// accuracy whatever its tag. The mapped class also needs a no-argument constructor.
		if (mapped != null && KvmSerializable.class.isAssignableFrom(mapped)) {
			KvmSerializable object;
			try {
				object = (KvmSerializable) mapped.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new IOException("cannot create " + mapped.getName(), ex);
			}
			for (int k = 0; k < children.size(); k++) {
				object.setProperty(k, children.get(k).value);
			}
			return object;
		}
		SoapMethod result = new SoapMethod(namespace, name);
		for (SoapProperty property : children) {
			result.addProperty(property);
		}
		return result;
	}

	/** 跳过当前元素（含子元素），停在它的结束标记上 */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth starts at 1 for the current start tag and stops at 0 on the matching end tag; e.g.
		// <a><b/></a> goes 2, 1, 0.
		for (int depth = 1; depth > 0;) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
