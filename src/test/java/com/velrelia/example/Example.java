/*
 * Runs the library from a main method against the context of the tests. Everything except the
 * final history read runs in one transaction, so the form rows and the user commit together.
 * his_user is read through plain JDBC after the commit, and the rows it shows are written without
 * any call from this method.
 */
package com.velrelia.example;

import com.alibaba.fastjson.JSONObject;
import com.velrelia.hibernate.core.dao.DynamicBaseViewObject;
import com.velrelia.hibernate.core.dao.ViewObject;
import com.velrelia.hibernate.core.paging.Pagination;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The library in use through applicationContext.xml: a form table with two rows read back as a
 * page, and a User saved with its history row. Run with: mvn -q test-compile exec:java
 */
public class Example {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		DynamicBaseViewObject<JSONObject> formDao = (DynamicBaseViewObject<JSONObject>) context.getBean("formDao");
		ViewObject<User> userDao = (ViewObject<User>) context.getBean("userDao");
		new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
			// Dropping the table first makes every run start from an empty table, so
			// createTableEntity reports success.
			formDao.executeUpdate("DROP TABLE IF EXISTS form_example");
			System.out.println("create table form_example: "
					+ formDao.createTableEntity("form_example", "CREATE TABLE form_example (auto_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), city VARCHAR(50))"));
			for (String name : new String[] { "Ann", "Bob" }) {
				JSONObject row = new JSONObject();
				row.put("name", name);
				row.put("city", "Lyon");
				// A row without auto_id is inserted, and the call returns the generated key: 1 for
				// Ann and 2 for Bob on a fresh table.
				System.out.println("saved " + name + " as auto_id " + formDao.saveOrUpdateExecuteSQL("form_example", row));
			}
			// Page 1 with size 10 covers both rows, and getRowCount gives the total of 2.
			Pagination<JSONObject> page = formDao.findPagination("select * from form_example order by auto_id", 1, 10);
			System.out.println("page 1 of " + page.getRowCount() + " rows: " + page.getData());
			// save returns the IDENTITY id that the database generated.
			System.out.println("saved user with id " + userDao.save(new User("Ann", 30)));
			return null;
		});
		// Reads master directly, after the commit, so the history rows are visible.
		System.out.println("history: " + new JdbcTemplate(context.getBean("masterDataSource", DataSource.class)).queryForList("select * from his_user"));
		context.close();
	}
}
