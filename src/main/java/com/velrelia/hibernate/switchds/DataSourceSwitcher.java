/*
 * Each thread holds its own key, which stays as set until the next set call on that thread.
 * getDataSource gives null on a thread that has never set one.
 */
package com.velrelia.hibernate.switchds;

/**
 * Holds the current thread's data source key, which DynamicDataSource routes on.
 */
public class DataSourceSwitcher {

	public static final String MASTER = "master";

	public static final String SLAVE = "slave";

	private static final ThreadLocal<String> DATA_SOURCE = new ThreadLocal<String>();

	public static void setMaster() {
		DATA_SOURCE.set(MASTER);
	}

	public static void setSlave() {
		DATA_SOURCE.set(SLAVE);
	}

	public static String getDataSource() {
		return DATA_SOURCE.get();
	}
}
