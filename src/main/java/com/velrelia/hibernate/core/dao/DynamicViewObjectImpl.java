/*
 * A Spring-backed DAO that runs native SQL on the session factory's current session. Rows are
 * mapped by a SieBeanTransformerAdapter for entityClass, or to alias maps in findSqlPagination.
 * The paging methods build the query and bind positional or named parameters through
 * HibernateViewObjectUtil. They take the row total from a count query or by fetching every row,
 * and then fetch one page. Paging and list calls store the last query text in querySQL, so each
 * instance's value reflects its latest call. The get methods apply no transformer and return the
 * first raw row.
 */
package com.velrelia.hibernate.core.dao;

import com.velrelia.hibernate.core.HibernateHandler;
import com.velrelia.hibernate.core.adapter.SieBeanTransformerAdapter;
import com.velrelia.hibernate.core.paging.Pagination;
import com.velrelia.hibernate.core.utils.HibernateViewObjectUtil;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

@SuppressWarnings("unused")
public class DynamicViewObjectImpl<T> extends HibernateDaoSupport implements BaseViewObject<T>
{

	/**
	 * 日志工具
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicViewObjectImpl.class);

	/**
	 * entityClass的类型。
	 */
	protected Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public DynamicViewObjectImpl() {
		// For a subclass declared as extending DynamicViewObjectImpl<Foo>, the generic superclass
		// is parameterized and entityClass becomes Foo. An instance of this class itself has the
		// non-generic HibernateDaoSupport as its superclass, which gives null.
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
		} else {
			entityClass = null;
		}
	}

	/**
	 * Holds the text of the last query run by a paging or list method, with a line break after
	 * every comma, for getQuerySQL. It is overwritten on each such call.
	 */
	private String querySQL;

	@Resource
	public void setMySessionFactory(SessionFactory sessionFactory) {
		setSessionFactory(sessionFactory);
	}

	/**
	 * A null count string makes findDatas count rows by fetching the full result.
	 */
	public Pagination<T> findPagination(CharSequence queryString, int pageIndex, int pageSize, Object... params) {
		return findPagination(queryString, null, pageIndex, pageSize, params);
	}

	@SuppressWarnings("unchecked")
	public Pagination<T> findPagination(CharSequence queryString, CharSequence countString, int pageIndex, int pageSize, Object... params) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString())
				.setResultTransformer(new SieBeanTransformerAdapter<T>(entityClass));
		// setParameter returns the query with the varargs bound in order, and the same array is
		// also handed on for any count query.
		query = HibernateViewObjectUtil.setParameter(query, params);
		return findDatas(countString, query, pageIndex, pageSize, params);
	}

	@SuppressWarnings("unchecked")
	public Pagination<T> findPagination(CharSequence queryString, Map<String, Object> params, int pageIndex, int pageSize) {
		return findPagination(queryString, null, params, pageIndex, pageSize);
	}

	@SuppressWarnings("unchecked")
	public Pagination<T> findPagination(CharSequence queryString, CharSequence countString, Map<String, Object> params, int pageIndex, int pageSize) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString())
				.setResultTransformer(new SieBeanTransformerAdapter<T>(entityClass));
		HibernateViewObjectUtil.setParameter(query, params);
		return findDatas(countString, query, pageIndex, pageSize, params);
	}

	@SuppressWarnings( { "unchecked" })
	private Pagination<T> findDatas(CharSequence countString, Query query, int pageIndex, int pageSize, Object params) {
		List<T> items = new ArrayList<T>();
		Integer rowCount = 0;
		if (null != countString && !"".equals(countString.toString().trim())) {
			Object countResult = null;
			if (params instanceof Map) {
				// get returns the first raw row of the count query, normally a single number,
				// which object2Long converts before it is narrowed to int.
				countResult = get(countString, (Map<String, Object>) params);
			} else {
				countResult = get(countString, (Object[]) params);
			}
			rowCount = HibernateViewObjectUtil.object2Long(countResult).intValue();
		} else {
			// Without a count query, the full unpaged result is listed just to take its size as
			// the total. The page is then listed again below.
			items = query.list();
			rowCount = items.size();
		}
		if (pageSize > 0 && pageIndex > 0) {
			// Page numbers start at 1. For pageIndex 3 and pageSize 10 the first row is 20. For
			// pageIndex 1 it is 0, and if either value is 0 or negative no limit is set and every
			// row is returned.
			query.setFirstResult(pageIndex < 2 ? 0 : (pageIndex - 1) * pageSize);
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<T> pagination = new Pagination<T>(pageIndex, pageSize, rowCount);
		pagination.setData(items);

		this.querySQL = query.getQueryString().replaceAll(",", ",\n");
		return pagination;
	}

	/**
	 * 
	 * 利用SQLQuery分页查询
	 */
	@SuppressWarnings("unchecked")
	public Pagination<T> findSqlPagination(CharSequence querySql, CharSequence countSql, Map<String, Object> params, int page, int pageSize) {
		// Unlike the other paging methods, rows here become maps keyed by column alias rather than
		// entity objects.
		SQLQuery query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(querySql.toString());
		query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		// Parameters are bound only when the map has entries. A null or empty map leaves the SQL
		// unbound.
		if (params != null && !params.isEmpty()) {
			HibernateViewObjectUtil.setParameter(query, params);
		}
		List<T> items = new ArrayList<T>();
		Integer rowsCount = 0;
		if (null != countSql && !"".equals(countSql.toString().trim())) {
			final String countQuery = countSql.toString();
			// The count runs through executeQuery with the same named parameters. uniqueResult
			// expects a single row, and Hibernate throws if the count SQL yields more than one.
			Object object = executeQuery(new HibernateHandler() {
				public Object doInHibernate(Session session) {
					SQLQuery query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(countQuery);
					if (params != null && !params.isEmpty()) {
						HibernateViewObjectUtil.setParameter(query, params);
					}
					return query.uniqueResult();
				}
			});
			rowsCount = HibernateViewObjectUtil.object2Long(object).intValue();
		} else {
			items = query.list();
			rowsCount = items.size();
		}
		// This uses the same 1-based page offset as findDatas. For page 2 with pageSize 25 the
		// first row is 25.
		if (pageSize > 0 && page > 0) {
			query.setFirstResult(page < 2 ? 0 : (page - 1) * pageSize);
			query.setMaxResults(pageSize);
		}
		items = query.list();
		Pagination<T> pagination = new Pagination<T>(page, pageSize, rowsCount);
		pagination.setData(items);
		this.querySQL = query.getQueryString().replaceAll(",", ",\n");
		return pagination;
	}

	// 回调函数
	public Object executeQuery(HibernateHandler handler) {
		// The handler runs on the current session, so it shares the session, and any transaction
		// on it, with the other methods of this class.
		return handler.doInHibernate(getHibernateTemplate().getSessionFactory().getCurrentSession());
	}

	@SuppressWarnings("unchecked")
	public List<T> findList(CharSequence queryString, Object... params) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString())
				.setResultTransformer(new SieBeanTransformerAdapter<T>(entityClass));
		query = HibernateViewObjectUtil.setParameter(query, params);
		// The query text is recorded before execution, so getQuerySQL returns it even when list
		// then throws.
		this.querySQL = query.getQueryString().replaceAll(",", ",\n");
		try {
			// HibernateException is logged with its stack trace and rethrown unchanged to the
			// caller.
			return query.list();
		} catch (HibernateException he) {
			LOGGER.error(he.getMessage(), he);
			throw he;
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> findList(CharSequence queryString, Map<String, Object> params) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString())
				.setResultTransformer(new SieBeanTransformerAdapter<T>(entityClass));
		query = HibernateViewObjectUtil.setParameter(query, params);
		this.querySQL = query.getQueryString().replaceAll(",", ",\n");
		try {
			return query.list();
		} catch (HibernateException e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public T get(Class<T> entityClass, Serializable id) {
		return (T) getHibernateTemplate().get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public T get(CharSequence queryString, Map<String, Object> params) {
		// No result transformer is set here, so a single-column select yields a plain value and a
		// multi-column one an Object[] per row. That is what findDatas needs from a count query.
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString());
		query = HibernateViewObjectUtil.setParameter(query, params);
		// setMaxResults(1) limits the fetch to one row. An empty result gives null rather than an
		// exception.
		List<T> list = query.setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public T get(CharSequence queryString, Object... params) {
		Query query = getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString());
		query = HibernateViewObjectUtil.setParameter(query, params);
		List<T> list = query.setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	public String getQuerySQL() {
		return querySQL;
	}

	/**
	 * Lets a HibernateTemplate be injected directly instead of the one built from the session
	 * factory.
	 */
	public void setMyHibernateTemplace(HibernateTemplate hibernateTemplate) {
		setHibernateTemplate(hibernateTemplate);
	}

	public T getById(Serializable id) {
		// A null id returns null without touching the session.
		if (id == null) {
			return null;
		}
		// This looks up the entity through HibernateTemplate.get, by entityClass and the given id.
		return get(this.entityClass, id);
	}
}
