/*
 * Converts between JSON and plain objects by reflection. parseArray creates one instance per
 * element through the no-argument constructor, and parseObject copies matching keys into that
 * instance's fields. toJSON goes the other way, walking an object through toValue.
 */
package com.valrato.customs.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * JSON与实体对象的相互转换：字段名即JSON的键
 */
public class JSONHelper {

	/**
	 * 数组中每个对象按字段名填充一个clazz实例
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(JSONArray array, Class<T> clazz) throws JSONException {
		// The result has exactly array.length() slots, and an element that is not a JSON object
		// makes getJSONObject throw JSONException.
		T[] result = (T[]) Array.newInstance(clazz, array.length());
		for (int i = 0; i < array.length(); i++) {
			try {
				result[i] = clazz.newInstance();
			} catch (Exception e) {
				throw new JSONException(e.toString());
			}
			parseObject(array.getJSONObject(i), result[i], clazz);
		}
		return result;
	}

	/**
	 * 用jo中同名的键给obj的字段赋值；clazz为要填充字段的类，为空或不是obj的类型时取obj自身的类
	 */
	public static Object parseObject(JSONObject jo, Object obj, Class<?> clazz) throws JSONException {
		if (clazz == null || !clazz.isInstance(obj)) {
			clazz = obj.getClass();
		}
		// Only fields declared on clazz itself are read, not inherited ones. Fields of other
		// types, such as lists or nested objects, are skipped, and keys absent from jo leave the
		// field at its default.
		for (Field field : clazz.getDeclaredFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || !jo.has(name)) {
				continue;
			}
			field.setAccessible(true);
			Class<?> type = field.getType();
			try {
				// JSON null or non-numeric text under the key makes getInt and the other typed
				// getters throw JSONException; only String fields turn null into null.
				if (type == int.class || type == Integer.class) {
					field.set(obj, jo.getInt(name));
				} else if (type == long.class || type == Long.class) {
					field.set(obj, jo.getLong(name));
				} else if (type == double.class || type == Double.class) {
					field.set(obj, jo.getDouble(name));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(obj, jo.getBoolean(name));
				} else if (type == String.class) {
					field.set(obj, jo.isNull(name) ? null : jo.getString(name));
				}
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return obj;
	}

	/**
	 * 实体转为JSON对象，集合转为数组，null转为null
	 */
	public static String toJSON(Object obj) {
		return String.valueOf(toValue(obj));
	}

	private static Object toValue(Object obj) {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) obj) {
				array.put(toValue(item));
			}
			return array;
		}
		// Strings, numbers and booleans pass through unchanged. Anything else becomes a JSONObject
		// of its non-static, non-synthetic fields, and null becomes JSONObject.NULL, so
		// toJSON(null) returns "null".
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj;
		}
		JSONObject jo = new JSONObject();
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			try {
				jo.put(field.getName(), toValue(field.get(obj)));
			} catch (Exception e) {
				LogUtil.e("JSONHelper", e.toString());
			}
		}
		return jo;
	}
}
