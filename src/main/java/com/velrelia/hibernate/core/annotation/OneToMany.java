/*
 * Declares an annotation for methods, kept at run time, whose required mappedBy string names the
 * foreign key from parent to child.
 */
package com.velrelia.hibernate.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OneToMany
{
	/**
	 * 上级与下级的fk。
	 */
	String mappedBy();
}
