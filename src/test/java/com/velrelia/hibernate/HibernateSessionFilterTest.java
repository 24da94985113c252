/*
 * Drives HibernateSessionFilter with a chain that opens the thread's session through
 * HibernateSessionFactory. It checks that the session is closed after a normal chain and after a
 * failing one. The request and response are null, so the filter must not touch them.
 */
package com.velrelia.hibernate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import com.velrelia.DatabaseTestSupport;
import com.velrelia.hibernate.core.utils.HibernateSessionFactory;

import javax.servlet.ServletException;

import org.hibernate.Session;
import org.junit.Test;

public class HibernateSessionFilterTest extends DatabaseTestSupport {

	@Test
	public void closesTheSessionAfterTheChainEvenWhenItFails() throws Exception {
		// Sets the static factory before any getSession, which would otherwise have no factory to
		// open sessions from.
		HibernateSessionFactory.setSessionFactory(sessionFactory());
		// An array because the lambdas can only write into an effectively final variable.
		Session[] opened = new Session[2];
		HibernateSessionFilter filter = new HibernateSessionFilter();
		filter.doFilter(null, null, (request, response) -> opened[0] = HibernateSessionFactory.getSession());
		assertThrows(ServletException.class, () -> filter.doFilter(null, null, (request, response) -> {
			opened[1] = HibernateSessionFactory.getSession();
			throw new ServletException("failed");
		}));
		assertFalse(opened[0].isOpen());
		assertFalse(opened[1].isOpen());
		// Different instances show that the first close also removed the session from the thread,
		// so the second chain opened a fresh one.
		assertNotSame(opened[0], opened[1]);
	}
}
