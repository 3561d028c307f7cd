package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * SOAP 复合值（SoapMethod 的父类）：命名空间、元素名和有序的属性表。
 * a() = 属性个数，a(int) = 第 i 个属性的值。
 */
public class gg {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public gg(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public int a() {
		return properties.size();
	}

	public Object a(int index) {
		return properties.get(index).value;
	}
}
