/*
 * Lazily builds one shared Gson that skips fields without Expose. The synchronized getter stops
 * concurrent first calls from creating two instances.
 */
package com.velmeren.iwifi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 单例，只处理带 Expose 注解的字段
 */
public class GsonUtil {

	private static Gson gson;

	public static synchronized Gson getGsonInstance() {
		if (gson == null) {
			gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		}
		return gson;
	}
}
