package unnamed;

import java.io.IOException;

/**
 * 简单类型的编组器：按 xsi:type 读值，写值的文本；a(gi) 把自己登记到信封上。
 */
public interface ge {

	/** 从元素读值；name 为 xsi:type 的本地名 */
	Object a(gr reader, String name) throws IOException;

	/** 把值写成元素文本 */
	void a(gt writer, Object value) throws IOException;

	/** 登记到信封（gi.a(命名空间, 类型名, 类, this)） */
	void a(gi envelope);

	/** a(gi) 的可读名 */
	default void register(gi envelope) {
		a(envelope);
	}
}
