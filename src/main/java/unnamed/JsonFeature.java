package unnamed;

/**
 * JsonUtils 的序列化选项。
 */
public enum JsonFeature {
	/** 输出值为 null 的字段 */
	WriteMapNullValue
}
