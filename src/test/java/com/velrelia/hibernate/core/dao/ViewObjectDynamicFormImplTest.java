/*
 * Exercises formDao, which takes table names and JSONObject rows instead of entities. A row
 * without auto_id is inserted, and one with auto_id updates that row. Reads return JSON rows,
 * whether by id, page, single-row get or list. form1 is dropped before each test, so ids start at
 * 1 and createTableEntity starts from a missing table.
 */
package com.velrelia.hibernate.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.velrelia.DatabaseTestSupport;
import com.velrelia.hibernate.core.paging.Pagination;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ViewObjectDynamicFormImplTest extends DatabaseTestSupport {

	/**
	 * desc is in backticks because it is a reserved word in MySQL and MariaDB. Rows still use it
	 * as a plain key.
	 */
	private static final String CREATE_FORM1 = "CREATE TABLE form1 (auto_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), note TEXT, flag VARCHAR(5), `desc` VARCHAR(20))";

	private final DynamicBaseViewObject<JSONObject> dao = bean("formDao");

	@Before
	public void dropForm() {
		jdbc("masterDataSource").execute("drop table if exists form1");
	}

	@Test
	public void createsTableAndSavesRows() {
		inTransaction(status -> {
			assertEquals("success", dao.createTableEntity("form1", CREATE_FORM1));
			// A second call with an existing table returns this message rather than throwing.
			assertEquals("table already exit", dao.createTableEntity("form1", CREATE_FORM1));
			JSONObject first = new JSONObject();
			// A quote in the name and a backslash in the note must come back unchanged, as the
			// later asserts check.
			first.put("name", "O'Brien");
			first.put("note", "C:\\forms");
			first.put("flag", "true");
			Integer firstId = dao.saveOrUpdateExecuteSQL("form1", first);
			Integer secondId = dao.saveOrUpdateExecuteSQL("form1", new JSONObject(Collections.singletonMap("name", "second")));
			// Inserts return consecutive auto_ids.
			assertEquals(firstId + 1, secondId.intValue());
			JSONObject third = new JSONObject();
			third.put("name", "second");
			// A key with a null value is still a valid part of an insert.
			third.put("note", null);
			third.put("desc", "plain");
			Integer thirdId = dao.saveOrUpdateExecuteSQL("form1", third);
			assertEquals(secondId + 1, thirdId.intValue());
			third.put("auto_id", thirdId);
			third.put("name", null);
			// With auto_id present this call updates the row, and name set to null is written as
			// null rather than skipped.
			dao.saveOrUpdateExecuteSQL("form1", third);
			assertNull(dao.getById("form1", thirdId).get("name"));
			JSONObject change = dao.getById("form1", secondId);
			change.put("note", "changed");
			// Updating a row read back by getById returns that row's existing id.
			assertEquals(secondId, dao.saveOrUpdateExecuteSQL("form1", change));
			JSONObject read = dao.getById("form1", firstId);
			assertEquals("O'Brien", read.getString("name"));
			assertEquals("C:\\forms", read.getString("note"));
			// The flag was stored as the text "true", but the test expects it to be read back as
			// Boolean.TRUE.
			assertEquals(Boolean.TRUE, read.get("flag"));
			assertEquals("changed", dao.getById("form1", secondId).getString("note"));
			return null;
		});
	}

	@Test
	public void queriesGiveJsonRows() {
		inTransaction(status -> {
			dao.createTableEntity("form1", CREATE_FORM1);
			dao.executeUpdate("insert into form1 (name) values ('a'), ('b'), ('c')");
			for (Pagination<JSONObject> page : Arrays.asList(dao.findPagination("select name from form1 order by auto_id", "select count(*) from form1", 2, 1),
					dao.findSqlPagination("select name from form1 order by auto_id", null, null, 2, 1))) {
				assertEquals(3, page.getRowCount());
				assertEquals(1, page.getData().size());
				assertEquals("b", page.getData().get(0).getString("name"));
			}
			Map<String, Object> params = Collections.singletonMap("name", "a");
			// Three rows were inserted as a, b, c, so c has auto_id 3 and a has 1.
			assertEquals(3, dao.get("select auto_id from form1 where name = ?", "c").getIntValue("auto_id"));
			assertEquals(1, dao.get("select auto_id from form1 where name = :name", params).getIntValue("auto_id"));
			assertEquals("b", dao.findList("select name from form1 where auto_id = ?", 2).get(0).getString("name"));
			assertEquals("a", dao.findList("select name from form1 where name = :name", params).get(0).getString("name"));
			// The return value is the number of rows changed.
			assertEquals(1, dao.executeUpdate("update form1 set note = ? where auto_id = ?", "x", 2));
			assertEquals(1, dao.executeUpdate("update form1 set note = :note where name = 'c'", Collections.<String, Object> singletonMap("note", "y")));
			List<JSONObject> rows = dao.executeQuery("select note from form1 order by auto_id");
			assertEquals(3, rows.size());
			// The third row, c, got y from the named update. The other notes are x and null.
			assertEquals("y", rows.get(2).getString("note"));
			return null;
		});
	}
}
