package unnamed;

/**
 * SOAP 请求方法 / 解析出的复合值，是 gg 的子类。
 */
public class SoapMethod extends gg {

	public SoapMethod(String namespace, String name) {
		super(namespace, name);
	}

	public void addProperty(SoapProperty property) {
		properties.add(property);
	}

	public Object getProperty(int index) {
		return a(index);
	}
}
