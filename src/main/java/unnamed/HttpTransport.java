/*
 * Posts a SOAP envelope over HttpURLConnection and feeds the reply back into the same envelope.
 * call serialises envelope.request and sends it with SOAPAction, the content type and any extra
 * headers. It collects the response headers and then hands the body to envelope.read, so the
 * caller reads the result from the envelope afterwards.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 用 HTTP POST 发送 SOAP 信封。
 */
public class HttpTransport {

	/**
	 * Applied to both the connect and the read timeout, in milliseconds: 20 seconds each.
	 */
	private static final int TIMEOUT = 20000;

	private final String url;
	/** true 时出错信息里带上应答原文 */
	public boolean debug;

	public HttpTransport(String url) {
		this.url = url;
	}

	/**
	 * 发送 envelope.request，应答解析到 envelope；返回应答的 HTTP 头。
	 */
	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		byte[] body = envelope.write();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"text/xml;charset=" + envelope.encoding.toLowerCase(Locale.US));
			connection.setRequestProperty("SOAPAction", soapAction);
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.addRequestProperty(header.getName(), header.getValue());
				}
			}
			// Fixed-length mode sends Content-Length and streams the body without buffering it
			// inside the connection.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			int status = connection.getResponseCode();
			List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
				// The status line appears under a null key and is left out.
				if (entry.getKey() != null) {
					for (String value : entry.getValue()) {
						responseHeaders.add(new HeaderProperty(entry.getKey(), value));
					}
				}
			}
			// A status of 400 or above reads the error stream, which may be null; readAll then
			// yields an empty array. This way a SOAP fault body sent with an error status can
			// still be parsed.
			InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] reply = readAll(is);
			try {
				envelope.read(reply);
			} catch (XmlPullParserException ex) {
				String detail = debug ? "\n" + new String(reply, "UTF-8") : "";
				// A parse failure on a non-200 reply is reported as an HTTP error, while on 200 it
				// stays a parse error; debug adds the raw reply to either message.
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP request failed, HTTP status: " + status + detail, ex);
				}
				throw new XmlPullParserException(ex.getMessage() + detail, null, ex);
			}
			return responseHeaders;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream to its end and closes it; a null stream gives zero bytes.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
		}
		return out.toByteArray();
	}
}
