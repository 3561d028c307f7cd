/*
 * Mutable description of one SOAP property: GpsData fills type, name and namespace, and
 * SoapEnvelope writes name and value.
 */
package unnamed;

/**
 * SOAP 属性描述：类型、元素名、命名空间和值。SoapProperty 是带 setter 的写法。
 */
public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class LONG_CLASS = Long.class;

	public Object type;
	public String name;
	public String namespace;
	public Object value;
}
