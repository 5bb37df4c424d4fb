package com.welsatix.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

/**
 * Reads the server's JSON replies (fastjson). Beans are classes with public fields named like
 * the JSON keys. Bad or missing input never throws: strings come back "", lists empty.
 */
public class JSONParser {

	/**
	 * The value under key in a JSON object, as text: strings as they are, numbers and booleans
	 * in their JSON form, objects and arrays as JSON text. "" for a missing key, a JSON null,
	 * null input or text that is not a JSON object.
	 */
	public static String getStringFromJsonString(String key, String json) {
		JSONObject object = parseObject(json);
		if (object == null) {
			return "";
		}
		Object value = object.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof String) {
			return (String) value;
		}
		return JSON.toJSONString(value);
	}

	/** The value under key as an int; 0 when missing or not a number. */
	public static int getIntForJsonString(String key, String json) {
		String value = getStringFromJsonString(key, json).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** A JSON array of objects as a list of beans; an empty list for null or bad input. */
	public static ArrayList<?> JSON2Array(String json, Class<?> clazz) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = JSON.parseArray(json);
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					list.add(array.getObject(i, clazz));
				}
			}
		} catch (RuntimeException e) {
			LG.e(JSONParser.class, "not a " + clazz.getSimpleName() + " array: " + e);
			list.clear();
		}
		return list;
	}

	/** A JSON object as a bean; null for null or bad input. */
	public static Object JSON2Object(String json, Class<?> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (RuntimeException e) {
			LG.e(JSONParser.class, "not a " + clazz.getSimpleName() + ": " + e);
			return null;
		}
	}

	private static JSONObject parseObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			Object parsed = JSON.parse(json);
			return parsed instanceof JSONObject ? (JSONObject) parsed : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
