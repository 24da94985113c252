package com.velrelia.base.utils;

/**
 * Helpers for writing SQL text.
 */
public class SToolUtils {

	/**
	 * The SQL literal of one value: null as NULL, numbers and booleans as written, anything else in
	 * single quotes with its backslashes and quotes escaped.
	 */
	public static String packageObject(Object object) {
		if (null == object) {
			return "NULL";
		}
		if (object instanceof Number || object instanceof Boolean) {
			return object.toString();
		}
		return "'" + object.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
