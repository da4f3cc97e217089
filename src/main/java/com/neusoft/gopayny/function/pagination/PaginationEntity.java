package com.neusoft.gopayny.function.pagination;

import java.util.List;

/**
 * One page of a paged query: its number (from 1) and its records.
 */
public class PaginationEntity<T> {

	private int pageNo;
	private List<T> list;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
