package unnamed;

/**
 * PropertyInfo 的另一种写法：l = type，h = name，i = namespace。
 * Java 字段不能取别名，gd.getPropertyInfo 把这三个字段抄到 PropertyInfo 的字段上。
 */
public class gf extends PropertyInfo {

	public static final Class b = String.class;
	public static final Class c = Integer.class;
	public static final Class d = Long.class;

	/** 类型 */
	public Object l;
	/** 元素名 */
	public String h;
	/** 命名空间 */
	public String i;
}
