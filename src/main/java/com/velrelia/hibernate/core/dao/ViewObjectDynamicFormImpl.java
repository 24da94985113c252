package com.velrelia.hibernate.core.dao;

import com.velrelia.hibernate.core.HibernateHandler;
import com.velrelia.hibernate.core.adapter.SieBeanTransformerAdapter;
import com.velrelia.hibernate.core.paging.Pagination;
import com.velrelia.hibernate.core.utils.HibernateViewObjectUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ViewObjectDynamicFormImpl<JSONObject> extends HibernateDaoSupport implements DynamicBaseViewObject<com.alibaba.fastjson.JSONObject> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ViewObjectDynamicFormImpl.class);

	public static final String CREATE_UPDATE_TABLE_SUCCESS = "success";

	public static final String CREATE_UPDATE_TABLE_FAIL = "fail";

	public static final String CREATE_UPDATE_TABLE_EXIT = "table already exit";

	@Resource
	public void setMySessionFactory(SessionFactory sessionFactory) {
		super.setSessionFactory(sessionFactory);
	}

	private void saveOrUpdateExecuteSQL(String sql) {
		executeUpdateSQL(sql, null);
	}

	private void executeUpdateSQL(String sql, Map<String, Object> params) {
		final String tempsql = sql;
		final Map<String, Object> tempParams = params;
		Object result = getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				SQLQuery sqlQuery = session.createSQLQuery(tempsql);
				if (null != tempParams) {
					for (Map.Entry<String, Object> param : tempParams.entrySet()) {
						sqlQuery.setParameter(param.getKey(), param.getValue());
					}
				}
				int executeResult = sqlQuery.executeUpdate();
				return executeResult;
			}
		});
		System.out.println(result);
	}

	private String updateSQL(String tableName, com.alibaba.fastjson.JSONObject jsonObject_) {
		return updateSQL(tableName, jsonObject_, new HashMap<String, Object>());
	}

	private String updateSQL(String tableName, com.alibaba.fastjson.JSONObject jsonObject_, Map<String, Object> params) {
		Integer auto_id_ = ((com.alibaba.fastjson.JSONObject) jsonObject_).getInteger("auto_id");
		int index = 0;
		String sql = "update " + tableName + " set ";
		String setSQL = null;
		String wherSQL = " where auto_id = " + auto_id_;
		Set<Map.Entry<String, Object>> entrySet = ((com.alibaba.fastjson.JSONObject) jsonObject_).entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			String paramName = "v" + index++;
			params.put(paramName, null == entry.getValue() ? null : String.valueOf(entry.getValue()));
			String column = "`" + key.replace("`", "``") + "` = :" + paramName;
			if (null == setSQL)
				setSQL = column;
			else {
				setSQL = setSQL + ", " + column;
			}
		}
		sql = sql + setSQL + wherSQL;
		return sql;
	}

	private String insertSQL(String tableName, com.alibaba.fastjson.JSONObject jsonObject_, Map<String, Object> params) {
		int index = 0;
		String sql = "INSERT into " + tableName + "(";
		String columns = null;
		String values = null;
		Set<Map.Entry<String, Object>> entrySet = ((com.alibaba.fastjson.JSONObject) jsonObject_).entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey().replace("`", "``");
			String paramName = "v" + index++;
			if (null == columns) {
				columns = "`" + key + "`";
			} else {
				columns = columns + ", `" + key + "`";
			}
			Object object = entry.getValue();
			params.put(paramName, null == object ? null : String.valueOf(object));
			if (null == values) {
				values = "(:" + paramName;
			} else {
				values = values + ", :" + paramName;
			}

		}
		columns = columns + ")";
		values = values + ")";
		sql = sql + columns + " values " + values;
		return sql;
	}

	@Override
	public Integer saveOrUpdateExecuteSQL(String tableName, com.alibaba.fastjson.JSONObject jsonObject_) {
		String sql = null;
		Integer primaryKey = 0;
		Map<String, Object> updateParams = new HashMap<String, Object>();
		if (null != jsonObject_ && ((com.alibaba.fastjson.JSONObject) jsonObject_).containsKey("auto_id")) {
			sql = updateSQL(tableName, jsonObject_, updateParams);
			primaryKey = ((com.alibaba.fastjson.JSONObject) jsonObject_).getInteger("auto_id");
		} else {
			sql = insertSQL(tableName, jsonObject_, updateParams);
		}
		executeUpdateSQL(sql, updateParams);
		if (primaryKey == 0) {
			// the key that the insert generated on this session's connection
			String queryString = "select LAST_INSERT_ID() as auto_id";
			List<com.alibaba.fastjson.JSONObject> jsonObject_$ = findList(queryString);
			primaryKey = jsonObject_$.get(0).getInteger("auto_id");
			return primaryKey;
		}
		return primaryKey;
	}

	private Query createQueryObject(CharSequence queryString) {
		return getHibernateTemplate().getSessionFactory().getCurrentSession()
				.createSQLQuery(queryString.toString()).setResultTransformer(
						new SieBeanTransformerAdapter<com.alibaba.fastjson.JSONObject>(com.alibaba.fastjson.JSONObject.class));
	}

	@Override
	public Pagination<com.alibaba.fastjson.JSONObject> findPagination(CharSequence queryString,
			int pageIndex, int pageSize, Object... params) {
		return findPagination(queryString, null, pageIndex, pageSize,
				params);
	}

	@Override
	public Pagination<com.alibaba.fastjson.JSONObject> findPagination(
			CharSequence queryString, CharSequence countString,
			int pageIndex, int pageSize, Object... params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		return executeQuerySQL(countString, query, pageIndex, pageSize,
				params);
	}

	@Override
	public Pagination<com.alibaba.fastjson.JSONObject> findPagination(
			CharSequence queryString, Map<String, Object> params,
			int pageIndex, int pageSize) {
		return findPagination(queryString, null, params, pageIndex,
				pageSize);
	}

	@Override
	public Pagination<com.alibaba.fastjson.JSONObject> findPagination(
			CharSequence queryString, CharSequence countString,
			Map<String, Object> params, int pageIndex, int pageSize) {
		Query query = createQueryObject(queryString);
		HibernateViewObjectUtil.setParameter(query, params);
		return executeQuerySQL(countString, query, pageIndex, pageSize,
				params);
	}

	private Pagination<com.alibaba.fastjson.JSONObject> executeQuerySQL(
			CharSequence countString, Query query, int pageIndex,
			int pageSize, Object params) {
		List<com.alibaba.fastjson.JSONObject> items = new ArrayList<com.alibaba.fastjson.JSONObject>();
		Integer rowCount = 0;//总记录数
		if (null != countString && !"".equals(countString.toString().trim())) {
			Object countResult = null;
			if (params instanceof Map)
				countResult = getRowCount(countString,
						(Map<String, Object>) params);
			else {
				countResult = getRowCount(countString, (Object[]) params);
			}
			rowCount = HibernateViewObjectUtil.object2Long(countResult)
					.intValue();
		} else {
			items = (List<com.alibaba.fastjson.JSONObject>) query.list();
			rowCount = items.size();
		}
		if (pageSize > 0 && pageIndex > 0) {
			query.setFirstResult(pageIndex < 2 ? 0 : ((pageIndex - 1) * pageSize));
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<com.alibaba.fastjson.JSONObject> pagination = new Pagination<com.alibaba.fastjson.JSONObject>(
				pageIndex, pageSize, rowCount.intValue());
		pagination.setData(items);
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		return pagination;
	}
	
	
	@Override
	public Pagination<com.alibaba.fastjson.JSONObject> findSqlPagination(
			CharSequence queryString , CharSequence countString,
			Map<String, Object> params, int pageIndex, int pageSize) {
		SQLQuery query = (SQLQuery)createQueryObject(queryString);
		if(params != null && !params.isEmpty()) {
			HibernateViewObjectUtil.setParameter(query, params);
		}
		List<com.alibaba.fastjson.JSONObject> items = new ArrayList<com.alibaba.fastjson.JSONObject>();
		Integer rowsCount = 0;
		if (null != countString && !"".equals(countString.toString().trim())) {
			final String countString_ =  countString.toString();
			Object object = executeQuery(new HibernateHandler() {
				
				@Override
				public Object doInHibernate(org.hibernate.Session session) {
					
					SQLQuery query = ViewObjectDynamicFormImpl.this.getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(countString_);
					if(params != null && !params.isEmpty()) {
						HibernateViewObjectUtil.setParameter(query, params);
					}
					return query.uniqueResult();
				}
			});
			rowsCount = HibernateViewObjectUtil.object2Long(
					object).intValue();
		} else {
			items = (List<com.alibaba.fastjson.JSONObject>) query.list();
			rowsCount = items.size();
		}
		if (pageSize > 0 && pageIndex > 0) {
			query.setFirstResult(pageIndex < 2 ? 0 : ((pageIndex - 1) * pageSize));
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<com.alibaba.fastjson.JSONObject> pagination = new Pagination<com.alibaba.fastjson.JSONObject>(
				pageIndex, pageSize, rowsCount.intValue());
		pagination.setData(items);
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		return pagination;
	}

	@Override
	public Object executeQuery(HibernateHandler handler) {
		return handler.doInHibernate(getHibernateTemplate()
				.getSessionFactory().getCurrentSession());
	}

	@Override
	public List<com.alibaba.fastjson.JSONObject> findList(CharSequence queryString,
			Object... params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		List<com.alibaba.fastjson.JSONObject> items = new ArrayList<com.alibaba.fastjson.JSONObject>();
		try {
			items = query.list();
			return items;
		} catch (HibernateException he) {
			LOGGER.error(he.getMessage(), he);
			throw he;
		}
	}

	@Override
	public List<com.alibaba.fastjson.JSONObject> findList(CharSequence queryString,
			Map<String, Object> params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		List<com.alibaba.fastjson.JSONObject> items = new ArrayList<com.alibaba.fastjson.JSONObject>();
		try {
			items = query.list();
			return items;
		} catch (HibernateException he) {
			LOGGER.error(he.getMessage(), he);
			throw he;
		}
	}

	 
	private Object getRowCount(CharSequence queryString,Map<String, Object> params) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString());
		query = HibernateViewObjectUtil.setParameter(query, params);
		List list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	private Object getRowCount(CharSequence queryString,Object... params) {
		Query query = getHibernateTemplate().getSessionFactory()
				.getCurrentSession()
				.createSQLQuery(queryString.toString());
		query = HibernateViewObjectUtil.setParameter(query, params);
		List list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public com.alibaba.fastjson.JSONObject get(CharSequence queryString,
			Map<String, Object> params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		List<com.alibaba.fastjson.JSONObject> list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}


	@Override
	public com.alibaba.fastjson.JSONObject get(CharSequence queryString,
			Object... params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		List<com.alibaba.fastjson.JSONObject> list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	private String querySQL;

	@Override
	public String getQuerySQL() {
		return this.querySQL;
	}

	@Resource
	public void setMyHibernateTemplace(
			HibernateTemplate hibernateTemplete) {
		super.setHibernateTemplate(hibernateTemplete);
	}

	@Override
	public String createTableEntity(String tableName, String createTableSQL) {
		Connection conn = null;
		try {
			conn = getHibernateTemplate().getSessionFactory()
					.getCurrentSession().connection();
			DatabaseMetaData metaDate = conn.getMetaData();
			ResultSet rs = metaDate.getTables(null, null, tableName,
					new String[] { "TABLE" });
			boolean tableExists = rs.next();
			rs.close();
			if (tableExists
					&& (createTableSQL.trim().startsWith("(CREATE ") || createTableSQL
							.trim().startsWith("CREATE "))) {
				LOGGER.info(tableName + "： 表存在! ");
				return CREATE_UPDATE_TABLE_EXIT;
			}
			PreparedStatement statement = conn.prepareStatement(createTableSQL);
			boolean executeResult_ = statement.execute();
			statement.close();
			if (executeResult_) {
				return CREATE_UPDATE_TABLE_FAIL;
			} else {
				return CREATE_UPDATE_TABLE_SUCCESS;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return CREATE_UPDATE_TABLE_FAIL;
		}
	}

	@Override
	public String createOrAlterTableEntity(String tableName,
			String createOrTableSQL) {
		return createTableEntity(tableName, createOrTableSQL);
	}

	@Override
	public com.alibaba.fastjson.JSONObject getById(String tableName, Serializable id) {
		String queryString = "select * from " + tableName
				+ " where auto_id=?";
		List<com.alibaba.fastjson.JSONObject> list = findList(queryString, id);
		if (list != null && !list.isEmpty()) {
			com.alibaba.fastjson.JSONObject retMap = list
					.get(0);
			for (String key : retMap.keySet()) {
				if (retMap.get(key) != null) {
					String value = retMap.get(key).toString();
					if (value.equalsIgnoreCase("true")
							|| value.equalsIgnoreCase("false")) {
						retMap.put(key, new Boolean(value));
					}
				}
			}
			String jsonstr = com.alibaba.fastjson.JSONObject
					.toJSONString(retMap);
			return com.alibaba.fastjson.JSONObject
					.parseObject(jsonstr);
		}
		return new com.alibaba.fastjson.JSONObject();
	}

	@Override
	public com.alibaba.fastjson.JSONObject get(
			Class<com.alibaba.fastjson.JSONObject> entityClass,
			Serializable id) {
		return (com.alibaba.fastjson.JSONObject) getHibernateTemplate().get(entityClass, id);
	}

	@Override
	public com.alibaba.fastjson.JSONObject getById(Serializable id) {
		if (id == null)
			return null;
		return get(com.alibaba.fastjson.JSONObject.class, id);
	}

	@Override
	public int executeUpdate(String sql, Object... params) {
		Session session = getHibernateTemplate().getSessionFactory()
				.getCurrentSession();
		Query query = session.createSQLQuery(sql);
		query = setParameter(query, params);
		return query.executeUpdate();
	}

	@Override
	public int executeUpdate(String sql, Map<String, Object> params) {
		Session session = getHibernateTemplate().getSessionFactory()
				.getCurrentSession();
		Query query = session.createSQLQuery(sql);
		query = setParameter(query, params);
		return query.executeUpdate();
	}

	@Override
	public int executeUpdate(String sql) {
		Session session = getHibernateTemplate().getSessionFactory()
				.getCurrentSession();
		return session.createSQLQuery(sql).executeUpdate();
	}

	private Query setParameter(Query query, Object[] params) {
		if (null != params) {
			for (int i = 0; i < params.length; i++) {
				if (null != params[i]) {
					query.setParameter(i, params[i]);
				}
			}
		}
		return query;
	}

	private Query setParameter(Query query,
			Map<String, Object> parameterMap) {
		String[] namedParameters = query.getNamedParameters();
		if (null == namedParameters || namedParameters.length <= 0)
			return query;
		if (null != parameterMap) {
			Iterator it = parameterMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				query.setParameter(key, parameterMap.get(key));
			}
		}
		return query;
	}

	@Override
	public List<com.alibaba.fastjson.JSONObject> executeQuery(String sql) {
		Query query = createQueryObject(sql);
 
		List<com.alibaba.fastjson.JSONObject> list = query.list();
		if (list.isEmpty()) {
			return null;
		}
		return list;
	}
}
