/*
 * A serializable callback that receives a Hibernate session and returns any result.
 */
package com.velrelia.hibernate.core;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * 操作session
 * 
 * 
 */
public interface HibernateHandler extends Serializable
{
	Object doInHibernate(Session session);
}
