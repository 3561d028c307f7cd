package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 信封：写出 request，解析应答。
 */
public class SoapEnvelope extends gi {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** true 时参数元素带方法的命名空间（.Net 服务） */
	public boolean dotNet;
	/** 请求方法及参数 */
	public SoapMethod request;
	/** 请求的编码 */
	public String encoding = "UTF-8";

	private Object response;
	private SoapFault fault;

	/** 登记复合类型 {namespace}name 对应的类 */
	public void addMapping(String namespace, String name, Class clazz) {
		a(namespace, name, clazz, null);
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
		StringBuilder out = new StringBuilder();
		gt writer = new gt(out);
		writer.raw("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI + "\" xmlns:d=\"" + j + "\">");
		writer.raw("<v:Header/><v:Body>");
		writer.raw("<n0:" + request.name + " xmlns:n0=\"");
		writer.d(request.namespace);
		writer.raw("\">");
		for (PropertyInfo property : request.properties) {
			writeElement(writer, dotNet ? "n0:" + property.name : property.name, property.value);
		}
		writer.raw("</n0:" + request.name + "></v:Body></v:Envelope>");
		return out.toString().getBytes(encoding);
	}

	/** 解析应答报文 */
	void read(byte[] reply) throws IOException, XmlPullException {
		response = null;
		fault = null;
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new ByteArrayInputStream(reply)).getDocumentElement();
		} catch (SAXException ex) {
			throw new XmlPullException(ex.getMessage(), ex);
		} catch (ParserConfigurationException ex) {
			throw new XmlPullException(ex.getMessage(), ex);
		}
		Element body = null;
		if ("Envelope".equals(root.getLocalName())) {
			for (Element child : childElements(root)) {
				if ("Body".equals(child.getLocalName())) {
					body = child;
				}
			}
		}
		if (body == null) {
			throw new XmlPullException("no SOAP Envelope/Body in reply", null);
		}
		List<Element> bodyIn = childElements(body);
		if (bodyIn.isEmpty()) {
			return;
		}
		Element first = bodyIn.get(0);
		if ("Fault".equals(first.getLocalName())) {
			String faultstring = null;
			for (Element child : childElements(first)) {
				if ("faultstring".equals(child.getLocalName())) {
					faultstring = child.getTextContent();
				}
			}
			fault = new SoapFault(faultstring);
			return;
		}
		List<Element> values = childElements(first);
		if (!values.isEmpty()) {
			response = readValue(values.get(0));
		}
	}
}
