/*
 * Declares query operations that return T: paged queries with an optional count query, list and
 * first-row lookups with positional or named parameters, lookup by id, and raw session callbacks.
 * getQuerySQL reads back the text of the last query that was run.
 */
package com.velrelia.hibernate.core.dao;

import com.velrelia.hibernate.core.HibernateHandler;
import com.velrelia.hibernate.core.paging.Pagination;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 针对非entity类操作的抽象接口
 * 
 * 
 */
public interface BaseViewObject<T>
{
	Pagination<T> findPagination(CharSequence queryString, int pageIndex, int pageSize, Object... params);

	/**
	 * When countString is null or blank, the implementation below counts rows by fetching the
	 * whole result first.
	 */
	Pagination<T> findPagination(CharSequence queryString, CharSequence countString, int pageIndex, int pageSize, Object... params);

	Pagination<T> findPagination(CharSequence queryString, Map<String, Object> params, int pageIndex, int pageSize);

	Pagination<T> findPagination(CharSequence queryString, CharSequence countString, Map<String, Object> params, int pageIndex, int pageSize);

	Pagination<T> findSqlPagination(CharSequence querySql, CharSequence countSql, Map<String, Object> params, int page, int pageSize);

	List<T> findList(CharSequence queryString, Object... params);

	List<T> findList(CharSequence queryString, Map<String, Object> params);

	T get(CharSequence queryString, Object... params);

	T get(CharSequence queryString, Map<String, Object> params);

	T get(Class<T> entityClass, Serializable id);

	T getById(Serializable id);

	/**
	 * The handler gets the current session and whatever it returns is passed back unchanged.
	 */
	Object executeQuery(HibernateHandler handler);

	String getQuerySQL();
}
