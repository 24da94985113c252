/*
 * Aspect methods for DAO join points: doAfter copies the call's first argument into a history
 * entity and saves it through a matching history DAO bean, while doAround, doBefore and doThrowing
 * only log timing, entry and failures. History DAO beans come from a Spring XML context that the
 * constructor loads once into a static field, so a constructor call must succeed before doAfter
 * runs. The history class name is the argument's simple name with a His prefix in a fixed package,
 * and the operation type comes from the intercepted method's name.
 */
package com.velrelia.spring.aop.aspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrelia.hibernate.core.dao.ViewObject;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 数据处理历史记录日志输出切面
 */
public class DataUpdateHistoryAspect {

	/**
	 * Blank paths are rejected. The context is static, so it is loaded once and later instances
	 * reuse the first one. A load failure is logged and thrown, and the context stays null.
	 */
	public DataUpdateHistoryAspect(String springConfigFilePath){
		if(null == springConfigFilePath || "".equals(springConfigFilePath.trim())){
			throw new RuntimeException("please config the springConfigFilePath to the aspcet class's constructor method, " + "the param name is springConfigFilePath");
		}
		
		try{
			if(null == context){
				// FileSystemXmlApplicationContext treats a plain path as relative to the current
				// working directory.
				context = new FileSystemXmlApplicationContext(springConfigFilePath);
			}
		}catch(BeansException be){
			LOGGER.error(be.getMessage(), be);
			LOGGER.error("the springConfigFilePath may be is can not found, please check..........");
			throw be;
		}
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DataUpdateHistoryAspect.class);

	/**
	 * Put before an entity's simple name, e.g. Order becomes HisOrder.
	 */
	private static final String HISTORY_ENTITY_FLAG = "His";
	
	/**
	 * Package put before the His-prefixed simple name to form the fully qualified history entity
	 * class name.
	 */
	private static final String HISTORY_PACKAGE_FLAG = "saaf.common.fmw.history.model.entities";
	
	/**
	 * Put before the DAO's simple class name to form the history DAO bean name.
	 */
	private static final String HISTORY_DAO_FLAG = "His";
	
	/**
	 * JSON key added to each record so the history entity receives the operation type.
	 */
	private static final String EXECUTE_TYPE = "operationType";
	
	/**
	 * Values written under EXECUTE_TYPE; create is the fallback for any method name without update
	 * or delete.
	 */
	private static final String EXECUTE_SAVE = "create";
	
	private static final String EXECUTE_UPDATE = "update";
	
	private static final String EXECUTE_DELETE = "delete";
	
	/**
	 * Shared by all instances; set by the first successful constructor call and read by doAfter
	 * for bean lookups.
	 */
	private static ApplicationContext context = null;
	
	/**
	 * Prefixes the DAO simple name and lowers its first letter, e.g. OrderDao becomes HisOrderDao,
	 * then hisOrderDao.
	 */
	private static String getHistoryDaoClassName(String daoClassName){
		String historyDAOClassName = HISTORY_DAO_FLAG + daoClassName;
		LOGGER.info(daoClassName + "       <<<<<<------------com.velrelia.spring.aop.aspect.DataUpdateHistoryAspect" + "-->getHistoryDaoClassName====>historyDAOClassName:" + historyDAOClassName);
		char[] chars = new char[1];
		chars[0] = historyDAOClassName.charAt(0);
		String temp = new String(chars);
		// With the His prefix the first character is always H, so this branch always runs;
		// replaceFirst takes a regex, and a single capital letter has no special meaning in one.
		if(chars[0] >= 'A' && chars[0] <= 'Z'){
			historyDAOClassName = historyDAOClassName.replaceFirst(temp, temp.toLowerCase());
		}
		LOGGER.info("com.velrelia.spring.aop.aspect.DataUpdateHistoryAspect" + "-->getHistoryDaoClassName====>historyDAOClassName:" + historyDAOClassName);
		return historyDAOClassName;
	}
	
	/**
	 * Returns null instead of throwing when the class cannot be loaded; the ClassNotFoundException
	 * is only logged.
	 */
	private static Class getHistoryEntityClass(String historyEntityClassName){
		Class historyEntityClass = null;
		
		try {
			LOGGER.info(historyEntityClassName);
			historyEntityClass = Class.forName(historyEntityClassName);
        } catch (ClassNotFoundException e) {
	        LOGGER.error(e.getMessage(), e);
        }
		return historyEntityClass;
	}
	
	/**
	 * 进行数据处理，同时进行历史数据保存到另外的地方
	 * 
	 * @param joinPoint
	 * @throws Exception
	 */
	public void doAfter(JoinPoint joinPoint) throws Exception {
		String methodName = joinPoint.getSignature().getName();
		LOGGER.info("com.velrelia.spring.aop.aspect.DataUpdateHistoryAspect" + "-->doAfter====>methodName:" + methodName);
		
		Object[] targetParams = joinPoint.getArgs();
		// Only the first argument is recorded; a call with no arguments is rejected.
		if(null == targetParams || targetParams.length <= 0){
			throw new RuntimeException("sorry the aspect method targetParams is null, please check................");
		}
		
		Object targetParam = targetParams[0];
		LOGGER.info("com.velrelia.spring.aop.aspect.DataUpdateHistoryAspect" + "-->doAfter====>targetParam:" + targetParam);
		String entityClassName = null; 
		String historyEntityClassName = null;
		JSONObject targetParamJSON = null;
		JSONArray targetParamJSONArray = null;
		// A List argument is a batch: the history class comes from its first element and the whole
		// list becomes a JSON array.
		if(targetParam instanceof List){
			List targetParamList = (List) targetParam;
			// An empty list leaves the history class name null, so the history branch below is
			// skipped.
			if(null != targetParamList && targetParamList.size() > 0){
				Object firstTargetParam = targetParamList.get(0);
				entityClassName = firstTargetParam.getClass().getName();
				int lastPointIndex = entityClassName.lastIndexOf(".");
				// lastIndexOf gives -1 for a class with no package, so the substring starts at 0
				// and keeps the whole name.
				String entitySimpleName = entityClassName.substring(lastPointIndex+1, entityClassName.length());
				entitySimpleName = HISTORY_ENTITY_FLAG + entitySimpleName;
				historyEntityClassName = HISTORY_PACKAGE_FLAG + "." + entitySimpleName; 
				
				// Round-tripping through a JSON string gives new JSON objects, so adding the
				// operation type leaves the caller's objects untouched.
				targetParamJSONArray = JSONArray.parseArray(JSON.toJSONString(targetParamList));
			}else{
				LOGGER.info("oooooooooooooooooooo----------------->targetParamList:" + targetParamList);
			}
		}else{
			entityClassName = targetParam.getClass().getName();
			int lastPointIndex = entityClassName.lastIndexOf(".");
			String entitySimpleName = entityClassName.substring(lastPointIndex+1, entityClassName.length());
			entitySimpleName = HISTORY_ENTITY_FLAG + entitySimpleName;
			historyEntityClassName = HISTORY_PACKAGE_FLAG + "." + entitySimpleName; 
			
			targetParamJSON = JSON.parseObject(JSON.toJSONString(targetParam));
		}
		LOGGER.info("com.velrelia.spring.aop.aspect.DataUpdateHistoryAspect" + "-->doAfter====>historyEntityClassName:" + historyEntityClassName);
		if(null != historyEntityClassName && !"".equals(historyEntityClassName.trim())){
			
			// E.g. a target of class OrderDaoImpl gives the bean name hisOrderDaoImpl.
			String daoClassName = joinPoint.getTarget().getClass().getSimpleName();
			String historyDaoBeanName = getHistoryDaoClassName(daoClassName);
			LOGGER.info(daoClassName + "\t" + historyDaoBeanName);
			// Needs the static context loaded by the constructor; getBean throws if no bean has
			// this name.
			ViewObject vo = (ViewObject) context.getBean(historyDaoBeanName);
			Class historyEntityClass = getHistoryEntityClass(historyEntityClassName);
			
			String operatorName = null;
			
			// Lower-casing makes matching case-blind, e.g. batchUpdate and UpdateAll both count as
			// update.
			methodName = methodName.toLowerCase();
			
			// update is tested before delete, so deleteOrUpdate is recorded as update; save,
			// insert and any other name become create.
			if(methodName.indexOf("update") >= 0){
				operatorName = EXECUTE_UPDATE; 
			}else if(methodName.indexOf("delete") >= 0){
				operatorName = EXECUTE_DELETE;
			}else{
				operatorName = EXECUTE_SAVE;
			}
			
			
			// The batch path needs a name containing all and a list argument; a single argument to
			// an all method goes to the else branch instead.
			if(methodName.indexOf("all") >= 0 && null != targetParamJSONArray){
				for(int k = 0; k < targetParamJSONArray.size(); k++){
					JSONObject jsonObject = targetParamJSONArray.getJSONObject(k);
					jsonObject.put(EXECUTE_TYPE, operatorName);
				}
				// Converts each marked JSON object to the history entity class, matching
				// properties by name.
				List targetObjects = JSONArray.parseArray(targetParamJSONArray.toString(), historyEntityClass);
				vo.saveAll(targetObjects);
			}else{
				if(null == targetParamJSON){
					// A list argument to a method without all in its name ends here, and nothing
					// is saved.
					return;
				}
				targetParamJSON.put(EXECUTE_TYPE, operatorName);
				Object targetObject = JSON.parseObject(targetParamJSON.toString(), historyEntityClass);
				if(null == targetObject){
					return;
				}
				vo.save(targetObject);
			}
			LOGGER.info("=====================================================");
		}else{
			LOGGER.info("=======================>>>>>>>>>>>>>>>>>");
		}
	}

	/**
	 * 环绕
	 * 
	 * @param pjp
	 * @return
	 * @throws Throwable 
	 */
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		// Measures wall-clock milliseconds; if proceed throws, the exception propagates and no
		// timing is logged.
		String methodName = pjp.getSignature().getName();
		long time = System.currentTimeMillis();
		Object retVal = pjp.proceed();
		time = System.currentTimeMillis() - time;
		LOGGER.info("==========execuete " + pjp.getTarget().getClass().getName() + "method "
		        + methodName + " process time: " + time + " ms");
		return retVal;
	}

	/**
	 * 之前
	 * 
	 * @param jp
	 */
	public void doBefore(JoinPoint jp) {
		LOGGER.info("==========log Begining method: "
		        + jp.getTarget().getClass().getName() + "." + jp.getSignature().getName());
	}

	/**
	 * 异常之后  
	 * 
	 * @param jp
	 * @param ex
	 */
	public void doThrowing(JoinPoint jp, Throwable ex) {
		LOGGER.error("==========method "
		        + jp.getTarget().getClass().getName() + "." + jp.getSignature().getName() + " throw exception");
		// Only the message is logged; the stack trace is not passed to the logger.
		LOGGER.error("==========" + ex.getMessage());
	}
}
