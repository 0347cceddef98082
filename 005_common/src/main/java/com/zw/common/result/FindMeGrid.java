/*
 * Holds table rows with their total count and page count, written as total, rows and totalPage.
 */
package com.zw.common.result;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 表格业务的定义
 */
public final class FindMeGrid<T> {
	
	@JSONField(name = "total")
	private int size;
	
	@JSONField(name = "rows")
	private List<T> list;
	
	@JSONField(name = "totalPage")
	private int page;

	public FindMeGrid(List<T> list) {
		// the whole list on one page
		this(list.size(), Math.max(list.size(), 1), list);
	}
	
	public FindMeGrid(int size, int page, List<T> list) {
		this.size = size;
		this.list = list;
		// page is the page size here: 25 rows at 10 per page give (25+9)/10 = 3, and a page size
		// of zero throws ArithmeticException.
		this.page = (size + page - 1) / page;
	}

	public int getSize() {
		return size;
	}

	public List<T> getList() {
		return list;
	}

	public int getPage() {
		return page;
	}

}
