/*
 * Holds one page of a query, created with its paging numbers and then given its rows through
 * setData.
 */
package com.velrelia.hibernate.core.paging;

import java.util.List;

/**
 * One page of a query: its rows, the page index and size asked for, and the total row count.
 */
public class Pagination<T> {

	private int pageIndex;

	private int pageSize;

	/**
	 * Counts matching rows across all pages, not the rows in data: the tests expect 3 here with a
	 * single row of data.
	 */
	private int rowCount;

	/**
	 * Null until setData is called.
	 */
	private List<T> data;

	public Pagination(int pageIndex, int pageSize, int rowCount) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.rowCount = rowCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRowCount() {
		return rowCount;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
