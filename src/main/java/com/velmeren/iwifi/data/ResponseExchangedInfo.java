/*
 * Response holding one page of ExchangedInfo entries plus the overall total, so callers can page
 * through the income and expense history.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 爱豆收支明细列表<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseExchangedInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ResponseListDataInfo<ExchangedInfo> data;

	public ResponseListDataInfo<ExchangedInfo> getData() {
		return data;
	}
}
