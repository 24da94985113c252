/*
 * Base class for the database tests. The context is static and loaded only once, so every test
 * class in the run shares it. Subclasses that read beans in field initializers depend on
 * @BeforeClass having loaded it, because JUnit builds the test instance after that point. Helpers
 * give direct JDBC access that bypasses Hibernate and the master/slave routing.
 */
package com.velrelia;

import com.velrelia.hibernate.core.utils.HibernateSpringUtils;
import com.velrelia.hibernate.switchds.DataSourceSwitcher;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Loads the application's context (applicationContext.xml) once against the local MariaDB and
 * empties the entity tables of both databases before each test.
 */
public abstract class DatabaseTestSupport {

	protected static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void loadContext() {
		// Keeps the context already loaded by an earlier test class in the same run.
		if (null == context) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
	}

	@Before
	public void clearTables() {
		// Both databases are emptied, because the routing tests write to master and read from
		// slave.
		for (String dataSource : new String[] { "masterDataSource", "slaveDataSource" }) {
			jdbc(dataSource).execute("delete from t_user");
			jdbc(dataSource).execute("delete from his_user");
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T bean(String name) {
		// The cast is unchecked, so a bean of the wrong type only fails where the caller assigns
		// it.
		return (T) context.getBean(name);
	}

	protected static JdbcTemplate jdbc(String dataSourceName) {
		// Uses the named data source directly, so these statements always reach that database,
		// whatever the thread's switch key is.
		return new JdbcTemplate(context.getBean(dataSourceName, DataSource.class));
	}

	protected static SessionFactory sessionFactory() {
		return context.getBean(HibernateSpringUtils.class).getSessionFactory();
	}

	/**
	 * Runs the callback in one transaction on the master database, as a service method does.
	 */
	protected static <R> R inTransaction(TransactionCallback<R> callback) {
		// The key is set before the transaction starts, so it is in place when the transaction
		// takes its connection, and it stays master on this thread afterwards.
		DataSourceSwitcher.setMaster();
		return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(callback);
	}
}
