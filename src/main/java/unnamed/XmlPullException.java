package unnamed;

/**
 * 应答不是可解析的 SOAP 信封。
 */
public class XmlPullException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlPullException(String message, Throwable cause) {
		super(message, cause);
	}
}
