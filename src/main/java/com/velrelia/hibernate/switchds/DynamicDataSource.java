/*
 * Routing data source whose target is picked on each connection request by the key
 * DataSourceSwitcher currently holds.
 */
package com.velrelia.hibernate.switchds;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource  extends AbstractRoutingDataSource{

	@Override
	protected Object determineCurrentLookupKey() {   
       return DataSourceSwitcher.getDataSource();  
    }  
}
