/*
 * Checked exception that carries a server's SOAP fault, with the faultstring as its message.
 */
package unnamed;

/**
 * 服务端返回的 SOAP Fault，消息为 faultstring。
 */
public class SoapFault extends Exception {

	private static final long serialVersionUID = 1L;

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
