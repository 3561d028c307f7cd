/*
 * Exchange response with an ExchangeAidouInfo as data. Read the inherited code before using data,
 * since 119 signals too few aidou rather than success.
 */
package com.velmeren.iwifi.data;

import com.google.gson.annotations.Expose;

/**
 * 爱豆兑换结果，119表示爱豆不足<br/>
 * 接口返回的 JSON：{"code":int,"message":String,"data":…}
 */
public class ResponseExchangeAidouInfo extends ResponseSimpleInfo {

	/** 类版本号 */
	private static final long serialVersionUID = 1L;

	/** 返回数据 */
	@Expose
	private ExchangeAidouInfo data;

	public ExchangeAidouInfo getData() {
		return data;
	}
}
