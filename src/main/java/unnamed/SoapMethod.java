/*
 * Holds a namespace, an element name and an ordered property list. addProperty appends, so
 * getProperty(i) returns the value of the i-th property added, and an index outside the list
 * throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * SOAP 请求方法 / 解析出的复合值：命名空间、元素名和有序的属性表。
 */
public class SoapMethod {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapMethod(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(SoapProperty property) {
		properties.add(property);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}
}
