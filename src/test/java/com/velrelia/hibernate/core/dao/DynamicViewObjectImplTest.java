/*
 * Runs the native SQL finders of DynamicViewObjectImpl through userDao. It checks bean mapping,
 * named and positional parameters, count results, paging and how failures surface. Every query
 * runs inside inTransaction, because the finders use the thread's current session.
 */
package com.velrelia.hibernate.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.velrelia.DatabaseTestSupport;
import com.velrelia.example.User;
import com.velrelia.hibernate.core.exception.DataRetrievalFailureException;
import com.velrelia.hibernate.core.paging.Pagination;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.junit.Before;
import org.junit.Test;

public class DynamicViewObjectImplTest extends DatabaseTestSupport {

	/**
	 * Read when each test instance is built, after DatabaseTestSupport has loaded the context.
	 */
	private final ViewObject<User> dao = bean("userDao");

	private Long annId;

	@Before
	public void insertUsers() {
		// Inserted through JDBC into master, where inTransaction routes the DAO's reads. Ann gets
		// the lower id, so she sorts first by id.
		jdbc("masterDataSource").update("insert into t_user (name, age) values ('ann', 30), ('bob', 40)");
		annId = jdbc("masterDataSource").queryForObject("select id from t_user where name = 'ann'", Long.class);
	}

	@Test
	public void queriesGiveBeansCountsAndEntities() {
		inTransaction(status -> {
			// Both users are over 20, so two User beans come back, filled from the id, name and
			// age labels.
			List<User> users = dao.findList("select id, name, age from t_user where age > ? order by id", 20);
			assertEquals(2, users.size());
			assertEquals(annId, users.get(0).getId());
			assertEquals(Integer.valueOf(40), users.get(1).getAge());
			// getQuerySQL gives the last query, with a line break after each comma of the select
			// list, as the expected text shows.
			assertEquals("select id,\n name,\n age from t_user where age > ? order by id", dao.getQuerySQL());
			Map<String, Object> params = Collections.singletonMap("name", "bob");
			assertEquals("bob", dao.findList("select name from t_user where name = :name", params).get(0).getName());
			// The count comes back as the driver's BigInteger, unconverted.
			assertEquals(BigInteger.valueOf(2), ((BaseViewObject<?>) dao).get("select count(*) from t_user"));
			assertEquals("ann", dao.getById(annId).getName());
			assertEquals(BigInteger.valueOf(1), dao.executeQuery((Session session) -> session.createSQLQuery("select count(*) from t_user where age = 30").uniqueResult()));
			return null;
		});
	}

	@Test
	public void pagesCarryTheTotalRowCount() {
		inTransaction(status -> {
			Map<String, Object> params = Collections.singletonMap("age", 20);
			String query = "select name from t_user where age > :age order by id";
			String count = "select count(*) from t_user where age > :age";
			// Page index 2 with size 1 of the two rows gives the second row, bob. Both forms must
			// agree whether the count query is derived or given.
			for (Pagination<User> page : Arrays.asList(dao.findPagination("select name from t_user order by id", 2, 1),
					dao.findPagination(query, count, params, 2, 1))) {
				assertEquals(2, page.getRowCount());
				assertEquals("bob", page.getData().get(0).getName());
			}
			Pagination<User> page = dao.findSqlPagination(query, count, params, 2, 1);
			assertEquals(2, page.getRowCount());
			// findSqlPagination returns plain maps even though the page is typed as User, hence
			// the casts.
			assertEquals("bob", ((Map<?, ?>) ((List<?>) page.getData()).get(0)).get("name"));
			return null;
		});
	}

	@Test
	public void failuresReachTheCaller() {
		inTransaction(status -> {
			// User has no nickname property, so SieBeanTransformerAdapter fails the query.
			assertThrows(DataRetrievalFailureException.class, () -> dao.findList("select name as nickname from t_user"));
			// A database error reaches the caller as Hibernate's own exception, for both the
			// positional and the map form.
			assertThrows(HibernateException.class, () -> dao.findList("select name from no_such_table where age > ?", 20));
			assertThrows(HibernateException.class, () -> dao.findList("select name from no_such_table", Collections.<String, Object> emptyMap()));
			return null;
		});
	}
}
