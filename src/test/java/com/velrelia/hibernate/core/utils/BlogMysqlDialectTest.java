/*
 * Checks that a TEXT column read by a native SQL query comes back as a String equal to the stored
 * text.
 */
package com.velrelia.hibernate.core.utils;

import static org.junit.Assert.assertEquals;

import com.velrelia.DatabaseTestSupport;

import org.junit.Test;

public class BlogMysqlDialectTest extends DatabaseTestSupport {

	@Test
	public void readsLongTextColumnsAsStrings() {
		jdbc("masterDataSource").update("insert into t_user (name, note) values ('ann', 'a long note')");
		// The query runs inside inTransaction because getCurrentSession needs a session bound to
		// the thread.
		assertEquals("a long note", inTransaction(status -> sessionFactory().getCurrentSession().createSQLQuery("select note from t_user").uniqueResult()));
	}
}
