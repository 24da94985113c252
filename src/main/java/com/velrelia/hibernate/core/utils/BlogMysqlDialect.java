/*
 * Hibernate MySQL dialect with one extra type registration made in its constructor, used when
 * result column types are read back.
 */
package com.velrelia.hibernate.core.utils;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.MySQLDialect;

public class BlogMysqlDialect extends MySQLDialect {
	
	public BlogMysqlDialect(){
		
		/*字段类型注册: LONGVARCHAR 映射为 Hibernate TEXT*/
		registerHibernateType(Types.LONGVARCHAR, Hibernate.TEXT.getName()); 
		
	}

}
