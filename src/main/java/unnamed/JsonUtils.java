package unnamed;

import com.google.gson.GsonBuilder;

/**
 * 对象转 JSON 文本（交给 Gson）。
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	public static String toJsonString(Object object, JsonFeature... features) {
		GsonBuilder builder = new GsonBuilder();
		for (JsonFeature feature : features) {
			if (feature == JsonFeature.WriteMapNullValue) {
				builder.serializeNulls();
			}
		}
		return builder.create().toJson(object);
	}
}
