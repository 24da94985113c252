/*
 * Extends the query operations for tables whose names are given at run time. It adds creating or
 * altering tables from SQL text, saving JSON objects as rows, reading a row by id as JSON, and raw
 * update or query SQL.
 */
package com.velrelia.hibernate.core.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 动态逻辑抽象接口 for 动态表
 * 
 * 
 */
public interface DynamicBaseViewObject<T> extends BaseViewObject<T>
{

	String createOrAlterTableEntity(String tableName, String createOrAlterTableSQL);

	String createTableEntity(String tableName, String createTableSQL);

	Integer saveOrUpdateExecuteSQL(String tableName, JSONObject jsonObject);

	JSONObject getById(String tableName, Serializable id);

	int executeUpdate(String sql, Object... params);

	int executeUpdate(String sql, Map<String, Object> params);

	int executeUpdate(String sql);

	List<T> executeQuery(String sql);

}
