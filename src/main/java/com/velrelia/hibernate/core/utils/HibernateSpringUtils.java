/*
 * Contract for an object that holds one Hibernate SessionFactory through a setter and getter.
 */
package com.velrelia.hibernate.core.utils;

import org.hibernate.SessionFactory;

public interface HibernateSpringUtils {
	
	public void setSessionFactory(SessionFactory sessionFactory);
	public SessionFactory getSessionFactory() ;

}
