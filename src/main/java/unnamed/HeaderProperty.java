/*
 * Holds one immutable HTTP header name and value pair; a header with several values becomes
 * several instances.
 */
package unnamed;

/**
 * HTTP 头：名和值。
 */
public class HeaderProperty {

	private final String name;
	private final String value;

	public HeaderProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
