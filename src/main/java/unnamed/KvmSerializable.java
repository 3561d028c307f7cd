/*
 * Lets SoapEnvelope read and write a compound value by property index, from 0 to the count minus
 * one.
 */
package unnamed;

/**
 * 可按下标读写属性的 SOAP 复合值；信封把它写成一个元素，子元素为各属性（按下标顺序）。
 */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, PropertyInfo info);
}
