package unnamed;

/**
 * SOAP 属性描述：类型、元素名、命名空间和值。
 * gf 是同一概念的另一个名字（字段 l/h/i），SoapProperty 是带 setter 的写法。
 */
public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;

	public Object type;
	public String name;
	public String namespace;
	public Object value;
}
