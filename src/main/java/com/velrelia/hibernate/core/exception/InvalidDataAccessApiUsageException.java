/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.velrelia.hibernate.core.exception;

public class InvalidDataAccessApiUsageException extends RuntimeException {

	
	public InvalidDataAccessApiUsageException(String msg) {
		super(msg);
	}
}
