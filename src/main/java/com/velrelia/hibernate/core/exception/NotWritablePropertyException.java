/*
 * Checked exception that adds no fields, constructors or methods to Exception.
 */
package com.velrelia.hibernate.core.exception;

public class NotWritablePropertyException extends Exception {

}
