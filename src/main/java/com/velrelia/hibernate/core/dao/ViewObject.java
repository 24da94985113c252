/*
 * Extends the query operations with write operations for mapped entities of type T. It covers
 * save, delete, update and save-or-update for single objects, lists and collections, lookups by
 * property value, list queries capped at a maximum row count, raw SQL execution and session
 * callbacks. It also declares access to the entity class that an implementation works on.
 */
package com.velrelia.hibernate.core.dao;

import com.velrelia.hibernate.core.HibernateHandler;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 针对entity类操作的抽象接口
 * 
 * 
 */
public interface ViewObject<T> extends BaseViewObject<T> {

    public abstract Class<?> getEntityClass();

    public abstract Object save(T t);

    public abstract void delete(T t);

    public abstract void delete(Serializable id);

    public abstract void update(T t);

    public abstract void saveOrUpdate(T t);

    /**
     * When called through a Spring transactional proxy, REQUIRED joins the caller's transaction or
     * starts a new one, so every object in the collection is saved in one transaction.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public abstract void saveAll(Collection<?> tList);

    public abstract void deleteAll(Collection<?> tList);

    public abstract void updateAll(Collection<?> tList);

    public abstract void saveOrUpdateAll(Collection<?> tList);

    /**
     * This redeclares the inherited lookup by class and id with the same signature.
     */
    public abstract T get(Class<T> entityClass, Serializable id);

    public abstract T get(CharSequence queryString, Map<String, Object> params);

    public abstract void execute(String sql);

    public abstract void executeSql(String sql);

    public abstract int executeSqlUpdate(String sql);

    public abstract int executeUpdate(String sql);

    public abstract T getById(Serializable id);

    public abstract T saveEntity(T t);

    public abstract T insert(T t) throws Exception;

    public abstract void save(List<T> list);

    public abstract void insert(List<T> list) throws Exception;

    public abstract void delete(List<T> list);

    public abstract void update(List<T> list);

    public abstract List<T> findByProperty(String key, Object value);

    /**
     * Each map entry pairs a property name with the value that property must match.
     */
    public abstract List<T> findByProperty(Map<String, Object> ssaPropMap);

    /**
     * max caps how many rows the query returns.
     */
    public abstract List<T> findListByMax(CharSequence queryString, int max, Object... params);

    public abstract List<T> findListByMax(CharSequence queryString, int max, Map<String, Object> params);

    public abstract void fluch();

    /**
     * Unlike the inherited executeQuery, this callback form returns nothing.
     */
    public abstract void execute(HibernateHandler handler);

}
