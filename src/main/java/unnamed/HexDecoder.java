/*
 * Decodes hex text: decode reads the whole input stream into memory, treats it as US-ASCII, and
 * writes the decoded bytes in a single call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 十六进制文本解码（HexEncoder 的逆过程）。
 */
public class HexDecoder {

	/** 从 in 读十六进制文本，把解出的字节写到 out */
	public void decode(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			text.write(buf, 0, n);
		}
		// Odd-length text or any non-hex character, line breaks included, makes decodeHex fail;
		// that failure is rethrown as an IOException.
		try {
			out.write(Hex.decodeHex(new String(text.toByteArray(), StandardCharsets.US_ASCII)));
		} catch (DecoderException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}
}
