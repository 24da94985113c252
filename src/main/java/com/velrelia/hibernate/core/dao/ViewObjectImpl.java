/*
 * Write methods hand each entity to the HibernateTemplate, and the batch methods make one template
 * call per element. Finders either build HQL against entityClass or run native SQL on the thread's
 * current session, and the native SQL rows come back as entityClass beans through
 * SieBeanTransformerAdapter. execute and executeUpdate take HQL, while executeSql and
 * executeSqlUpdate take table-level SQL. The tests show the difference: "update User …" goes to
 * one and "update t_user …" to the other.
 */
package com.velrelia.hibernate.core.dao;

import com.velrelia.hibernate.core.HibernateHandler;
import com.velrelia.hibernate.core.adapter.SieBeanTransformerAdapter;
import com.velrelia.hibernate.core.utils.HibernateViewObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Entity DAO: the writes and finders of ViewObject go through the HibernateTemplate, so they join
 * the current transaction or, outside one, use a session of their own. The native SQL finders come
 * from DynamicViewObjectImpl.
 */
public class ViewObjectImpl<T> extends DynamicViewObjectImpl<T> implements ViewObject<T> {

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public Object save(T t) {
		return getHibernateTemplate().save(t);
	}

	public void delete(T t) {
		getHibernateTemplate().delete(t);
	}

	public void delete(Serializable id) {
		// The entity is loaded into the session first, because the template's delete takes an
		// instance rather than an id.
		getHibernateTemplate().delete(getHibernateTemplate().get(entityClass, id));
	}

	public void update(T t) {
		getHibernateTemplate().update(t);
	}

	public void saveOrUpdate(T t) {
		getHibernateTemplate().saveOrUpdate(t);
	}

	public void saveAll(Collection<?> tList) {
		for (Object t : tList) {
			// Each element is saved with its own call, so an IDENTITY id is set on each element in
			// list order.
			getHibernateTemplate().save(t);
		}
	}

	public void deleteAll(Collection<?> tList) {
		getHibernateTemplate().deleteAll(tList);
	}

	public void updateAll(Collection<?> tList) {
		for (Object t : tList) {
			getHibernateTemplate().update(t);
		}
	}

	public void saveOrUpdateAll(Collection<?> tList) {
		for (Object t : tList) {
			getHibernateTemplate().saveOrUpdate(t);
		}
	}

	public void execute(String sql) {
		// HQL: it goes to bulkUpdate, and the affected count is dropped.
		executeUpdate(sql);
	}

	public void executeSql(String sql) {
		// Native SQL: it goes to executeSqlUpdate, and the affected count is dropped.
		executeSqlUpdate(sql);
	}

	public int executeSqlUpdate(final String sql) {
		return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException {
				// Returns the number of affected rows. The SQL runs as given, with no parameters,
				// inside the template's session.
				return session.createSQLQuery(sql).executeUpdate();
			}
		});
	}

	public int executeUpdate(String sql) {
		// Takes HQL with entity names, not table names, and returns the number of affected rows.
		return getHibernateTemplate().bulkUpdate(sql);
	}

	public T saveEntity(T t) {
		// save sets the generated id on t, so the caller gets back the same instance with its id
		// filled in.
		save(t);
		return t;
	}

	public T insert(T t) throws Exception {
		return saveEntity(t);
	}

	public void save(List<T> list) {
		saveAll(list);
	}

	public void insert(List<T> list) throws Exception {
		saveAll(list);
	}

	public void delete(List<T> list) {
		deleteAll(list);
	}

	public void update(List<T> list) {
		updateAll(list);
	}

	public List<T> findByProperty(String key, Object value) {
		return findByProperty(Collections.singletonMap(key, value));
	}

	/**
	 * The entities whose properties equal all the given values.
	 */
	@SuppressWarnings("unchecked")
	public List<T> findByProperty(Map<String, Object> ssaPropMap) {
		// The fixed "1 = 1" lets every condition start with " and ", so an empty map selects every
		// entity of the class.
		StringBuilder hql = new StringBuilder("from " + entityClass.getName() + " where 1 = 1");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : ssaPropMap.entrySet()) {
			// Each key becomes an HQL property name and each value a positional parameter, in one
			// pass, so their orders match. For example, {age=31} gives "… where 1 = 1 and age = ?"
			// with [31].
			hql.append(" and ").append(entry.getKey()).append(" = ?");
			values.add(entry.getValue());
		}
		return (List<T>) getHibernateTemplate().find(hql.toString(), values.toArray());
	}

	@SuppressWarnings("unchecked")
	public List<T> findListByMax(CharSequence queryString, int max, Object... params) {
		// Native SQL despite the name. Null parameters stay unbound, and at most max beans come
		// back: max 1 with two matching rows gives one.
		return HibernateViewObjectUtil.setParameter(createQuery(queryString), params).setMaxResults(max).list();
	}

	@SuppressWarnings("unchecked")
	public List<T> findListByMax(CharSequence queryString, int max, Map<String, Object> params) {
		// Named parameters are bound only when the SQL declares some, so a map passed with a
		// positional query is ignored.
		return HibernateViewObjectUtil.setParameter(createQuery(queryString), params).setMaxResults(max).list();
	}

	private Query createQuery(CharSequence queryString) {
		// Relies on a session bound to the current thread, such as a running transaction gives,
		// rather than on one the template opens.
		return getHibernateTemplate().getSessionFactory().getCurrentSession().createSQLQuery(queryString.toString())
				.setResultTransformer(new SieBeanTransformerAdapter<T>(entityClass));
	}

	public void fluch() {
		// Sends the session's pending writes to the database now instead of waiting for the
		// commit.
		getHibernateTemplate().flush();
	}

	public void execute(HibernateHandler handler) {
		executeQuery(handler);
	}
}
