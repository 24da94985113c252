/*
 * Reads and writes rows of tables named at runtime as fastjson JSONObject maps, using native SQL
 * through Hibernate. Writes turn a JSONObject's keys into backtick-quoted column names and its
 * values into named parameters. Reads run SQL queries whose rows SieBeanTransformerAdapter turns
 * into JSONObjects. The paging methods first find a total, from a count query or by running the
 * full query, and then run the query again with an offset and limit. Each read stores its SQL text
 * in the shared querySQL field, so getQuerySQL shows the last query this instance ran. Most
 * methods call getCurrentSession, so a session must already be bound to the current context.
 */
package com.velrelia.hibernate.core.dao;

import com.alibaba.fastjson.JSONObject;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ViewObjectDynamicFormImpl<T> extends HibernateDaoSupport implements DynamicBaseViewObject<JSONObject> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ViewObjectDynamicFormImpl.class);

	public static final String CREATE_UPDATE_TABLE_SUCCESS = "success";

	public static final String CREATE_UPDATE_TABLE_FAIL = "fail";

	/**
	 * Returned by createTableEntity when the table exists and the statement begins with CREATE.
	 */
	public static final String CREATE_UPDATE_TABLE_EXIT = "table already exit";

	/**
	 * Injects the session factory through the HibernateDaoSupport setter, which has a different
	 * name.
	 */
	@Resource
	public void setMySessionFactory(SessionFactory sessionFactory) {
		super.setSessionFactory(sessionFactory);
	}

	private void saveOrUpdateExecuteSQL(String sql) {
		executeUpdateSQL(sql, null);
	}

	/**
	 * Runs in a HibernateTemplate callback and binds each map entry as a named parameter; a null
	 * map binds nothing. The affected-row count is printed to standard output and is not returned.
	 */
	private void executeUpdateSQL(final String sql, final Map<String, Object> params) {
		Object result = getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				SQLQuery sqlQuery = session.createSQLQuery(sql);
				if (null != params) {
					for (Map.Entry<String, Object> param : params.entrySet()) {
						sqlQuery.setParameter(param.getKey(), param.getValue());
					}
				}
				return sqlQuery.executeUpdate();
			}
		});
		System.out.println(result);
	}

	private String updateSQL(String tableName, JSONObject jsonObject) {
		return updateSQL(tableName, jsonObject, new HashMap<String, Object>());
	}

	/**
	 * Every key becomes a column in the SET list, auto_id included, in the map's iteration order.
	 * For example, {auto_id:5, name:"a"}, iterated as auto_id then name, gives "update t set
	 * `auto_id` = :v0, `name` = :v1 where auto_id = 5", with v0="5" and v1="a" put into params.
	 */
	private String updateSQL(String tableName, JSONObject jsonObject, Map<String, Object> params) {
		Integer autoId = jsonObject.getInteger("auto_id");
		int index = 0;
		String sql = "update " + tableName + " set ";
		String setSQL = null;
		// The key is placed directly into the SQL text here; only the column values are bound as
		// parameters.
		String whereSQL = " where auto_id = " + autoId;
		Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			String paramName = "v" + index++;
			// Values are bound as strings through String.valueOf, so numbers and booleans reach
			// the database as text. A null value stays null.
			params.put(paramName, null == entry.getValue() ? null : String.valueOf(entry.getValue()));
			// Doubling each backtick keeps a key inside its quoted identifier, so a`b becomes
			// `a``b`.
			String column = "`" + key.replace("`", "``") + "` = :" + paramName;
			if (null == setSQL)
				setSQL = column;
			else {
				setSQL = setSQL + ", " + column;
			}
		}
		sql = sql + setSQL + whereSQL;
		return sql;
	}

	/**
	 * Builds "INSERT into t(`a`, `b`) values (:v0, :v1)" and fills params with v0, v1 in the same
	 * order as the columns. The JSONObject must hold at least one entry: otherwise columns and
	 * values stay null.
	 */
	private String insertSQL(String tableName, JSONObject jsonObject, Map<String, Object> params) {
		int index = 0;
		String sql = "INSERT into " + tableName + "(";
		String columns = null;
		String values = null;
		Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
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
	public Integer saveOrUpdateExecuteSQL(String tableName, JSONObject jsonObject) {
		String sql = null;
		Integer primaryKey = 0;
		Map<String, Object> updateParams = new HashMap<String, Object>();
		if (null != jsonObject && jsonObject.containsKey("auto_id")) {
			sql = updateSQL(tableName, jsonObject, updateParams);
			primaryKey = jsonObject.getInteger("auto_id");
		} else {
			sql = insertSQL(tableName, jsonObject, updateParams);
		}
		executeUpdateSQL(sql, updateParams);
		// primaryKey is 0 only on the insert path, or when auto_id itself was 0.
		if (primaryKey == 0) {
			// the key that the insert generated on this session's connection
			String queryString = "select LAST_INSERT_ID() as auto_id";
			List<JSONObject> rows = findList(queryString);
			primaryKey = rows.get(0).getInteger("auto_id");
			return primaryKey;
		}
		return primaryKey;
	}

	/**
	 * Built on the current session, and every row comes back as a JSONObject.
	 */
	private Query createQueryObject(CharSequence queryString) {
		return getHibernateTemplate().getSessionFactory().getCurrentSession()
				.createSQLQuery(queryString.toString()).setResultTransformer(
						new SieBeanTransformerAdapter<JSONObject>(JSONObject.class));
	}

	@Override
	public Pagination<JSONObject> findPagination(CharSequence queryString,
			int pageIndex, int pageSize, Object... params) {
		return findPagination(queryString, null, pageIndex, pageSize,
				params);
	}

	@Override
	public Pagination<JSONObject> findPagination(
			CharSequence queryString, CharSequence countString,
			int pageIndex, int pageSize, Object... params) {
		Query query = createQueryObject(queryString);
		// Positional parameters are bound by HibernateViewObjectUtil, which is not the private
		// setParameter below.
		query = HibernateViewObjectUtil.setParameter(query, params);
		return executeQuerySQL(countString, query, pageIndex, pageSize,
				params);
	}

	@Override
	public Pagination<JSONObject> findPagination(
			CharSequence queryString, Map<String, Object> params,
			int pageIndex, int pageSize) {
		return findPagination(queryString, null, params, pageIndex,
				pageSize);
	}

	@Override
	public Pagination<JSONObject> findPagination(
			CharSequence queryString, CharSequence countString,
			Map<String, Object> params, int pageIndex, int pageSize) {
		Query query = createQueryObject(queryString);
		HibernateViewObjectUtil.setParameter(query, params);
		return executeQuerySQL(countString, query, pageIndex, pageSize,
				params);
	}

	/**
	 * params is either a Map or the Object[] from a varargs overload, and its runtime type picks
	 * the getRowCount overload.
	 */
	private Pagination<JSONObject> executeQuerySQL(
			CharSequence countString, Query query, int pageIndex,
			int pageSize, Object params) {
		List<JSONObject> items = new ArrayList<JSONObject>();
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
			// With no count query, the whole result is loaded just to count it, and the query then
			// runs a second time with limits.
			items = query.list();
			rowCount = items.size();
		}
		// Paging applies only when both values are positive; otherwise every row is returned. For
		// example, page 3 of size 10 gives offset 20 and limit 10, and page 1 gives offset 0.
		if (pageSize > 0 && pageIndex > 0) {
			query.setFirstResult(pageIndex < 2 ? 0 : ((pageIndex - 1) * pageSize));
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<JSONObject> pagination = new Pagination<JSONObject>(
				pageIndex, pageSize, rowCount.intValue());
		pagination.setData(items);
		// A newline is added after each comma so the stored SQL is easier to read in logs.
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		return pagination;
	}
	
	
	/**
	 * Same flow as executeQuerySQL, except the count query runs through executeQuery. Parameters
	 * are bound to both queries only when the map is non-empty.
	 */
	@Override
	public Pagination<JSONObject> findSqlPagination(
			CharSequence queryString , CharSequence countString,
			Map<String, Object> params, int pageIndex, int pageSize) {
		SQLQuery query = (SQLQuery)createQueryObject(queryString);
		if(params != null && !params.isEmpty()) {
			HibernateViewObjectUtil.setParameter(query, params);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		Integer rowsCount = 0;
		if (null != countString && !"".equals(countString.toString().trim())) {
			final String countQuery = countString.toString();
			Object object = executeQuery(new HibernateHandler() {
				
				@Override
				public Object doInHibernate(org.hibernate.Session session) {
					
					SQLQuery query = ViewObjectDynamicFormImpl.this.getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(countQuery);
					if(params != null && !params.isEmpty()) {
						HibernateViewObjectUtil.setParameter(query, params);
					}
					// The count query must return exactly one row for uniqueResult.
					return query.uniqueResult();
				}
			});
			rowsCount = HibernateViewObjectUtil.object2Long(
					object).intValue();
		} else {
			items = query.list();
			rowsCount = items.size();
		}
		if (pageSize > 0 && pageIndex > 0) {
			query.setFirstResult(pageIndex < 2 ? 0 : ((pageIndex - 1) * pageSize));
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<JSONObject> pagination = new Pagination<JSONObject>(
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
	public List<JSONObject> findList(CharSequence queryString,
			Object... params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		// querySQL is recorded before the query runs, so it still holds this SQL when the query
		// fails.
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		try {
			return query.list();
		} catch (HibernateException he) {
			LOGGER.error(he.getMessage(), he);
			throw he;
		}
	}

	@Override
	public List<JSONObject> findList(CharSequence queryString,
			Map<String, Object> params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		querySQL = query.getQueryString().replaceAll(",", ",\n");
		try {
			return query.list();
		} catch (HibernateException he) {
			LOGGER.error(he.getMessage(), he);
			throw he;
		}
	}

	 
	/**
	 * No transformer is set, so a single-column count query yields its scalar value as the list
	 * element. Returns null when there are no rows.
	 */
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
	public JSONObject get(CharSequence queryString,
			Map<String, Object> params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		// The limit of 1 returns the first row only; null means no row matched.
		List<JSONObject> list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}


	@Override
	public JSONObject get(CharSequence queryString,
			Object... params) {
		Query query = createQueryObject(queryString);
		query = HibernateViewObjectUtil.setParameter(query, params);
		List<JSONObject> list = query.setMaxResults(1).list();
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * Mutable state shared by all queries on this instance, with no synchronisation; it is
	 * overwritten on every read.
	 */
	private String querySQL;

	@Override
	public String getQuerySQL() {
		return this.querySQL;
	}

	/**
	 * Injects the HibernateTemplate under a name different from the inherited setter.
	 */
	@Resource
	public void setMyHibernateTemplace(
			HibernateTemplate hibernateTemplate) {
		super.setHibernateTemplate(hibernateTemplate);
	}

	@Override
	public String createTableEntity(String tableName, String createTableSQL) {
		Connection conn = null;
		try {
			// Uses the session's own JDBC connection, so the DDL runs on the same connection as
			// the session's other work.
			conn = getHibernateTemplate().getSessionFactory()
					.getCurrentSession().connection();
			DatabaseMetaData metaData = conn.getMetaData();
			// getTables treats the name as a JDBC pattern, in which _ and % act as wildcards.
			ResultSet rs = metaData.getTables(null, null, tableName,
					new String[] { "TABLE" });
			boolean tableExists = rs.next();
			rs.close();
			// Only statements beginning with CREATE are skipped for an existing table, so an ALTER
			// always runs.
			if (tableExists
					&& (createTableSQL.trim().startsWith("(CREATE ") || createTableSQL
							.trim().startsWith("CREATE "))) {
				LOGGER.info(tableName + "： 表存在! ");
				return CREATE_UPDATE_TABLE_EXIT;
			}
			PreparedStatement statement = conn.prepareStatement(createTableSQL);
			boolean executeResult = statement.execute();
			statement.close();
			// execute returns true only when the statement produced a result set. DDL gives false,
			// which counts as success.
			if (executeResult) {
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
			String createOrAlterTableSQL) {
		// ALTER statements get through the existence check in createTableEntity, so delegating
		// covers both cases.
		return createTableEntity(tableName, createOrAlterTableSQL);
	}

	@Override
	public JSONObject getById(String tableName, Serializable id) {
		String queryString = "select * from " + tableName
				+ " where auto_id=?";
		List<JSONObject> list = findList(queryString, id);
		if (list != null && !list.isEmpty()) {
			JSONObject retMap = list.get(0);
			// Values whose text is "true" or "false" in any case become Booleans. put replaces
			// values of keys that already exist, so the key set does not change while it is
			// iterated.
			for (String key : retMap.keySet()) {
				if (retMap.get(key) != null) {
					String value = retMap.get(key).toString();
					if (value.equalsIgnoreCase("true")
							|| value.equalsIgnoreCase("false")) {
						retMap.put(key, new Boolean(value));
					}
				}
			}
			// Round-tripping through a JSON string returns a new JSONObject built from the
			// converted map.
			String jsonstr = JSONObject.toJSONString(retMap);
			return JSONObject.parseObject(jsonstr);
		}
		// A missing row yields an empty JSONObject, not null.
		return new JSONObject();
	}

	@Override
	public JSONObject get(
			Class<JSONObject> entityClass,
			Serializable id) {
		return (JSONObject) getHibernateTemplate().get(entityClass, id);
	}

	@Override
	public JSONObject getById(Serializable id) {
		// A null id returns null without touching Hibernate.
		if (id == null)
			return null;
		return get(JSONObject.class, id);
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

	/**
	 * Binds by position and skips null elements, which leaves their positions unbound rather than
	 * shifting later ones.
	 */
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
		// A query with no named parameters is returned unchanged, whatever the map holds.
		String[] namedParameters = query.getNamedParameters();
		if (null == namedParameters || namedParameters.length <= 0)
			return query;
		if (null != parameterMap) {
			Iterator it = parameterMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Every map key is bound, so each key must be a named parameter of the query.
				query.setParameter(key, parameterMap.get(key));
			}
		}
		return query;
	}

	@Override
	public List<JSONObject> executeQuery(String sql) {
		Query query = createQueryObject(sql);
 
		List<JSONObject> list = query.list();
		// An empty result returns null, not an empty list.
		if (list.isEmpty()) {
			return null;
		}
		return list;
	}
}
