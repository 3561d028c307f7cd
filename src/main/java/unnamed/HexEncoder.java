/*
 * Encodes bytes as lowercase hex text, two characters per byte.
 */
package unnamed;

import org.apache.commons.codec.binary.Hex;

/**
 * 字节转十六进制文本；反向解码见 HexDecoder。
 */
public class HexEncoder {

	public String encode(byte[] data) {
		return Hex.encodeHexString(data);
	}
}
