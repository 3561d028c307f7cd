/*
 * Response listing purchasable GoodInfo packages as one page plus a total. Success is judged from
 * the inherited code before data is read.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 爱豆商品列表<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseGoodInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponseListDataInfo<GoodInfo> data;

	public ResponseListDataInfo<GoodInfo> getData() {
		return data;
	}
}
