/*
 * Runs the entity writes and HQL finders of ViewObjectImpl inside one transaction, then reads
 * t_user through JDBC after the commit to check what actually reached the database.
 */
package com.velrelia.hibernate.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrelia.DatabaseTestSupport;
import com.velrelia.example.User;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ViewObjectImplTest extends DatabaseTestSupport {

	private final ViewObject<User> dao = bean("userDao");

	@Test
	public void writesAndFindsEntities() {
		inTransaction(status -> {
			User ann = new User("ann", 30);
			// IDENTITY ids come back from save as Long.
			Long id = (Long) dao.save(ann);
			ann.setAge(31);
			dao.update(ann);
			dao.saveAll(Arrays.asList(new User("bob", 31), new User("cid", 40)));
			// ann was updated to 31 and bob was saved at 31, so two users match.
			assertEquals(2, dao.findByProperty("age", 31).size());
			assertEquals("bob", dao.findByProperty(Collections.<String, Object> singletonMap("name", "bob")).get(0).getName());
			// Both users older than 20 match, but max 1 limits the result to one.
			assertEquals(1, dao.findListByMax("select name from t_user where age > ? order by id", 1, 20).size());
			// HQL uses the entity name User. The native update below uses the table t_user and its
			// note column, which User does not map.
			assertEquals(1, dao.executeUpdate("update User set age = 41 where name = 'cid'"));
			assertEquals(1, dao.executeSqlUpdate("update t_user set note = 'n' where name = 'cid'"));
			dao.delete(id);
			assertNull(dao.getById(id));
			return null;
		});
		// ann was deleted. ifnull turns bob's missing note into the text null, so every row yields
		// one string.
		assertEquals(Arrays.asList("bob 31 null", "cid 41 n"), jdbc("masterDataSource").queryForList("select concat_ws(' ', name, age, ifnull(note, 'null')) from t_user order by id", String.class));
	}
}
