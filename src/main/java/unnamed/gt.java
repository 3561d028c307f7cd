package unnamed;

import java.io.IOException;

/**
 * 写请求 XML，供 ge 编组器使用。
 */
public class gt {

	private final StringBuilder out;

	gt(StringBuilder out) {
		this.out = out;
	}

	/** 写元素文本（转义） */
	public void d(String text) throws IOException {
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			if (ch == '&') {
				out.append("&amp;");
			} else if (ch == '<') {
				out.append("&lt;");
			} else if (ch == '>') {
				out.append("&gt;");
			} else if (ch == '"') {
				out.append("&quot;");
			} else {
				out.append(ch);
			}
		}
	}

	/** 写标记本身（不转义） */
	void raw(String markup) {
		out.append(markup);
	}
}
