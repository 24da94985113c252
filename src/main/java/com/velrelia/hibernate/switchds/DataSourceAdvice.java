/*
 * Spring AOP advice that routes each advised call to the master or slave data source by the
 * method's name, through DataSourceSwitcher's static setters, which DynamicDataSource reads. When
 * an advised method throws, it clears the current Hibernate session and applies the same routing
 * again. After a normal return it does nothing. The SessionFactory must be injected before
 * afterThrowing can run.
 */
package com.velrelia.hibernate.switchds;

import java.lang.reflect.Method;

import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

public class DataSourceAdvice implements MethodBeforeAdvice,AfterReturningAdvice,ThrowsAdvice {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceAdvice.class);
	
	private SessionFactory sessionFactory;
	
	@Override
	public void before(Method method, Object[] args, Object target)
			throws Throwable {
		LOGGER.info("切入点: " + target.getClass().getName() + "类中" + method.getName() + "方法");
		// Names starting with any write prefix go to master; all others, e.g. getUser or findAll,
		// go to slave. Matching is case-sensitive, so AddUser goes to slave.
		if (method.getName().startsWith("add") ||   
		         method.getName().startsWith("create") ||   
		         method.getName().startsWith("save") ||   
		         method.getName().startsWith("edit") ||   
		         method.getName().startsWith("insert") ||   
		         method.getName().startsWith("update") ||   
		         method.getName().startsWith("delete") ||   
		         method.getName().startsWith("remove")) {   
		     LOGGER.info("切换到: master");   
		     DataSourceSwitcher.setMaster();   
		  } else {   
			  LOGGER.info("切换到: slave");   
		      DataSourceSwitcher.setSlave();   
		  }   
	}
	
	@Override
    public void afterReturning(Object returnValue, Method method, Object[] args,   
            Object target) throws Throwable {   
    }   
 
    public void afterThrowing(Method method, Object[] args, Object target,   
            Exception ex) throws Throwable {   
		LOGGER.info(method.getName()  + "-->" + args + "-->" + target + "---->" + ex.getMessage());
		
		// Clearing the current session drops the entities it has loaded, so state from the failed
		// call is not reused.
		Session session = this.sessionFactory.getCurrentSession();
		if(null != session){
			LOGGER.info(session + "");
			session.clear();
		}
		 
		// Re-applies the master or slave choice for this method name.
		before(method, args, target);
    }  

	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
