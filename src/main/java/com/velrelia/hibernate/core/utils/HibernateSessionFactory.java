/*
 * Keeps each thread's own Hibernate session in a ThreadLocal, reopened whenever the held one is
 * missing or closed. setSessionFactory must run before the first getSession, since getSession
 * opens sessions from that static factory. closeSession ends a thread's use of its session.
 */
package com.velrelia.hibernate.core.utils;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * One Hibernate session per thread, opened from the SessionFactory that was set.
 */
public class HibernateSessionFactory {

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

	private static SessionFactory sessionFactory;

	public static void setSessionFactory(SessionFactory sessionFactory) {
		HibernateSessionFactory.sessionFactory = sessionFactory;
	}

	/**
	 * The thread's session, opened on the first call.
	 */
	public static Session getSession() {
		Session session = SESSION.get();
		if (null == session || !session.isOpen()) {
			// A closed session is replaced rather than reused, so the next call after closeSession
			// gets a fresh session.
			session = sessionFactory.openSession();
			SESSION.set(session);
		}
		return session;
	}

	/**
	 * Closes the thread's session, if it has one, and forgets it.
	 */
	public static void closeSession() {
		Session session = SESSION.get();
		// The session is removed before it is closed, so the thread forgets it even if close
		// throws.
		SESSION.remove();
		if (null != session && session.isOpen()) {
			session.close();
		}
	}
}
