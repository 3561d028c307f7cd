/*
 * Generic page wrapper shared by the list responses. list holds only the current page while total
 * counts every record, so the list size can be smaller than total. T must be Serializable so the
 * whole response stays serializable.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表接口返回的 data：{"list":[…],"total":int}<br/>
 * total 为数据总条数
 */
public class ResponseListDataInfo<T extends Serializable> implements Serializable {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 当前页数据 */
	@Expose
	private List<T> list;

	/** 数据总条数 */
	@Expose
	private int total;

	public List<T> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
