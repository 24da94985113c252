/*
 * Plain holder implementing the session-factory contract by keeping the injected SessionFactory in
 * one field.
 */
package com.velrelia.hibernate.core.utils;

import org.hibernate.SessionFactory;

public class HibernateSpringUtilsImp implements HibernateSpringUtils {

	/**
	 * Null until setSessionFactory is called; the getter returns whatever was set last, with no
	 * checks.
	 */
	private SessionFactory sessionFactory;

	@Override
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}


	@Override
	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}
}
