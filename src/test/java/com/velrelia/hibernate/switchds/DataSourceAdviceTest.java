/*
 * Checks the routing of userDao calls made outside inTransaction: writes reach master and reads
 * reach slave. It also checks that a failed write inside a transaction leaves the session empty.
 */
package com.velrelia.hibernate.switchds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velrelia.DatabaseTestSupport;
import com.velrelia.example.User;
import com.velrelia.hibernate.core.dao.ViewObject;

import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;

public class DataSourceAdviceTest extends DatabaseTestSupport {

	private final ViewObject<User> dao = bean("userDao");

	@Test
	public void writesGoToMasterAndReadsToSlave() {
		// This row exists only on slave, so finding it proves that the read went there.
		jdbc("slaveDataSource").update("insert into t_user (name) values ('onSlave')");
		dao.save(new User("onMaster", 1));
		assertEquals(1, count("masterDataSource", "onMaster"));
		assertEquals(0, count("slaveDataSource", "onMaster"));
		assertEquals(1, dao.findByProperty("name", "onSlave").size());
		// The user just saved exists only on master, so the read on slave does not find it.
		assertTrue(dao.findByProperty("name", "onMaster").isEmpty());
	}

	@Test
	public void failedWriteClearsTheSession() {
		jdbc("masterDataSource").update("insert into t_user (name) values ('kept')");
		// inTransaction routes to master, where kept was inserted, so the finder inside sees it.
		inTransaction(status -> {
			User kept = dao.findByProperty("name", "kept").get(0);
			// t_user must reject a null name for this assert to hold.
			assertThrows(DataIntegrityViolationException.class, () -> dao.save(new User(null, 1)));
			// kept was loaded before the failure and is gone afterwards, so the failed write
			// cleared the session.
			assertFalse(sessionFactory().getCurrentSession().contains(kept));
			return null;
		});
	}

	private static int count(String dataSource, String name) {
		return jdbc(dataSource).queryForObject("select count(*) from t_user where name = ?", Integer.class, name);
	}
}
