/*
 * A servlet filter that passes each request down the rest of the chain and then calls
 * HibernateSessionFactory.closeSession. Any exception from the chain is logged and thrown on, and
 * the close step runs either way.
 */
package com.velrelia.hibernate;

import com.velrelia.hibernate.core.utils.HibernateSessionFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSessionFilter implements Filter
{
	
  /**
	 * 日志工具
	 */
  private static final Logger LOGGER = LoggerFactory.getLogger(HibernateSessionFilter.class);

	public void init(FilterConfig filterConfig) throws ServletException
	{
		LOGGER.info("HibernateSessionFilter is start");
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		LOGGER.debug("HibernateSessionFilter start");
		try
		{
			chain.doFilter(request, response);
		} catch (Exception e)
		{
			// Exceptions from later filters or the servlet are logged here and passed on.
			LOGGER.error(e.getMessage(), e);
			// This is a precise rethrow: only IOException, ServletException or unchecked
			// exceptions can come out of the try body, so rethrowing e fits the method's throws
			// clause.
			throw e;
		} finally
		{
			HibernateSessionFactory.closeSession();
		}
	}

	public void destroy()
	{
		LOGGER.info("HibernateSessionFilter is end");
	}

}
