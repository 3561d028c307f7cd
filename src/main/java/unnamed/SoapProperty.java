/*
 * Mutable request parameter: each setter writes one field inherited from PropertyInfo, and
 * stringType and longType are ready class values to pass to setType.
 */
package unnamed;

/**
 * 请求参数：PropertyInfo 加上 setter。
 */
public class SoapProperty extends PropertyInfo {

	public static final Class stringType = String.class;
	public static final Class longType = Long.class;

	public void setType(Object type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
