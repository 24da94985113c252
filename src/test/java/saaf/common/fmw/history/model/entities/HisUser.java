/*
 * Maps his_user with one row per write of a User, where the operationType values in the tests are
 * create, update and delete.
 */
package saaf.common.fmw.history.model.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * History of User, in table his_user: User's properties, the operation and a key of its own.
 */
@Entity
@Table(name = "his_user")
public class HisUser {

	/**
	 * The history row's own IDENTITY key, so one User can have many history rows.
	 */
	private Long hisId;

	/**
	 * The id of the User the row describes, not a key of this table.
	 */
	private Long id;

	private String name;

	private Integer age;

	private String operationType;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getHisId() {
		return hisId;
	}

	public void setHisId(Long hisId) {
		this.hisId = hisId;
	}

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


	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
}
