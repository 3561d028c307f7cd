package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流解码器：从 in 读编码文本，把解出的字节写到 out。
 */
public interface e {

	void a(InputStream in, OutputStream out) throws IOException;
}
