/*
 * Static helpers that the DAOs call between building a native query and listing it, plus a
 * converter for count results.
 */
package com.velrelia.hibernate.core.utils;

import java.util.Map;

import org.hibernate.Query;

/**
 * Binds query parameters and reads count results for the DAOs.
 */
public class HibernateViewObjectUtil {

	/**
	 * Binds each non-null value to the positional parameter of its index.
	 */
	public static Query setParameter(Query query, Object... params) {
		if (null != params) {
			for (int i = 0; i < params.length; i++) {
				// A null value leaves that position unbound instead of shifting the later ones.
				// For example, (20, null, "x") binds index 0 to 20 and index 2 to "x". A null
				// array binds nothing.
				if (null != params[i]) {
					query.setParameter(i, params[i]);
				}
			}
		}
		return query;
	}

	/**
	 * Binds each entry to the named parameter of its key; a query with no named parameters is left
	 * as it is.
	 */
	public static Query setParameter(Query query, Map<String, Object> parameterMap) {
		String[] namedParameters = query.getNamedParameters();
		// Returns early even when the map has entries, so a map given with a positional query
		// changes nothing.
		if (null == namedParameters || namedParameters.length <= 0)
			return query;
		if (null != parameterMap) {
			for (Map.Entry<String, Object> param : parameterMap.entrySet()) {
				query.setParameter(param.getKey(), param.getValue());
			}
		}
		return query;
	}

	/**
	 * The value of a count query as a Long; null gives 0.
	 */
	public static Long object2Long(Object object) {
		if (null == object) {
			return 0L;
		}
		if (object instanceof Number) {
			// Count queries on this driver return BigInteger, and BigInteger 2 becomes 2L here.
			return ((Number) object).longValue();
		}
		// Other values are parsed from their trimmed text, so " 12 " gives 12, and text that is
		// not a number throws NumberFormatException.
		return Long.valueOf(object.toString().trim());
	}
}
