/*
 * Checks the history that writes through userDao leave in his_user, one row per entity per
 * operation, read through JDBC after the commit. It also checks that DataUpdateHistoryAspect
 * rejects a DAO call without arguments, and that its constructor fails at once on a context file
 * it cannot load.
 */
package com.velrelia.spring.aop.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velrelia.DatabaseTestSupport;
import com.velrelia.example.User;
import com.velrelia.hibernate.core.dao.ViewObject;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.BeansException;

public class DataUpdateHistoryAspectTest extends DatabaseTestSupport {

	private final ViewObject<User> dao = bean("userDao");

	@Test
	public void writesLeaveHistoryRows() {
		inTransaction(status -> {
			User ann = new User("ann", 30);
			dao.save(ann);
			ann.setAge(31);
			dao.update(ann);
			dao.delete(ann);
			dao.saveAll(Arrays.asList(new User("bob", 40), new User("cid", 50)));
			return null;
		});
		// The delete row still carries age 31, the entity's state at deletion, and saveAll leaves
		// one create row per element. hisId orders the rows as they were written.
		assertEquals(Arrays.asList("ann 30 create", "ann 31 update", "ann 31 delete", "bob 40 create", "cid 50 create"),
				jdbc("masterDataSource").queryForList("select concat_ws(' ', name, age, operationType) from his_user order by hisId", String.class));
	}

	@Test
	public void methodWithoutArgumentFails() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> inTransaction(status -> {
			// fluch takes no argument, which the aspect rejects with the message checked below.
			dao.fluch();
			return null;
		}));
		assertTrue(e.getMessage().contains("targetParams is null"));
	}

	@Test
	public void unreadableHistoryContextFailsAtOnce() throws Exception {
		Field context = DataUpdateHistoryAspect.class.getDeclaredField("context");
		context.setAccessible(true);
		Object loaded = context.get(null);
		// Clears the static context the aspect already holds, so the constructor has to load a
		// context and fails on the missing file.
		context.set(null, null);
		try {
			assertThrows(BeansException.class, () -> new DataUpdateHistoryAspect("classpath:no-such-context.xml"));
		} finally {
			// Restores the loaded context so the other tests still have their history setup.
			context.set(null, loaded);
		}
	}
}
