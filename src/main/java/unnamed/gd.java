package unnamed;

/**
 * KvmSerializable 的另一种写法：a(int) = getProperty，a() = getPropertyCount，
 * a(int, gf) = getPropertyInfo，a(int, Object) = setProperty。
 */
public interface gd extends KvmSerializable {

	Object a(int index);

	int a();

	void a(int index, gf info);

	void a(int index, Object value);

	@Override
	default Object getProperty(int index) {
		return a(index);
	}

	@Override
	default int getPropertyCount() {
		return a();
	}

	@Override
	default void setProperty(int index, Object value) {
		a(index, value);
	}

	@Override
	default void getPropertyInfo(int index, PropertyInfo info) {
		gf g = new gf();
		a(index, g);
		info.type = g.l;
		info.name = g.h;
		info.namespace = g.i;
	}
}
