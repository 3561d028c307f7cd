package unnamed;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * 读取一个应答元素，供 ge 编组器使用。
 */
public class gr {

	private final Element element;

	gr(Element element) {
		this.element = element;
	}

	/** 元素的文本 */
	public String m() throws IOException {
		return element.getTextContent();
	}
}
