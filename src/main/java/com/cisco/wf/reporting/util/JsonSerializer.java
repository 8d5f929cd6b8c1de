/*
 * Thin Gson wrappers that build a new Gson on every call, to turn objects into JSON (optionally
 * keeping only @Expose fields) and to parse JSON into a given class.
 */
package com.cisco.wf.reporting.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonSerializer {
	
	public static String serialize(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
	public static String serializeExposedFields(Object object) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJson(object);
	}
	
	public static <T> T deserialize(String json, Class<T> clazz) {
		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}

}
