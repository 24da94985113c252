/*
 * Unchecked exception carrying a message, with Spring's NotWritablePropertyException as its cause.
 */
package com.velrelia.hibernate.core.exception;

public class DataRetrievalFailureException extends RuntimeException {

	public DataRetrievalFailureException(String msg, org.springframework.beans.NotWritablePropertyException ex) {
	        super(msg, ex);
	 }
	
	
}
