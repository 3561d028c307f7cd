package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 简单类型的编组器：按 xsi:type 读值，写值的文本；register 把自己登记到信封上。
 */
public interface Marshal {

	/** 从元素读值；name 为 xsi:type 的本地名 */
	Object readInstance(XmlPullParser parser, String name) throws IOException, XmlPullParserException;

	/** 把值写成元素文本 */
	void writeInstance(XmlSerializer writer, Object value) throws IOException;

	/** 登记到信封（SoapEnvelope.addMapping(命名空间, 类型名, 类, this)） */
	void register(SoapEnvelope envelope);
}
