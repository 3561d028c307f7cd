package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 序列化信封的基类（SoapEnvelope 的父类）：登记类型映射和编组器，按登记写值、读值。
 */
public class gi {

	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** xsd 命名空间 */
	public String j = "http://www.w3.org/2001/XMLSchema";

	private final Map<String, ge> marshalsByType = new HashMap<String, ge>();
	private final Map<Class, ge> marshalsByClass = new HashMap<Class, ge>();
	private final Map<String, Class> classesByType = new HashMap<String, Class>();

	/**
	 * 登记类型 {namespace}name 对应的类；marshal 不为 null 时该类型的值由它读写。
	 */
	public void a(String namespace, String name, Class clazz, ge marshal) {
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

	/** 写一个元素：null 写成 i:nil，复合值写子元素，其余写文本 */
	void writeElement(gt writer, String tag, Object value) throws IOException {
		if (value == null) {
			writer.raw("<" + tag + " i:nil=\"true\" />");
			return;
		}
		writer.raw("<" + tag + ">");
		if (value instanceof gg) {
			for (PropertyInfo property : ((gg) value).properties) {
				writeElement(writer, property.name, property.value);
			}
		} else if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			int count = object.getPropertyCount();
			for (int k = 0; k < count; k++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(k, info);
				writeElement(writer, info.name, object.getProperty(k));
			}
		} else {
			ge marshal = marshalsByClass.get(value.getClass());
			if (marshal != null) {
				marshal.a(writer, value);
			} else {
				writer.d(value.toString());
			}
		}
		writer.raw("</" + tag + ">");
	}

	/**
	 * 读一个应答元素：i:nil 为 null；登记了编组器的 xsi:type 交给编组器；有子元素的是 SoapMethod
	 * （登记了类的 xsi:type 则是该类的实例），子元素按顺序成为属性；其余为文本（空文本为 null）。
	 */
	Object readValue(Element element) throws IOException {
		String nil = element.getAttributeNS(XSI, "nil");
		if ("true".equals(nil) || "1".equals(nil)) {
			return null;
		}
		String typeKey = null;
		String typeName = null;
		String type = element.getAttributeNS(XSI, "type");
		if (type.length() > 0) {
			int colon = type.indexOf(':');
			typeName = type.substring(colon + 1);
			String typeNamespace = element.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon));
			typeKey = key(typeNamespace, typeName);
		}
		ge marshal = typeKey == null ? null : marshalsByType.get(typeKey);
		if (marshal != null) {
			return marshal.a(new gr(element), typeName);
		}
		List<Element> children = childElements(element);
		if (children.isEmpty()) {
			String text = element.getTextContent();
			return text.length() == 0 ? null : text;
		}
		Class mapped = typeKey == null ? null : classesByType.get(typeKey);
		if (mapped != null && KvmSerializable.class.isAssignableFrom(mapped)) {
			KvmSerializable object;
			try {
				object = (KvmSerializable) mapped.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new IOException("cannot create " + mapped.getName(), ex);
			}
			for (int k = 0; k < children.size(); k++) {
				object.setProperty(k, readValue(children.get(k)));
			}
			return object;
		}
		SoapMethod result = new SoapMethod(element.getNamespaceURI(), element.getLocalName());
		for (Element child : children) {
			SoapProperty property = new SoapProperty();
			property.setName(child.getLocalName());
			property.setNamespace(child.getNamespaceURI());
			property.setValue(readValue(child));
			result.addProperty(property);
		}
		return result;
	}

	static List<Element> childElements(Element element) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
