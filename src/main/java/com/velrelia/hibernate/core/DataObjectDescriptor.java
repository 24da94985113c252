/*
 * Declares an annotation for types that carries one required description string and stays readable
 * through reflection at run time.
 */
package com.velrelia.hibernate.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
@Documented
public @interface DataObjectDescriptor
{
	/**
	 * 描述，string类型。
	 */
	String value();
}
