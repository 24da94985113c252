/*
 * Hibernate calls transformTuple once per row of a native SQL query, with that row's values and
 * column labels, and the returned object becomes that row's entry in the result list.
 * ViewObjectImpl sets this transformer on its native queries and passes its entity class, so User
 * rows come back as User beans.
 */
package com.velrelia.hibernate.core.adapter;

import com.velrelia.hibernate.core.exception.DataRetrievalFailureException;

import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.NotWritablePropertyException;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Turns each row of a native query into one T: a Map class gets every column label with its
 * value, any other class gets each value set on the property named by the column label.
 */
public class SieBeanTransformerAdapter<T> implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final Class<T> resultClass;

	public SieBeanTransformerAdapter(Class<T> resultClass) {
		this.resultClass = resultClass;
	}

	@SuppressWarnings("unchecked")
	public Object transformTuple(Object[] tuple, String[] aliases) {
		// BeanUtils needs a no-argument constructor, and each row gets a new instance, so no two
		// rows share an object.
		T result = BeanUtils.instantiate(resultClass);
		if (result instanceof Map) {
			// The loop runs over the labels and reads the value at the same index. For example,
			// labels [name, city] with values [Ann, Lyon] give {name=Ann, city=Lyon}, with each
			// value stored unconverted.
			for (int i = 0; i < aliases.length; i++) {
				((Map<String, Object>) result).put(aliases[i], tuple[i]);
			}
			return result;
		}
		BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(result);
		for (int i = 0; i < aliases.length; i++) {
			try {
				// The BeanWrapper converts each value to the property's type where its editors
				// can. Any exception other than the one caught below passes out as it is.
				beanWrapper.setPropertyValue(aliases[i], tuple[i]);
			} catch (NotWritablePropertyException e) {
				// A label with no writable property, such as nickname on User, fails the whole
				// query with this exception and names the column.
				throw new DataRetrievalFailureException("Unable to map column " + aliases[i] + " to property " + e.getPropertyName(), e);
			}
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public List transformList(List collection) {
		// Every row was transformed as it was read, so the list passes through unchanged.
		return collection;
	}
}
