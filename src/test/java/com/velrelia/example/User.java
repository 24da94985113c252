/*
 * Maps the t_user table with property access, because the annotations sit on the getters.
 */
package com.velrelia.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The application's entity, in table t_user.
 */
@Entity
@Table(name = "t_user")
public class User {

	private Long id;

	private String name;

	private Integer age;

	/**
	 * Needed both by Hibernate and by SieBeanTransformerAdapter, which builds a User for each
	 * native SQL row.
	 */
	public User() {
	}

	public User(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}
